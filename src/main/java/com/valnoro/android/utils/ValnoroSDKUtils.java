/*
 * Static helpers used across the app for screen protection, version and language strings, JSON,
 * compression, links and preferences, local data cleanup, and external repository checks. Several
 * branches depend on GDUtils.isFenveRaApp. In that mode, getSharedPreferences first moves the
 * default preferences into the GDAndroid store, and openInExternalBrowser hands the URL to an ICC
 * service instead of a browser. Shared static state includes the cached screenshot decision, the
 * goodFSSupported flag set by callers, the public server capability flags, and one date formatter
 * used by both date converters.
 */
package com.valnoro.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.authenticator.ValnoRoAuthActivity;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.sdk.R;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.json.DocumentExternalRepositoryDataJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.RoomExternalRepositoryDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.good.GDUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minidev.json.JSONValue;

import org.apache.commons.lang.StringEscapeUtils;

public class ValnoroSDKUtils {

    /**
     * Tri-state cache of the screenshot decision. Null means it has not been worked out yet. After
     * the first blockScreenshots call it holds true or false for the rest of the process.
     */
    private static Boolean allowScreenshots = null;
    private static boolean goodFSSupported = false;

    public static boolean isSupportsAnnotationOpacity = false;
    public static boolean isSupportsLogOpenExt = false;
    public static boolean isSupportsPermissionRequest = false;
    public static boolean isSupportsDocumentUserLists = false;
    public static boolean isServerSupportsLogAction = false;

    /**
     * Used by both getDateFromString and getStringFromDate. It uses the default locale and time
     * zone, so values only round-trip on the same device settings.
     */
    private static final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    public static String srvFileNameBase = "srv";
    public static String srvFileNameExtension = ".asc";

    public static boolean isServerSupportsModifiedDate = true;
    
    public static void blockScreenshots(Activity act) {
    	blockScreenshots(act, false);
    }
    
    /**
     * The resource flag allow_screenshots, when "true", always wins. Otherwise the decision is
     * worked out once: screenshots stay blocked unless a marker file exists on external storage
     * and a device account passes the domain check below. When blocked, FLAG_SECURE is set on the
     * window if isAllowedManually is true or the API level is at least HONEYCOMB.
     */
    public static void blockScreenshots(Activity act, boolean isAllowedManually) {
        String allowScr = act.getString(R.string.allow_screenshots);
        if (allowScr.equals("true")) {
            allowScreenshots = true;
        }
        // Runs only while the cache is still unset, so the file and account scan happens at most
        // once per process.
        if (allowScreenshots == null) {
            allowScreenshots = false;
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "wd_allow_screenshots");
            if (file.exists()) {
                AccountManager accountManager = AccountManager.get(act);
                if (accountManager != null && accountManager.getAccounts() != null && accountManager.getAccounts().length > 0) {
                    Account[] accounts = accountManager.getAccounts();
                    for (Account account : accounts) {
                        String username = ValnoRoAccountManager.getMailFromAccountName(act, account.name);
                        // The first two domains count only for accounts of the two listed account
                        // types. The third domain counts for an account of any type. The first
                        // match ends the scan.
                        if (((account.type.equals("com.google") || account.type.equals("com.valnoro.android.authenticator"))
                                && (username.endsWith("@company.example") || username.endsWith("@partner-one.example")))
                                || (username.endsWith("@partner-two.example"))) {
                            allowScreenshots = true;
                            break;
                        }
                    }
                }
            }
        }
        // The cache is set by now, either by the resource flag or by the scan, so unboxing it here
        // is always non-null.
        if (!allowScreenshots) {
        	if (isAllowedManually|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
	                    WindowManager.LayoutParams.FLAG_SECURE);
        	}    
        }

    }

    /**
     * Example result: "ValnoRo for Android 5.2 (520) HttpClient". If the package lookup fails,
     * the name becomes "Unknown" and the code part stays empty, giving "()".
     */
    public static String getUserAgent(Context context) {
        String versionName = null;
        String versionCode = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A second lookup of the same package info. If either lookup throws, the name becomes
            // "Unknown", and the code stays empty when the first lookup failed.
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            versionName = "Unknown";
        }
        String userAgent = "ValnoRo for Android " + versionName + " (" + versionCode + ")" + " HttpClient";
        return userAgent;
    }

    /**
     * Returns null when the text does not match the formatter pattern. A java.text.ParseException
     * is logged; the android.net one is swallowed without a log.
     */
    public static Date getDateFromString(String date) {
        try {
            return formatter.parse(date);
        } catch (android.net.ParseException e) {
        } catch (java.text.ParseException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    public static String getStringFromDate(Date date) {
        return formatter.format(date);
    }


    /**
     * Delegates to commons-lang Java escaping. Quotes, backslashes and control characters become
     * escape sequences, and non-ASCII characters become backslash-u forms.
     */
    public static String checkForSpecialCharacter(String str) {
        return StringEscapeUtils.escapeJava(str);

    }

    /**
     * Trims the string, then turns each real newline into the two characters backslash and n. For
     * example, "  a⏎b " becomes a\nb. A null input is returned unchanged.
     */
    public static String checkForNewLine(String str) {
    	if (str != null) {
	    	str = str.trim();
	        if (str.contains("\n")) {
                str = str.replace("\n", "\\n");
	        }
    	}
        return str;
}

    /**
     * Doubles the backslash of every literal backslash-u pair in the text, so later unescaping
     * keeps it as text rather than reading it as a Unicode escape. A null input is returned as is.
     */
    public static String checkForBackslashU(String str) {
        if (str != null && str.contains("\\u"))
            str = str.replace("\\u", "\\\\u");
        return str;
    }

    /**
     * Keeps only workspaces that are explicit or explicit rooms, and removes the rest from the
     * caller's list in place.
     */
    public static void filterImplicitRoomsAndNonOKStatus(List<WorkspaceInfoJson> list)  {
        // Removals are collected first and applied after the loop, because removing while
        // iterating the list would throw ConcurrentModificationException.
        List<WorkspaceInfoJson> toRemove = new ArrayList<WorkspaceInfoJson>();
        for (WorkspaceInfoJson workspaceInfoJson : list) {
            if (workspaceInfoJson.isExplicit() || workspaceInfoJson.isExplicitRoom()) {
                continue;
            }
            toRemove.add(workspaceInfoJson);
        }
        for (WorkspaceInfoJson workspaceInfoJson : toRemove) {
            list.remove(workspaceInfoJson);
        }

    }
    
    /**
     * True only when the mdm string resource is exactly "true".
     */
    public static boolean isMDMEnvironment(Context context) {
    	return context.getResources().getString(R.string.mdm).equals("true");
    }
    
    public static boolean isPersonalApp(Context context) {
        return context.getString(R.string.app_type).equals("personal");
    }
    
    /**
     * If the target package is installed, its launch intent is started with the given link as
     * data. Otherwise a store page for that package is opened.
     */
    public static void openLiteLinkInLiteApp(Context context, Uri data) {
        String myPackageName = "com.valnoro.android.personal";
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(myPackageName, PackageManager.GET_ACTIVITIES);
            // Launch application here
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(myPackageName);
            intent.setData(data);
            context.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
        	String link = "https://play.google.com/store/apps/details?id=com.valnoro.android.personal";
        	try {
				// Inside the not-installed branch, this repeats the lookup. The market: link
				// replaces the web link only if this second lookup succeeds; any exception keeps
				// the web link.
				context.getPackageManager().getPackageInfo("com.valnoro.android.personal", 0);
				link = "market://details?id=com.valnoro.android.personal";
        	} catch (Exception e1) { }

        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        	// NEW_TASK lets the activity start even when the context is not an Activity.
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(intent);
        }
    }

    public static boolean isAppInstalled(Context context, String appUri) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appUri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            /*Suppress Exception*/
        }

        return false;
    }

    /**
     * Builds the name of a cached subclass in a sibling "cached" package. For example,
     * com.x.json.DocumentJson maps to com.x.json.cached.DocumentJsonCached. It creates that class
     * through its no-arg constructor and attaches both the raw JSON text and the parsed map. Any
     * failure returns null: the class is missing, the class is not a BaseJson, or the JSON is not
     * an object.
     */
    public static <T> T parseLazyJson(String json, Class<T> type) {
        try {
            @SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) JSONValue.parse(json);
            String baseName = type.getPackage().getName() + ".cached." + type.getSimpleName() + "Cached";
            @SuppressWarnings("unchecked")
            T result = (T) Class.forName(baseName).newInstance();
            BaseJson resultBase = (BaseJson) result;
            resultBase.setJson(json);
            resultBase.setMap(map);
            return result;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    /**
     * Writes the JSON text and the current thread's full stack trace as one debug entry. Any
     * exception while doing so is swallowed.
     */
    public static void LogTrace(String prefix, String json) {
        try {
            StringBuilder st = new StringBuilder();

            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            if (stack != null) {
                for (StackTraceElement stackTraceElement : stack) {
                    st.append(stackTraceElement.toString()).append("\n");
                }

                WDLog.getLog().debug(ValnoroSDKUtils.class, json + " \n" + st.toString()) ;
            }

        } catch (Exception e) {

        }
    }

    /**
     * Compresses the UTF-8 bytes of the string with the zlib deflate format. Closing the stream
     * flushes the compressed data into the byte buffer, so toByteArray must come after close. On
     * an IOException, whatever was buffered so far is returned.
     */
    public static byte[] zip(String p_data) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        OutputStream compressedOs;
        try {
            compressedOs = new DeflaterOutputStream(os);
            compressedOs.write(p_data.getBytes("UTF-8"));
            compressedOs.close();
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
        }

        return os.toByteArray();
    }

    /**
     * Reverse of zip. It inflates the data in 8 KB chunks and decodes the result as UTF-8. It
     * returns null when the bytes are not valid deflate data or reading fails, and the stream is
     * closed in every case.
     */
    public static String unzip(byte[] value) {
        InputStream compressedIs = new InflaterInputStream(new ByteArrayInputStream(value));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = compressedIs.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            return new String(os.toByteArray(), "UTF-8");
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
        } finally {
            try {
                compressedIs.close();
            } catch (IOException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Builds a parenthesised list of double-quoted values for an SQL IN clause. For example, [a,
     * b"c] becomes ("a","b""c"). The collection must not be empty, because the first value is
     * taken without a hasNext check.
     */
    public static String separateByCommaForSQL(Collection<String> list) {
        Iterator<String> iterator = list.iterator();
        // Double quotes inside a value are doubled so the value stays one quoted token
        StringBuilder idsStr = new StringBuilder("(\"" + String.valueOf(iterator.next()).replace("\"", "\"\"") + "\"");
        while (iterator.hasNext()) {
            String id = iterator.next();
            idsStr.append(",\"").append(String.valueOf(id).replace("\"", "\"\"")).append("\"");
        }
        idsStr.append(")");

        return idsStr.toString();
    }

    public static void openInExternalBrowser(Uri uri, final Context context) {
        // In that mode, the URL is sent to the first registered provider of the open-url ICC
        // service. If no provider exists, the user gets a toast and a store page is opened.
        if (GDUtils.isFenveRaApp(context)) {
            GDServiceProvider result;
            Vector<GDServiceProvider> vector = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.open-url.http", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);
            if (vector != null && !vector.isEmpty()) {
                result = vector.get(0);

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("url", uri.toString());
                try {
                    GDServiceClient.sendTo(result.getAddress(), "com.solmetro.gdservice.open-url.http", "1.0.0.0", "open", parameters, null, GDICCForegroundOptions.PreferPeerInForeground);
                } catch (GDServiceException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            } else {
                // The toast is posted to the UI thread, because this method may run on a
                // background thread. It is shown only when the context is an Activity, but the
                // store page opens either way.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getText(R.string.bb_access_not_installed), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solmetro.gdgma"));
                context.startActivity(i);
            }
        } else {
            // Prefers the first named browser package, then the second. If neither is installed, a
            // plain VIEW intent lets the system choose a handler.
            String androidBrowser = "com.android.chrome";
            String androidBrowserMain = "com.google.android.apps.chrome.Main";

            if (!ValnoroSDKUtils.isAppInstalled(context, androidBrowser)) {
                androidBrowser = "com.android.browser";
                androidBrowserMain = "com.android.browser.BrowserActivity";
                if (!ValnoroSDKUtils.isAppInstalled(context, androidBrowser)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return;
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // An explicit component is set, so the chosen browser opens the URL instead of a
            // chooser appearing.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            //The component name is a class name preceded by the package name
            intent.setClassName(androidBrowser, androidBrowserMain);
            context.startActivity(intent);
        }
    }

    /**
     * Trims the version name at the first space and then at the first hyphen. For example,
     * "5.2.1-beta 3" becomes "5.2.1". That gives {version} = "5-2-1" and {major-version} = "5.2".
     * The language is limited to en, fr, de or ja, and any other language falls back to en.
     */
    public static String getQSGLink(Context context) {
        String version;
        String vers;
        try {
            vers = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            if (vers.contains(" ")) {
                vers = vers.substring(0, vers.indexOf(" "));
            }
            if (vers.contains("-")) {
                vers = vers.substring(0, vers.indexOf("-"));
            }
            if (vers.lastIndexOf(".") > 0) {
                version = vers.substring(0, vers.lastIndexOf("."));
            } else {
                version = vers;
            }

        } catch (PackageManager.NameNotFoundException e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }

        String lang = ValnoroSDKUtils.getLanguage();
        // getLanguage reports Japanese as "jp", so it is mapped back to "ja" here. The
        // terms-of-service link below keeps "jp".
        if (lang.compareToIgnoreCase("jp") == 0) {
            lang = "ja";
        } else if (!lang.equals("en") && !lang.equals("fr") && !lang.equals("de")) {
            lang = "en";
        }
        return context.getString(R.string.qsg_link).replace("{lang}", lang).replace("{version}", vers.replace('.', '-')).replace("{major-version}", version);
    }

    public static String getTOSLink(Context context) {
        return context.getString(R.string.tos_link).replace("{lang}", ValnoroSDKUtils.getLanguage());
    }

    /**
     * Returns the default locale's language code, with Japanese reported as "jp".
     */
    private static String getLanguage() {
        String localLanguage = Locale.getDefault().getLanguage();
        return localLanguage.equals("ja") ? "jp" : localLanguage;
    }

    public static void clearClipboard(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Replaces the primary clip with an empty plain-text clip. Any Throwable, including a
            // missing clipboard service, is only logged.
            ClipData clip = ClipData.newPlainText("", "");
            clipboard.setPrimaryClip(clip);
        } catch (Throwable e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * In that mode it returns the secure store named "wd", after moving any native preferences
     * into it. Otherwise, or if anything throws, it returns the default shared preferences.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences sharedPreferences;
        try {
            if (GDUtils.isFenveRaApp(context)) {
                migrateGoodFromNativePreferences(context);
                sharedPreferences = GDAndroid.getInstance().getGDSharedPreferences("wd", Context.MODE_PRIVATE);
            } else {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPreferences;
    }

    // Copies the native preferences into the BlackBerry Dynamics store, then clears the native ones
    private static void migrateGoodFromNativePreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lastUsedServerUrl = preferences.getString("last_used_server_url", null);
        if (lastUsedServerUrl != null) {
            SharedPreferences.Editor removeEditor = preferences.edit();
            SharedPreferences.Editor goodEditor = GDAndroid.getInstance().getGDSharedPreferences("wd", Context.MODE_PRIVATE).edit();
            Map<String, ?> preferencesValues = preferences.getAll();
            for (Map.Entry<String, ?> entry : preferencesValues.entrySet()) {
                Object o = entry.getValue();
                String key = entry.getKey();
                if (o instanceof String) {
                    goodEditor.putString(key, (String) o);
                } else if (o instanceof Set) {
                    goodEditor.putStringSet(key, (Set<String>) o);
                } else if (o instanceof Integer) {
                    goodEditor.putInt(key, (Integer) o);
                } else if (o instanceof Long) {
                    goodEditor.putLong(key, (Long) o);
                } else if (o instanceof Float) {
                    goodEditor.putFloat(key, (Float) o);
                } else if (o instanceof Boolean) {
                    goodEditor.putBoolean(key, (Boolean) o);
                } else {
                    // don't handle; shouldn't be getting here as there's no option for objects in preferences
                }
          }
            // The copy is committed synchronously before the native values are cleared, so a
            // failure in between cannot lose data.
            goodEditor.commit();
            removeEditor.clear().apply();
            removeEditor.commit();
        }
    }

    /**
     * The parent of the cache directory is the app's data directory. Every entry in it except
     * "lib" is removed recursively.
     */
    public static void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Removes every account returned as active by ValnoRoAccountManager, one at a time.
     */
    public static void removeAllAccounts(Context context) {
        Account[] accounts = ValnoRoAccountManager.getActiveAccountList(context);
        for (Account account : accounts) {
            ValnoRoAccountManager.removeAccount(context, account);
        }
    }

    /**
     * Deletes depth-first: children first, then the directory itself. It returns false and stops
     * at the first child that cannot be deleted. A plain file is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    public static void clearThreads() {
        // activeCount is only an estimate, so the array may be left partly filled. The null check
        // below skips the empty slots.
        Thread[] threads = new Thread[Thread.activeCount()];
        Thread.enumerate(threads);
        for (Thread thread : threads) {
            // Interrupts every other thread in the current thread group but never the calling
            // thread. Any error from a single thread is logged and the loop goes on.
            if (thread == null || thread.getId() == Thread.currentThread().getId()) {
                continue;
            }
            try {
                thread.interrupt();
            } catch (Throwable e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void backToListActivity(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.AppTask> tasks = mngr.getAppTasks();
            if (tasks.size() > 1) {
                for (ActivityManager.AppTask appTask : tasks) {
                    if (appTask.getTaskInfo().baseIntent.toString().contains(".activity.FolderAndDocumentListActivity") ||
                            appTask.getTaskInfo().baseIntent.toString().contains(".activity.WorkspaceListActivity") ||
                            appTask.getTaskInfo().baseIntent.toString().contains(".activity.LaunchActivity")) {
                        appTask.moveToFront();
                    }
                }
            }
        }
    }

    /**
     * Set by callers. The value is only stored here and read back through isGoodFSSupported.
     */
    public static void setGoodFSSupported(boolean b) {
        goodFSSupported = b;
    }

    public static boolean isGoodFSSupported() {
        return goodFSSupported;
    }

    /**
     * True when the item's external repository is one of the nine listed values, and false when
     * any link in the chain to it is null. The item must be a WDFile or a WDFolder, because
     * anything else is cast to WDFolder.
     */
    public static boolean isCMISorGEMS(FolderOrDocument item) {
        if (item instanceof WDFile) {
            WDFile file = (WDFile) item;
            DocumentJson json = file.getDocumentJson();
            return !(json.getExternalRepositoryData() == null || json.getExternalRepositoryData().getExternalIdentifier() == null || json.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() == null) &&
                    (json.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.CMIS) ||
                            json.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CIFS) ||
                            json.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CMIS) ||
                            json.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_SHAREPOINT) ||
                            json.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE) ||
                            json.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_ONE_DRIVE) ||
                            json.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CMIS_ONLINE) ||
                            json.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.IMANAGE_CLOUD) ||
                            json.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.DROPBOX));
        } else {
            FolderJson folderJson = ((WDFolder) item).getFolderJson();
            return !(folderJson.getExternalIdentifier() == null || folderJson.getExternalIdentifier().getExternalRepository() == null) &&
                    (folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.CMIS) ||
                            folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CIFS) ||
                            folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CMIS) ||
                            folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_SHAREPOINT) ||
                            folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE) ||
                            folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_ONE_DRIVE) ||
                            folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CMIS_ONLINE) ||
                            folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.IMANAGE_CLOUD) ||
                            folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.DROPBOX));
        }
    }

    /**
     * Returns false only when an external identifier is found and its repository is null. A null
     * item, missing repository data, a missing identifier, or an item of another type all give
     * true.
     */
    public static boolean hasExtRepoType(BaseJson item) {
        if (item == null) {
            return true;
        }
        ExternalRepositoryIdResultJson json = null;
        if (item instanceof DocumentJson) {
            DocumentExternalRepositoryDataJson data = ((DocumentJson)item).getExternalRepositoryData();
            if (data == null) {
                return true;
            }
            json = data.getExternalIdentifier();
        } else if (item instanceof WorkspaceInfoJson) {
            WorkspaceInfoJson workspace = (WorkspaceInfoJson)item;
            RoomExternalRepositoryDataJson data = workspace.getExternalRepositoryData();
            if (data == null) {
                return true;
            }
            json =data.getExternalIdentifier();
            // For workspaces, when the repository data has no identifier, the workspace's own
            // identifier is used instead.
            if (json == null) {
                json = workspace.getExternalIdentifier();
            }
        } else if (item instanceof FolderJson) {
            json = ((FolderJson)item).getExternalIdentifier();
        }
        if (json == null) {
            return true;
        }
        return !(json.getExternalRepository() == null);
    }

    /**
     * Does nothing unless the active account uses OAuth. It then opens either the credentials
     * sign-in screen or the OAuth activity for a result. The OAuth path requires the context to be
     * an Activity.
     */
    public static void SignIn(Context context) {
        if (ValnoRoAccountManager.isOAuthAccount(context, ValnoRoAccountManager.getActiveAccount(context))) {
            if (ValnoRoAccountManager.isAuthenticationMethodNeedsCreds(context)) {
                ValnoRoAuthActivity.startActivity(context, true);
            } else {
                OAuthActivity.startActivityForResult((Activity) context, ValnoRoAccountManager.getActiveAccount(context));
            }
        }
    }
}
