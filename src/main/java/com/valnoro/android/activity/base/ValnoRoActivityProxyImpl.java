package com.valnoro.android.activity.base;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.AbstractValnoRoEventListener;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.passcode.PasscodeHelper;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.CommonMenuHandler;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;

/**
 * Lifecycle logic shared by host activities: auto-refresh, the five-minute work-offline timer, the
 * invalid-grant dialog and event routing. Its Handlers are created in the constructor and bind to
 * that thread's Looper, so construct it on the UI thread.
 */
public class ValnoRoActivityProxyImpl  {
	private ValnoRoActivityListener mHostActivity;
	private Activity mActivity;
	
	private boolean isActivityInBackground;
	
	protected Handler mAutoRefreshHandler;
	protected ValnoRoAPIClient mValnoRoAPIClient;
	protected long mAutorefreshInterval = -1;
	private AlertDialog mAlertDialog;
	private final Object mAutoRefreshLock = new Object();
	private ServerReachabilityChecker mServerReachabilityChecker;
	private Account mAccount;
	private Handler mAlertDialoghandler;
	/**
	 * Deadline of the next refresh in elapsedRealtime milliseconds; -1 until a refresh is first
	 * scheduled.
	 */
	private long mNextRefreshSetupTime = -1;
	/**
	 * Static, so every proxy instance sees the same start time. -1 means no work-offline timer is
	 * running.
	 */
	private static long mWorkOfflineTime = -1;
	private Object mWorkOfflineLock = new Object();
	private Handler mWorkOfflineDialogHandler;
	public boolean isOperationPaused = false;
	
	/**
	 * Reschedules itself while the interval is positive. setupAutoRefresh(-1) ends the chain.
	 */
	protected final Runnable mAutoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
        	// check if autorefresh is active
        	if (mAutorefreshInterval > 0){
                mHostActivity.refreshContent();
                setupAutoRefresh(mAutorefreshInterval);
        	}
        }
    };
   
    private final AbstractValnoRoEventListener mValnoRoEventListener = new AbstractValnoRoEventListener() {
        @Override
        public void onValnoRoEventOccurred(final int event, Bundle params) {
        	// Event 1 resets the network state and cancels the offline prompt before signing out.
        	// Event 2 signs out only from the background. All other events go to the host.
        	if (event == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT) {
				NetworkHelper.resetState();
				cleanupWorkOfflineTimecounter();
        		mHostActivity.onUserSignOut();
        	}
			else if (event == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNED_IN)
			{
				if (isActivityInBackground){ // only handled while the activity is in the background
					mHostActivity.onUserSignOut();
				}
			}
			else{
				mHostActivity.onValnoRoEventOccurred(event, params);
			}
        }
    };
    
    public ValnoRoActivityProxyImpl(Activity activity, ValnoRoActivityListener hostActivity) {
    	mHostActivity = hostActivity;
    	mActivity = activity;
    	mAlertDialoghandler = new Handler();
    	mWorkOfflineDialogHandler = new Handler();
    }
    
    protected void init(Bundle savedInstanceState, Intent intent) {
		mAccount = ValnoRoAccountManager.getActiveAccount(mActivity);
		mValnoRoAPIClient = ValnoRoAPIClientFactory.getValnoRoApiClient(mActivity, mAccount);
		
    	// destroy() must remove this listener again; otherwise the event manager keeps a reference
    	// to this proxy.
    	ValnoRoEventManager.getInstance().addListener(mValnoRoEventListener);
    }

	public void pause() {
		isActivityInBackground = true;
		cleanupAutoRefresh();
		
		// notify the passcode mechanism we are pausing
		PasscodeHelper.onActivityPause();
		
		// dismiss the alert dialog 
		if ((mAlertDialog != null) && mAlertDialog.isShowing()) {
			// If the dialog was open when pausing, the flag stays set so that resume() shows the
			// dialog again.
			if (!NetworkHelper.isAccountInvalidGrant()) {
				NetworkHelper.setIsAccountInvalidGrant(true);
			}

			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}
	
	public void resume() {
		isActivityInBackground = false;
		// An invalid account signs out, and no timers are restarted.
		if((mAccount != null && !ValnoRoAccountManager.isAccountValid(mActivity, mAccount))){
			CommonMenuHandler.signOut(mActivity, mAccount);
		} else{
			// if the passcode helper requests from us to pause the operation and the secure crypter
			// is not initialized then there is nothing we can do at the time being besides pause the operation
			if (ValnoRoAccountManager.isPasscodeSet(mActivity) && PasscodeHelper.onActivityResume(mActivity)
					&& !ValnoroSecureDataCrypter.getInstance().isInitialized()) {
				// While paused, auto-refresh stays cancelled from pause().
				isOperationPaused = true;
			}
			else {
				isOperationPaused = false;
				
				//In case the activity wasn't visible while the autoRefresh timer was on and the timer is already reset,
				//we will get the next refresh timer from here and use it to reset the autoRefresh on onResume()
		        if ((mAutorefreshInterval > 0)&& (mNextRefreshSetupTime > 0) && (SystemClock.elapsedRealtime() > mNextRefreshSetupTime)){
		        	//Timer is already over
		        	mAutoRefreshHandler.post(mAutoRefreshRunnable);
		        }
		        else{
			        setupAutoRefresh(mAutorefreshInterval);
		        }
		        
				if (NetworkHelper.isAccountInvalidGrant()) {
					showInvalidGrantDialog();
				}
				else{
					checkWorkOfflineInterval();
				}
			}
		}
	}
		
    public void destroy() {
    	ValnoRoEventManager.getInstance().removeListener(mValnoRoEventListener);
		cleanupAutoRefresh();
		cleanupWorkOfflineTimecounter();
    }

    /**
     * Getter for the ValnoRoAPIClient initialized by this class
     * @return ValnoRoAPIClient
     */
    public ValnoRoAPIClient getValnoRoAPIClient() {
		return mValnoRoAPIClient;
	}
    
    public void handleUserSignOut() {
    	if (mActivity != null && mActivity instanceof Activity) {
    		mActivity.finish();
			setupAutoRefresh( -1);
    	}
    }

	
	public void setupAutoRefresh(final long refreshInterval) {
		synchronized (mAutoRefreshLock) {
			// The pending run is cancelled first, so at most one refresh is ever queued.
			cleanupAutoRefresh();
			mAutorefreshInterval = refreshInterval;
			long timeToResetAutoRefresh = mAutorefreshInterval;
			if (refreshInterval > 0){
				if (mAutoRefreshHandler == null){
					mAutoRefreshHandler = new Handler();
				}

				// The remaining time is kept. For example, with an interval of 60000 and a
				// deadline 20000 ms away, the run is posted after 20000 ms. When the runnable
				// itself calls this, the deadline has passed, so the full interval is used.
				if (mNextRefreshSetupTime > 0){
					//we want to keep the autoRefresh timer to keep refreshing after previous refresh.
					long timeToNextRefresh = mNextRefreshSetupTime - SystemClock.elapsedRealtime();
					if (timeToNextRefresh > 0){
						timeToResetAutoRefresh = timeToNextRefresh;
					}
				}
				mAutoRefreshHandler.postDelayed(mAutoRefreshRunnable, timeToResetAutoRefresh);
				
				//We want to save the next time we want to refresh, for when the activity comes back from the background
				mNextRefreshSetupTime = SystemClock.elapsedRealtime() + timeToResetAutoRefresh;
			}
			else{
				mAutorefreshInterval = -1; //just a standard way to check that there is no autoRefresh
				mAutoRefreshHandler = null;
			}
		}
	}
	
	private void cleanupAutoRefresh() {
		if (mAutoRefreshHandler != null) {
	        mAutoRefreshHandler.removeCallbacks(mAutoRefreshRunnable);
		}
	}
	
	public boolean isActivityInBackground(){
		return isActivityInBackground;
	}
	
	public long getAutorefreshInterval(){
		return mAutorefreshInterval;
	}
	
	public void addIntentParams(Intent intent) {
		// Adds the "activeAccount" extra only when an account was found in init().
		if ((null != intent) && (null != mAccount))
		{
			intent.putExtra("activeAccount", mAccount);
		}
	}
	
	public boolean isOperationPaused() {
		return isOperationPaused;
	}
	
	public void setOperationPaused(boolean isOperationPaused) {
		this.isOperationPaused = isOperationPaused;
	}
	
	/**
	 * This method is being called when 5 minutes have past since 'Work offline' choice was made. 
	 * It checks whether the server is reachable. If it is, it shows the invalid grant dialog,
	 * otherwise it restarts the 'Work offline' timer.
	 */
	public void promptToRenewSession(){
		if (!NetworkHelper.isWorkOffline()){
			return;
		}
		else if ((mServerReachabilityChecker == null) || (mServerReachabilityChecker.getStatus() != AsyncTask.Status.RUNNING)) {
			mServerReachabilityChecker = new ServerReachabilityChecker();
			mServerReachabilityChecker.execute();
		}
	}
	
	private class ServerReachabilityChecker extends AsyncTask<Void, Void, Boolean>{
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			SystemClock.elapsedRealtime();
			// Runs on a worker thread. onPostExecute runs back on the thread that owns the UI.
			return NetworkHelper.isServerReachable(mActivity);
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			if (result){//show alert
				showInvalidGrantDialog();
			}
			else{//Server not reachable - start work offline timer
				updateWorkOfflineTime();
			}
			super.onPostExecute(result);
		}
	}
	
	private void cleanupWorkOfflineTimecounter() {
		if (mWorkOfflineDialogHandler != null) {
			mWorkOfflineDialogHandler.removeCallbacks(mPromptRenewSessionRunnable);
		}
	}
	
	protected final Runnable mPromptRenewSessionRunnable = new Runnable() {
        @Override
        public void run() {
        	promptToRenewSession();
        }
	};
	
	public void showInvalidGrantDialog(){
		// Posted so it can be called from any thread. The background check happens when the post
		// runs, not when it is queued. Exceptions thrown while building the dialog are swallowed.
		mAlertDialoghandler.post(new Runnable() {
            @Override
            public void run() {
				try {
					// Always check if activity is in the background
					if (!isActivityInBackground) {
						if ((null == mAlertDialog) || !mAlertDialog.isShowing()) {
							// The offline prompt is cancelled while the dialog takes over.
							cleanupWorkOfflineTimecounter();
							mAlertDialog = CommonExceptionHandler.handleError(mActivity, ResultCode.INVALID_OAUTH_GRANT, mHostActivity);
						}
					}
				} catch (Exception e) {
				}
            }
        });
	}
	
	
	/*
	 * Check if there is a need to show 'Work offline' dialog
	 */
	public void checkWorkOfflineInterval(){
		final long fiveMinsMillis = 5 * 60 * 1000L;
		if (NetworkHelper.isWorkOffline(true))
		{
			// Prompts only once 300000 ms have passed since mWorkOfflineTime. Otherwise the timer
			// is armed or re-armed.
			if ((mWorkOfflineTime > 0) && (mWorkOfflineTime + fiveMinsMillis <= SystemClock.elapsedRealtime())){ //5 mins have passed
				promptToRenewSession();
			}
			else{
				updateWorkOfflineTime();
			}
		}
		else{
			updateWorkOfflineTime();
		}
	}
	
	public void updateWorkOfflineTime(){
		if (NetworkHelper.isWorkOffline()){
			synchronized (mWorkOfflineLock) {
				final long fiveMinsMillis = 5 * 60 * 1000L;
				if (mWorkOfflineTime > 0){
					cleanupWorkOfflineTimecounter();
					long timeFromOfflineDialog = SystemClock.elapsedRealtime() - mWorkOfflineTime;
					// Waits only for the remaining time. For example, if offline mode started
					// 120000 ms ago, the prompt is posted after 180000 ms. An elapsed time of
					// 300000 ms or more, or one that is not positive, starts a new full
					// five-minute window.
					if ((timeFromOfflineDialog > 0) && (timeFromOfflineDialog < fiveMinsMillis)){
						mWorkOfflineDialogHandler.postDelayed(mPromptRenewSessionRunnable, (fiveMinsMillis - timeFromOfflineDialog)); //wait for the remaining time
					}
					else{
						mWorkOfflineTime = SystemClock.elapsedRealtime();
						mWorkOfflineDialogHandler.postDelayed(mPromptRenewSessionRunnable, fiveMinsMillis);
					}
				}
				else{
					mWorkOfflineTime = SystemClock.elapsedRealtime();
					mWorkOfflineDialogHandler.postDelayed(mPromptRenewSessionRunnable, fiveMinsMillis);
				}
			}
		}    	
    	else{ //from online
    		// Leaving offline mode cancels the prompt and marks the timer as stopped.
    		cleanupWorkOfflineTimecounter();
    		mWorkOfflineTime = -1;
    	}
	}
}
