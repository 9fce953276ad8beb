/*
 * Backs the easy activation selection screen. It loads groups of candidate delegate applications
 * for the view, takes activation, provisioning and access-key requests from the view, and receives
 * the delegated activation result through the status callback. Sending an activation request
 * registers this screen as the status callback, and destroying the screen clears that registration
 * and resets the delegation state. A successful status starts provisioning with the stored nonce.
 * An unavailable status blacklists the application and falls back to access-key setup once no
 * groups remain.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.delegation.DelegationState;
import com.solmetro.gd.messages.ActivationMsg;
import com.solmetro.gd.messages.CloseEasyActSelectionMsg;
import com.solmetro.gd.messages.ProvisionMsg;
import com.solmetro.gd.messaging.DialogMessageBuilder;
import com.solmetro.gd.messaging.DialogType;
import com.solmetro.gd.messaging.MessageDispatcher;
import com.solmetro.gd.uimessages.UIMessage;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.enterprise.GDEActivationManager;
import com.solmetro.gd.ndkproxy.enterprise.GDEProvisionManager;
import com.solmetro.gd.ndkproxy.ui.ActivationDelegate;
import com.solmetro.gd.ndkproxy.ui.BBDUILocalizationHelper;
import com.solmetro.gd.ndkproxy.ui.ScreenRegistry;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ScreenBase;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.callback.StatusCallback;
import com.solmetro.gd.status.StatusDispatcher;
import com.solmetro.gd.ui.ActivationSelectionView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;
import com.solmetro.gd.utils.ResultCodeUtils;

import java.net.HttpURLConnection;
import java.util.List;

public class EasyActivationSelectionUI extends ViewScreen implements StatusCallback
{

    /**
     * Filled at construction and reloaded on each onActive and after an application is blacklisted
     * in onStatus.
     */
    private List<List<GDEActivationManager.Application>>        applicationGroups;
    /**
     * Set through setNonce; onStatus passes it to provisioning together with the nonce carried by
     * the status, and only logs a warning when it is still null.
     */
    private String nonce = null;

    public EasyActivationSelectionUI(long handle) {
        super(UiScreen.UI_ACTIVATION_DELEGATION_SELECTION, handle);
        applicationGroups = GDEActivationManager.getInstance().getApplicationGroups();
    }

    @Override
    public final BaseUiView createView(Context context, UiControlManager mgr) {
        return new ActivationSelectionView(context, mgr, this);
    }

    @Override
    public final void onMessage(UIMessage id, Object arg) {
        GDLog.log(16, "EasyActivationSelectionUI.onMessage IN: " + id + "\n");

        switch (id) {
            case MSG_UI_ACTIVATION_REQUEST: {
              if (arg instanceof ActivationMsg) {
                  // This screen is registered before the request is sent so that the resulting
                  // status reaches onStatus.
                  StatusDispatcher.getInstance().setStatusCallback(this);
                  ActivationDelegate.initialize();
                  ActivationDelegate.requestActivation((ActivationMsg)arg);
              }
              break;
            }
            case MSG_UI_START_PROVISIONING: {
                if (arg instanceof ProvisionMsg) {
                    GDEProvisionManager.getInstance().startProvisioning((ProvisionMsg) arg);
                }
                break;
            }
            case MSG_UI_SETUP_WITH_ACCESS_KEY: {
                if(arg instanceof CloseEasyActSelectionMsg) {
                    // The message's enabled flag is passed to the native setup as whether
                    // activation types are available.
                    boolean activationTypesAvailable = (( CloseEasyActSelectionMsg)arg).getEnabled();
                    setupWithAccessKey(getHandle(), activationTypesAvailable);
                }
                break;
            }
            default: {
                super.onMessage(id, arg);
                break;
            }
        }
    }

    @Override
    public final void onActive() {
        super.onActive();
        // Refresh the list of activation delegates
        this.applicationGroups = GDEActivationManager.getInstance().getApplicationGroups();
    }

    public final String getNonce() {
        return nonce;
    }

    public final void setNonce(String nonce) { this.nonce = nonce; }

    public final List<List<GDEActivationManager.Application>> getApplicationGroups()
    {
        return applicationGroups;
    }

    @Override
    public final void onDestroyed() {
        super.onDestroyed();
        // Unregistering the status callback stops statuses from reaching this destroyed screen;
        // the shared delegation state is then reset.
        StatusDispatcher.getInstance().setStatusCallback((StatusCallback) null);
        DelegationState.getInstance().reset();
    }

    private native void setupWithAccessKey(long handle, boolean activationTypesAvailable);

    /*
    * Status callback implementation. Only some status codes are handled in UI.
    * */
    @Override
    public final void onStatus(int status, String serviceUrl, String nonce, String appID, boolean activationTypesAvailable) {
        // A missing nonce is only logged; processing continues.
        if (this.nonce == null) {
            GDLog.log(12, "EasyActivationSelectionUI: nonce is empty, expect provisioning to fail\n");
        }

        final DialogMessageBuilder messageData = new DialogMessageBuilder(DialogType.ACTIVATION_ERROR);
        // Dialogs go to the screen registered under this screen's handle.
        final ScreenBase activationUI = ScreenRegistry.getInstance().getScreenByHandle(getHandle());

        // When no activation types are available, the error dialog built from the status code is
        // shown for any status, including HTTP 200, and the status switch below is skipped.
        if (!activationTypesAvailable) {
            // Show error to user
            messageData
                    .setCancelable(false)
                    .setTitle(BBDUILocalizationHelper.getErrorTitle())
                    .setMessage(ResultCodeUtils.getMessage(status));
            MessageDispatcher.dispatch(messageData.build(), activationUI);
            return;
        }

        switch (status) {
            case HttpURLConnection.HTTP_OK:
                // Launch provisioning using core parameters and current nonce
                GDEProvisionManager.getInstance().provision(serviceUrl, nonce, this.nonce);
                break;

            case HttpURLConnection.HTTP_UNAVAILABLE:
                GDLog.log(16, "GDActivationDelegateView.onActivationDelegationResponse: failed activation delegation, package(", appID, ") added to blacklist");
                // Remove app from available activation delegates
                GDEActivationManager.getInstance().addToBlacklist(appID);
                // Reloads the groups after blacklisting. If none remain, the screen switches to
                // access-key-only mode and starts the native access-key setup with activation
                // types available; otherwise it dispatches a null message to this screen.
                this.applicationGroups = GDEActivationManager.getInstance().getApplicationGroups();

                if (this.applicationGroups.size() == 0)
                {
                    GDEActivationManager.getInstance().setAccessKeyOnly(true);
                    setupWithAccessKey(getHandle(), true);
                }
                else
                {
                    MessageDispatcher.dispatch(null, (ScreenBase) activationUI);
                }
                break;

            // Any other status code leaves the screen unchanged.
            default:
                break;
        }
    }
}
