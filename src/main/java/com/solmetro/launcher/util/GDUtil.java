/*
 * Launches items and opens URLs through GD inter-app service messages, and finds service providers
 * by address. For a launch, a target package equal to the calling activity's package is handled
 * in-process, through HostingApp's service listener or through the activity result. Any other
 * target is resolved to a provider of the launch service and sent the message over ICC. openUrl
 * mirrors this: when the running app is itself an isGoodAccessApp package, the listener is called
 * directly. Otherwise a provider whose address passes isGoodAccessApp is looked up. Provider
 * addresses are normalized by getProviderAddress before every comparison.
 */
package com.solmetro.launcher.util;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDAppServer;
import com.solmetro.gd.GDServiceDetail;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.R;
import com.solmetro.launcher.sections.AppSection;
import com.solmetro.launcher.sections.LauncherController;
import com.solmetro.launcher.sections.LauncherItem;
import com.solmetro.launcher.webapps.model.UrlWebApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GDUtil {

    /**
     * Returns the first provider, in list order, whose normalized address passes isGoodAccessApp.
     * A null list or no match gives null, and a null address never matches because isGoodAccessApp
     * compares with equals.
     */
    @Nullable
    private static GDServiceProvider findReachableProvider(@Nullable List<GDServiceProvider> providers) {
        if (providers == null) return null;
        String address;
        for (GDServiceProvider provider : providers) {
            address = getProviderAddress(provider);
            if (isGoodAccessApp(address)) {
                return provider;
            }
        }

        return null;
    }

    /**
     * Uses the item's own package. launchSectionFor takes the package from the caller but still
     * sends the item's activity name and label.
     */
    public static void launchSection(Activity activity, LauncherItem item) {
        deliverLaunch(activity, item.getPackageName(), item.getActivityName(), item.getLabel());
    }

    private static void showNotInstalled(Activity activity, String appName) {
        Toast.makeText(activity, R.string.web_app_bba_not_installed, Toast.LENGTH_SHORT).show();
        LauncherLog.debug(UrlWebApp.class, "Failed to launch web app " + appName + ": there are no open-url service providers.");
    }

    public static void launchSectionFor(Activity activity, String packageName, LauncherItem item) {
        deliverLaunch(activity, packageName, item.getActivityName(), item.getLabel());
    }

    /**
     * The activity name travels as the "location" parameter. Concatenating it with "" turns a null
     * name into the text "null".
     */
    private static void deliverLaunch(Activity activity, String packageName, String webClipAddress, String label) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("callerDisplayName", LauncherController.getAppLabel());
            params.put("location", "" + webClipAddress);
            LauncherLog.verboseTagged(AppSection.class, "LAUNCHER_LIB", "launchGoodAppSection for " + packageName + " called -> section =" +webClipAddress);

            // When the target is the calling app itself, the launch is delivered in-process and no
            // provider lookup happens.
            if (activity.getPackageName().equals(packageName)){
                LauncherLog.verbose(AppSection.class, "Perform action within calling applicaiton");
                GDServiceListener serviceListener = HostingApp.getInstance().getServiceListener();
                if (serviceListener != null){
                    LauncherLog.verbose(AppSection.class, "Using GDServiceListener directrly.");
                    // The listener is called synchronously with the same service id, version,
                    // method and parameters that sendLaunchMessage sends over ICC, so one handler
                    // serves both paths.
                    serviceListener.onReceiveMessage(activity.getPackageName(), "com.solmetro.gdservice.launch", "1.0.0.0", "launch", params, null, null);
                } else {
                    LauncherLog.info(AppSection.class, "Service listener not set. Using Intent to deliver action");
                    // Fallback when no listener is set: the activity name is put on the activity's
                    // own intent under "action", and that intent is set as the activity result.
                    Intent intent = activity.getIntent();
                    intent.putExtra("action", webClipAddress);
                    activity.setResult(200, intent);
                }
            } else {
                GDServiceProvider serviceProvider = findLaunchProvider(packageName);

                // With no provider, the method returns before activity.finish(), so the activity
                // stays open and no toast is shown.
                if (serviceProvider == null) {
                    LauncherLog.debug(AppSection.class, "Failed to get service provider for " + packageName);
                    return;
                }
                LauncherLog.info(AppSection.class, "Using ICC mechanism to deliver action");
                sendLaunchMessage(packageName, params, serviceProvider, HostingApp.getInstance().getClientServiceListener());
            }
            // Reached from both the in-process and the ICC path, so the activity closes only when
            // delivery raised no GDServiceException.
            activity.finish();
        } catch (GDServiceException e1) {
            LauncherLog.debugTagged(AppSection.class, "LAUNCHER_LIB", "Failed to launch " + packageName + " with command " + webClipAddress);
            Toast.makeText(activity,
                    activity.getString(R.string.launchpad_failed_to_launch) + label + ".",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * address is the URL to open. The item supplies the package name for the in-process call, its
     * label for the not-installed toast, and its activity name for the failure log.
     */
    public static void openUrl(String address, Activity activity, LauncherItem item) {
        if (isGoodAccessApp(activity.getPackageName())) {
            GDServiceListener serviceListener = HostingApp.getInstance().getServiceListener();
            // Without a listener, nothing is sent and the activity is not finished.
            if (serviceListener != null) {

                LauncherLog.verbose(UrlWebApp.class, "Using GDServiceListener directrly.");
                serviceListener.onReceiveMessage(item.getPackageName(), "com.solmetro.gdservice.open-url.http",
                        "1.0.0.0", "open", address, null, null);
            }
        } else {
            GDServiceProvider serviceProvider =
                    findReachableProvider(GDAndroid.getInstance().getServiceProvidersFor(
                            "com.solmetro.gdservice.open-url.http", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION));

            // No suitable provider: a not-installed toast is shown and the activity closes.
            if (serviceProvider == null) {
                showNotInstalled(activity, item.getLabel());
                activity.finish();
                return;
            }

            try {
                // The client listener is set before sending so that HostingApp's client listener
                // receives the response.
                GDServiceClient.setServiceClientListener(HostingApp.getInstance().getClientServiceListener());
                GDServiceClient.sendTo(serviceProvider.getAddress(), "com.solmetro.gdservice.open-url.http",
                        "1.0.0.0", "open", address, null,
                        GDICCForegroundOptions.PreferPeerInForeground);
            } catch (GDServiceException e1) {
                String packageName = activity.getPackageName();
                String webClipAddress = item.getActivityName();
                LauncherLog.debugTagged(UrlWebApp.class, "LAUNCHER_LIB", "Failed to launch " + packageName + " with command " + webClipAddress);
            }
            activity.finish();
        }
    }

    public static void sendLaunchMessage(String packageName, Object message,
                                         GDServiceProvider provider, GDServiceClientListener listener) throws GDServiceException {
        String providerAddress = provider.getAddress();
        // setServiceClientListener is a static call, so it is made before sendTo to route this
        // send's responses to the given listener.
        GDServiceClient.setServiceClientListener(listener);
        GDServiceClient.sendTo(providerAddress, "com.solmetro.gdservice.launch", "1.0.0.0", "launch", message,
                null, GDICCForegroundOptions.PreferPeerInForeground);
    }

    /**
     * True when any advertised service is application-type and has the launch identifier. A null
     * service list gives false.
     */
    protected static boolean supportsLaunch(GDServiceProvider provider) {
        Vector<GDServiceDetail> services = provider.getServices();
        if (services != null) {
            for (GDServiceDetail svc : services) {
                if (svc.getServiceType() == GDServiceType.GD_SERVICE_TYPE_APPLICATION &&
                        "com.solmetro.gdservice.launch".equals(svc.getIdentifier())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Strips a trailing ".ICCRECEIVINGACTIVITY" node, case-insensitively, so
     * "com.example.app.IccReceivingActivity" becomes "com.example.app". Any other last node is
     * kept, and a null address stays null.
     */
    public static String getProviderAddress(GDServiceProvider provider) {
        String address = provider.getAddress();

        if (address == null) return null;

        int index = address.lastIndexOf(".");
        String lastNode;
        // index > 0 rules out both an address with no dot (-1) and one whose only dot is the first
        // character (0).
        if (index > 0) {
            lastNode = address.substring(index + 1);
            if ("ICCRECEIVINGACTIVITY".equalsIgnoreCase(lastNode)) {
                address = address.substring(0, index);
            }
        }

        return address;
    }

    /**
     * Flattens every server of every server-type provider of serviceId, in any version, into one
     * list. Providers without a cluster add nothing. A GDNotAuthorizedError is not caught here and
     * reaches the caller.
     */
    public static List<GDAppServer> getServers(String serviceId) {
        List<GDServiceProvider> providers =
                GDAndroid.getInstance().getServiceProvidersFor(serviceId, null, GDServiceType.GD_SERVICE_TYPE_SERVER);
        List<GDAppServer> servers = new ArrayList<GDAppServer>();
        for (GDServiceProvider serviceProvider : providers) {
            Vector<GDAppServer> serverCluster = serviceProvider.getServerCluster();
            if (serverCluster != null) {
                for (GDAppServer server : serverCluster) {
                    servers.add(server);
                }
            }
        }
        return servers;
    }

    /**
     * A null or empty address gives false. Otherwise the result is true only when a launch
     * provider exists at that address and also advertises launch as an application-type service.
     */
    public static boolean isLaunchAvailable(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        GDServiceProvider serviceProvider = findLaunchProvider(address);
        if (serviceProvider == null) {
            return false;
        }

        return supportsLaunch(serviceProvider);
    }

    public static GDServiceProvider findLaunchProvider(String address) {
        return findProviderByAddress(address, "com.solmetro.gdservice.launch", "1.0.0.0");
    }

    /**
     * Compares normalized addresses, so a provider at "pkg.ICCReceivingActivity" matches the
     * address "pkg". Returns the first match. A not-authorized error is logged and the method
     * returns null.
     */
    public static GDServiceProvider findProviderByAddress(String address, String serviceId, String serviceVersion) {
        List<GDServiceProvider> providers = null;
        try {
            providers = GDAndroid.getInstance().getServiceProvidersFor(
                    serviceId, serviceVersion, GDServiceType.GD_SERVICE_TYPE_APPLICATION);

            for (GDServiceProvider provider : providers) {
                if (getProviderAddress(provider).equals(address)) {
                    return provider;
                }
            }
        } catch (GDNotAuthorizedError gdNotAuthorizedError) {
            Log.e(GDUtil.class.getSimpleName(), "WHY DID THIS HAPPEN?!!!", gdNotAuthorizedError);
        }


        return null;
    }

    /**
     * True only for two fixed package names; null gives false.
     */
    public static boolean isGoodAccessApp(String packageName) {
        return "com.solmetro.goodaccess.enterprise".equals(packageName) || "com.solmetro.gdgma".equals(packageName);
    }
}
