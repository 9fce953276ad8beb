package com.valnoro.android.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.PINLockActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.passcode.PasscodeHelper;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;

/**
 * Base class for the list activities in the project.
 * Sets the action bar background, blocks screen capturing and delegates the common
 * ValnoRo activity handling to a ValnoRoActivityProxyImpl.
 */
public abstract class AbstractBaseRoboSherlockListActivity extends AbstractBaseDrawerActivity implements ValnoRoActivityListener {
    /**
     * Created in onCreate and set to null in onDestroy. Methods that check for null keep working
     * after destroy and do nothing.
     */
    ValnoRoActivityProxyImpl mValnoRoActivityImpl;
    /**
     * Read once in onCreate. Nothing in this class updates it afterwards.
     */
    public boolean isServerReachable = false;
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	// A RESULT_CANCELED from request 3 or 4 clears the paused flag that the proxy's resume()
    	// may have set.
    	if ((requestCode == PINLockActivity.PIN_VALIDATE || requestCode == PINLockActivity.PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT) 
    			&& resultCode == RESULT_CANCELED){
    		if (mValnoRoActivityImpl != null) {
				mValnoRoActivityImpl.setOperationPaused(false);
			}
    	}
    	else if (requestCode == OAuthActivity.OAUTH_ACTIVITY_REQUEST_CODE){
    		// A result from request 1000 restarts or resumes the work-offline timer. Only result
    		// code 1002 also reloads the content.
    		mValnoRoActivityImpl.updateWorkOfflineTime();
    		if (resultCode == OAuthActivity.OAUTH_ACTIVITY_RESULT_AUTHENTICATION_SUCCESS) {
    			refreshContent();
    		}
    	}
    		
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValnoroSDKUtils.blockScreenshots(this);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        // The proxy gets this activity both as the Activity and as its listener. init() reads the
        // active account and registers for events.
        mValnoRoActivityImpl = new ValnoRoActivityProxyImpl(this, this);
        mValnoRoActivityImpl.init(savedInstanceState, getIntent());
		isServerReachable = NetworkHelper.isDataNetworkAvailable(this, true);
		
		// If the passcode is set there is no need make any initialization.
		// passcode dialog will start when we get onResume()
		if(ValnoRoAccountManager.isPasscodeSet(getApplicationContext())){
			return;
		}
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		mValnoRoActivityImpl.pause();
    }

    @Override
	protected void onResume() {
		super.onResume();
		
		if(mValnoRoActivityImpl != null) {
        	mValnoRoActivityImpl.resume();
        }
    }
    
    @Override
	protected void onDestroy() {
		// The proxy removes its event listener and timers before the reference is dropped. After
		// that, startActivity() ignores calls and getValnoRoAPIClient() returns null.
		mValnoRoActivityImpl.destroy();
    	mValnoRoActivityImpl = null;
    	super.onDestroy();
    }

	@Override
	public ValnoRoAPIClient getValnoRoAPIClient() {
		if(mValnoRoActivityImpl != null){
			 return mValnoRoActivityImpl.getValnoRoAPIClient();
		}
		
		return null;
	}

	@Override
	public void onUserSignOut() {
		mValnoRoActivityImpl.handleUserSignOut();
	}
	
	@Override
	public void setupAutoRefresh(long refreshInterval) {
		if(mValnoRoActivityImpl != null){
			mValnoRoActivityImpl.setupAutoRefresh(refreshInterval);
		}
	}
	
	@Override
	public long getAutorefreshInterval(){
		return mValnoRoActivityImpl.getAutorefreshInterval();
	}
	
	/**
	 * Every started intent carries the active account extra. While the passcode screen is visible,
	 * explicit intents to anything other than PINLockActivity are stored as pending instead of
	 * launched. Intents without a component are always launched.
	 */
	@Override
	public void startActivity(final Intent intent) {
		if(mValnoRoActivityImpl == null){
			return;
		}
		
		// If the "in-flight" intent for verification is not PINLockActivity then set it as the new pending intent
		if(PasscodeHelper.isPasscodeScreenVisible(this) && intent.getComponent() != null &&
			!PINLockActivity.class.getCanonicalName().equals(intent.getComponent().getClassName())){
			mValnoRoActivityImpl.addIntentParams(intent);
			PasscodeHelper.setPendingVerificationIntent(intent);
		} else {
			mValnoRoActivityImpl.addIntentParams(intent);
			// Posting to the UI thread lets this be called from background threads.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AbstractBaseRoboSherlockListActivity.super.startActivity(intent);
				}
			});

		}
	}

	@Override
	public void startActivityForResult(final Intent intent, final int requestCode) {
		// If the "in-flight" intent for verification is not PINLockActivity then set it as the new pending intent
		if(PasscodeHelper.isPasscodeScreenVisible(this) && intent.getComponent() != null &&
			!PINLockActivity.class.getCanonicalName().equals(intent.getComponent().getClassName())){
			mValnoRoActivityImpl.addIntentParams(intent);
			PasscodeHelper.setPendingVerificationIntent(intent);
		} else {
			mValnoRoActivityImpl.addIntentParams(intent);
			super.startActivityForResult(intent, requestCode);
		}
	}

	
	@Override
	public void finish() {
		// If the passcode screen is shown, we'll have to wait with finish()
		if(PasscodeHelper.isPasscodeScreenVisible(this)){
			PasscodeHelper.setPendingVerificationFinish(this);
		} else {
			super.finish();
		}
	}
	
	@Override
	public boolean isActivityInBackground(){
		return mValnoRoActivityImpl.isActivityInBackground();
	}
	
	public boolean isExchange(String accountType){
		// Null or any other value gives false, because equals is called on the literal.
		return "-2".equals(accountType) ||
				"-1".equals(accountType);
	}
	
	public boolean isOperationPaused() {
		return mValnoRoActivityImpl.isOperationPaused();
	}
	
	@Override 
	public void onValnoRoEventOccurred(int eventId, Bundle params) {
		if(eventId == ValnoRoAppEvents.VALNORO_EVENT_INVALID_OAUTH_GRANT){
			// Event 3 is ignored while the activity is in the background.
			if (!isActivityInBackground()) {
				mValnoRoActivityImpl.showInvalidGrantDialog();
			}
		}
	}
	
	@Override
	public void onWorkOfflineClick() {
		// Offline mode must be set before updateWorkOfflineTime(), which cancels the timer unless
		// offline mode is on. Clearing the invalid-grant flag keeps resume() from reopening the
		// dialog.
		NetworkHelper.setWorkOffline(this, true);
		mValnoRoActivityImpl.updateWorkOfflineTime();
		NetworkHelper.setIsAccountInvalidGrant(false);
	}
	
	@Override
	public void onSignInClick() {
		if ((getValnoRoAPIClient().getAccount() != null) && !isActivityInBackground()) {
			ValnoroSDKUtils.SignIn(this);
		}
	}

    private ListView mBaseListView;

    /**
     * Looked up by android.R.id.list and cached once found. The layout must contain a ListView
     * with that id, or setListAdapter() throws a NullPointerException.
     */
    public ListView getBaseListView() {
        if (mBaseListView == null) {
            mBaseListView = (ListView) findViewById(android.R.id.list);
        }
        return mBaseListView;
    }

    /**
     * Override this callback to handle list item clicks
     */
    @SuppressWarnings({ "UnusedDeclaration" })
    protected void onListItemClick(ListView l, View v, int position, long id) {
        WDLog.getLog().debug(getClass(), "click");
    }

    /**
     * Obtain the ListAdapter associated with this activity's ListView.
     */
    public abstract ListAdapter getListAdapter();

    /**
     * Sets the adapter for the list view.
     */
    public void setListAdapter(ListAdapter adapter) {
        getBaseListView().setAdapter(adapter);
    }
}
