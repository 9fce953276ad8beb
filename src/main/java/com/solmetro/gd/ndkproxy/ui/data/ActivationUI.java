/*
 * Screen for activating the app: it turns UI messages into provisioning and cancel actions and
 * keeps the resulting credentials. onMessage sends a start-provisioning message to
 * startProvisioning, a cancel to onCancel2, and anything else to ViewScreen. A successful
 * provisioning start stores the message's server URL and activation code, which getUsername and
 * getPassword then return. A failed start shows an error dialog instead. Title and message texts
 * are looked up from keys derived from this screen.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.messages.ProvisionMsg;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.enterprise.GDEProvisionManager;
import com.solmetro.gd.ndkproxy.ui.BBDUIHelper;
import com.solmetro.gd.ndkproxy.ui.BBDUILocalizationHelper;
import com.solmetro.gd.ndkproxy.ui.UiNavigator;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ViewScreen;
import com.solmetro.gd.ui.ActivationView;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;
import com.solmetro.gd.uimessaging.DialogBuilder;
import com.solmetro.gd.uimessaging.DialogPresenter;
import com.solmetro.gd.uimessaging.DialogType;
import com.solmetro.gd.uimessages.UIMessage;
import com.solmetro.gd.utils.LocalizedStrings;

public final class ActivationUI extends ViewScreen {

	private String				username		= null;
	private String				password		= null;
	private String				pendingToken	= null;
	/**
	 * Both keys are resolved once per instance, after the superclass constructor has run; getTitle
	 * and getMessage translate them again on every call.
	 */
	private String				messageKey		= BBDUILocalizationHelper.getMessageKey( this );
	private String				titleKey		= BBDUILocalizationHelper.getTitleKey( this );

	public ActivationUI( long handle ) {
		super( UiScreen.UI_PROVISION, handle );
	}

	@Override
	public final BaseUiView createView( Context context, UiControlManager uiControlManager ) {
		return new ActivationView( context, uiControlManager, this );
	}

	@Override
	public final void onMessage( UIMessage what, final Object param ) {
		GDLog.log( 16, "ActivationUI.onMessage IN: " + what + "\n" );

		switch ( what ) {
			// The parameter must be a ProvisionMsg here, or the cast throws ClassCastException.
			case MSG_UI_START_PROVISIONING: startProvisioning( (ProvisionMsg) param ); break;
			case MSG_UI_CANCEL:				onCancel2(); break;
			default:						super.onMessage(what, param);
		}
	}

	/**
	 * If an action is still available, the UI is refreshed and the cancel goes to BBDUIHelper
	 * under this screen's handle; otherwise navigation is reset and finished directly.
	 */
	private void onCancel2() {
		if ( isActionAvailable() ) {
			updateUi();
			BBDUIHelper.cancel( this.getHandle() );
		}
		else {
			UiNavigator.reset();
			UiNavigator.finish();
		}
	}

	public final String getUsername() { return username; }
	public final String getPassword() { return password; }

	public final void setCredentials( String username, String password ) {
		this.username = username;
		this.password = password;
	}

	public final String getTitle() {
		return LocalizedStrings.getString( titleKey );
	}

	public final String getMessage() {
		return LocalizedStrings.getString( messageKey );
	}

	// invoked after UI call with password and username
	private void startProvisioning( final ProvisionMsg msg ) {
		updateUi();
		// The branch depends only on isSuccess of the result for this handle, server URL and
		// activation code.
		if ( GDEProvisionManager.getInstance().startProvision( this.getHandle(),
				msg.serverUrl, msg.activationCode ).isSuccess() ) {
			updateUi();
			// Credentials are stored only after a successful start, so the getters keep their
			// earlier values when it fails.
			setCredentials( msg.serverUrl, msg.activationCode );
		}
		else {
			final String resultMessageKey = BBDUILocalizationHelper.getErrorKey( this );
			// The dialog cannot be dismissed by cancelling, only through its OK button.
			DialogPresenter.show( new DialogBuilder( DialogType.ERROR )
					.setCancelable( false )
					.setTitle( BBDUILocalizationHelper.getErrorTitle() )
					.setMessage( LocalizedStrings.getString( resultMessageKey ) )
					.addOkButton()
				.build(), this );
		}
	}

}
