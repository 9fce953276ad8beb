package com.valnoro.android.watchdoxapinew;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.ValnoRoInternalServerException;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.lang.WordUtils;

public class ValnoRoApiInvoctionHandler implements InvocationHandler {

	private ValnoRoCacheUpdater cacheUpdater;
	private ValnoRoApiClient webOnlyApiClient;
	private ValnoRoApiClient cacheOnlyApiClient;
	private CacheOption cacheOption;
	private final Context context;
	private Account account;
	private ValnoRoApiManager apiManager;
	private ValnoroSDKException sdkException;
	private WebMemCache webMemCache = null;

	public ValnoRoApiInvoctionHandler(final ValnoRoApiManager apiManager,final ValnoRoApiClient webOnlyApiClient,final ValnoRoApiClient cacheOnlyApiClient, 
			final ValnoRoCacheUpdater cacheUpdater,final Context context, final Account account, final String server, final CacheOption cacheOption, WebMemCache webMemCache){
		this.apiManager = apiManager;
		this.webOnlyApiClient = webOnlyApiClient;
		this.cacheOnlyApiClient = cacheOnlyApiClient;
		this.cacheUpdater = cacheUpdater;
		this.context = context;
		this.account = account;
		this.cacheOption = cacheOption;
		this.webMemCache = webMemCache;
	}
	
	/**
	 * An enum with all the caching options, flags below represent
	 * required functionality to complete the task:
	 * 1. invokeUpdate		- if true, cacheUpdated.update.. method will be called with results comming from server
	 * 2. lookupCache		- if true, first synchronized access to DB
	 *  a. lookupCacheWhenOffline - if true, lookup in DB will be done only when there is no network
	 * 3. lookupServer		- if true, service will be called synchronized when no result is available yet
	 * 4. lookupServerOnThread - same as 'lookupServer' but with fresh results downloading asynchronously
	 * 5. invokeClear		- if true, cacheUpdater.clear.. method will be called first
	 * 6. invokeUpdateOnThread	- same as 'invokeUpdate' but with updating cache asynchronously  
	 * 7. messageHandler	- if true, message handler (if exists) will be notified of acquiring fresh results what's used by UI to update views
	 *
	 */
	public enum CacheOption{
		//Invoke Clear		Lookup Cache		Lookup Server		Lookup Server On Thread		Invoke Update		Update On Thread	Offline Lookup	Message Handler
		WEB_ONLY				(false,				false,				true,				false,						false,				false,				false,			false),
		/**
		 * Columns follow the constructor order, not the order of the list above.
		 */
		CACHE_ONLY			(false,				true,				false,				false,						false,				false,				false,			false),		
		CACHE_WEB				(false,				true,				true,				false,						false,				false,				false,			false),		
		CACHE_SYNC_NOTIFY		(false,				true,				true,				true,						false,				false,				false,			true),		
		CACHE_SYNC_UPDATE_NOTIFY(false,				true,				true,				true,						false,				true,				false,			true),		
		CACHE_SYNC_UPDATE		(false,				true,				true,				true,						false,				true,				false,			false),		
		SYNC_UPDATE			(false,				false,				true,				true,						false,				true,				false,			true),		
		SYNC_NOW				(false,				false,				true,				false,						true,				false,				true,			false),		
		CLEAR_WEB_UPDATE		(true,				false,				true,				false,						true,				false,				false,			false);		

		private boolean invokeClear;
		private boolean lookupCache;
		private boolean lookupServer;
		private boolean lookupServerOnThread;
		private boolean invokeUpdate;
		private boolean invokeUpdateOnThread;
		private boolean messageHandler;
		private boolean lookupCacheWhenOffline;
	
		private CacheOption(final boolean invokeClear, final boolean lookupCache,final boolean lookupServer,
				final boolean lookupServerOnThread,final boolean invokeUpdate,final boolean invokeUpdateOnThread,
				final boolean lookupCacheWhenOffline, final boolean messageHandler ){
			this.invokeClear = invokeClear;
			this.lookupCache = lookupCache;
			this.lookupServer = lookupServer;
			this.lookupServerOnThread = lookupServerOnThread;
			this.invokeUpdate = invokeUpdate;
			this.invokeUpdateOnThread	= invokeUpdateOnThread;
			this.messageHandler = messageHandler;
			this.lookupCacheWhenOffline = lookupCacheWhenOffline;
		}

		public boolean isInvokeClear() {
			return invokeClear;
		}

		public boolean isLookupCache() {
			return lookupCache;
		}

		public boolean isLookupServer() {
			return lookupServer;
		}

		public boolean isLookupServerOnThread() {
			return lookupServerOnThread;
		}

		public boolean isInvokeUpdate() {
			return invokeUpdate;
		}

		public boolean isInvokeUpdateOnThread() {
			return invokeUpdateOnThread;
		}

		public boolean isLookupCacheWhenOffline() {
			return lookupCacheWhenOffline;
		}

		public boolean isMessageHandler() {
			return messageHandler;
		}
	
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object[] webObj = new Object[]{null};
		
		// Reset on every call; the background runnable keeps its own copy, so a later call does
		// not change what it compares against.
		Object oldCachedObject = null;
		try {
			//if invokeClear is true, cacheUpdater.clear[MethodName] method will be called
			if(cacheOption.isInvokeClear()){
				Method clearMethod = findMethod(method.getName(), "clear");

				try{
					clearMethod.invoke(cacheUpdater, new Object[]{args});
				}catch (InvocationTargetException e){
					if(!(e.getCause() instanceof GDNotAuthorizedError)){
						throw e;
					}
					WDLog.getLog().printStackTrace(e);
				}
			}

			//if lookupCache is true, first synchronized access to DB
			if(cacheOption.isLookupCache() || (cacheOption.isLookupCacheWhenOffline() && !NetworkHelper.isDataNetworkAvailable(context))){
				Method cacheMethod = cacheOnlyApiClient.getClass().getMethod(method.getName(),method.getParameterTypes());
				
				try{
					webObj[0] = cacheMethod.invoke(cacheOnlyApiClient, args);
				}catch (InvocationTargetException e){
					if(!(e.getCause() instanceof GDNotAuthorizedError)){
						throw e;
					}
					WDLog.getLog().printStackTrace(e);
				}
				oldCachedObject = webObj[0];
			}

			//if despite all we don't have any results, web service will be called synchronized
			if(webObj[0] == null && cacheOption.isLookupServer() && NetworkHelper.isDataNetworkAvailable(context)){
				webObj[0] = apiCallToServer(method, args, webObj[0]);
			}

			//store the result through cacheUpdater.update[MethodName]
			if(webObj[0] != null && cacheOption.isInvokeUpdate()){
				Method m = findMethod(method.getName(),"update");
				try{
					m.invoke(cacheUpdater, webObj[0], new Object[]{args});
				}catch(Exception e){
					WDLog.getLog().error(ValnoRoApiInvoctionHandler.class, "method.getName() = " + method.getName());
					WDLog.getLog().printStackTrace(e);
				}
			}

			//there's no point of continuing without a result - throw an Exception
			if(webObj[0] == null && !NetworkHelper.isDataNetworkAvailable(context)){
				throw new ValnoroSDKCommunicationErrorException();
			}

			//if we have results and the server should be queried for fresh ones,
			//set up runnable execution of service call and return the current object
			if(webObj[0] != null && cacheOption.isLookupServerOnThread() && NetworkHelper.isDataNetworkAvailable(context)){
				Runnable r = new SyncFromServerInBackground(oldCachedObject, webObj[0], method, args);
				new Thread(r).start(); 
			}

			// For SYNC_NOW the value is re-read from the cache after the update, so the caller
			// gets the stored form, not the server object.
			if(cacheOption == CacheOption.SYNC_NOW && method.isAnnotationPresent(ReturnCacheResultOnSyncedApiClient.class)){
				Method cacheMethod = cacheOnlyApiClient.getClass().getMethod(method.getName(), method.getParameterTypes());
				Object cacheObject = cacheMethod.invoke(cacheOnlyApiClient, args);
				return cacheObject;
			}

			return webObj[0];

		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
			throw e;
		}

	}
	
	/**
	 * Matches by name only, e.g. "getFiles" with "update" gives "updateGetFiles"; the first
	 * overload found wins, and null when none exists.
	 */
	private Method findMethod(String methodName, String prefix) {
		Method[] methods = cacheUpdater.getClass().getMethods();
		for(Method method : methods){
			if(method.getName().equals(prefix +WordUtils.capitalize(methodName))){
				return method;
			}
		}
		return null;
	}

	/**
	 * Runs after invoke has returned the cached value; it refreshes from the server, updates the
	 * cache and notifies the UI per the cache option.
	 */
	private class SyncFromServerInBackground implements Runnable{

		private Object objectFromCache;
		private Object objectFromServer;
		private Method method;
		private Object[] args;
		public SyncFromServerInBackground(Object objectFromCache, Object objectFromServer, Method method, Object[] args){
			this.objectFromCache = objectFromCache;
			this.objectFromServer = objectFromServer;
			this.method = method;
			this.args = args;
		}

		@Override
		public void run() {
			try{	
				//service call acquires fresh results comming from server
				
				if(objectFromCache == objectFromServer){
					objectFromServer = apiCallToServer(method, args, objectFromServer);
				}

				//if we find in the server we don't have present results in the cache, we update it in the background
				if((cacheOption.isInvokeUpdateOnThread() && !objectFromServer.equals(objectFromCache))
						||
						(cacheOption == CacheOption.CACHE_SYNC_NOTIFY && objectFromCache == null)){
					Method m = findMethod(method.getName(),"update");
					try{
						m.invoke(cacheUpdater, objectFromServer, new Object[]{args});
					}catch(Exception e){
						WDLog.getLog().printStackTrace(e);
					}
				}

				//we complete by notifying parent activity that there is
				//refreshed object comming from server, if a message handler was set
				if(cacheOption.isMessageHandler()){
					Handler h = apiManager.pullHandler();
					// No refresh message on a cache miss or when the server returns an equal
					// object; pullHandler clears the handler, so each handler gets at most one
					// notification.
					if(h != null && !objectFromServer.equals(objectFromCache) && objectFromCache != null){
						Message m = new Message();
						Bundle data = new Bundle();
						data.putSerializable("refresh", true);
						m.setData(data);
						h.sendMessage(m);
					}
				}
			}catch(Throwable t){
				WDLog.getLog().printStackTrace(t);
			}
		}

	}
	
	public Object apiCallToServer(final Method method, final Object[] args, final Object returnedObject) throws NoSuchMethodException, IllegalAccessException, OperationCanceledException, 
			AuthenticatorException, IOException, ValnoRoAccountException, Throwable{

		//on the main thread the call is run on a background task and waited for
		if(Looper.myLooper() == Looper.getMainLooper()){
			AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {

				@Override
				protected Object doInBackground(Void... params) {
					try {
						sdkException = null;
						return makeApiCall(method, args, returnedObject);
					}catch (ValnoroSDKException e){
						sdkException = e;
					}catch (Throwable t) {
						WDLog.getLog().printStackTrace(t);
					}
					return null;
				}
			};

			Object res = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get();
			if(sdkException !=null){
				throw sdkException;
			}else{
				return res;
			}
		}else{
			return makeApiCall(method, args, returnedObject);
		}

	}

	//if token-expired exception is raised, successful call to refreshAuthToken replaces it in apiClient
	public Object makeApiCall(final Method method, final Object[] args, final Object returnedObject) 
			throws NoSuchMethodException, IllegalAccessException, OperationCanceledException, AuthenticatorException, 
			IOException, ValnoRoAccountException, Throwable {
		
		Method webMethod = webOnlyApiClient.getClass().getMethod(method.getName(), method.getParameterTypes());
		
		try {
			// Checked on the interface method; the lock is shared by every proxy of one manager,
			// so identical calls are served from the memory cache and fetched once.
			if(method.isAnnotationPresent(ReturnFromMemCacheFirst.class)){
				synchronized (webMemCache) {
					Object result = webMemCache.getRecentMethod(method, args);
					if(result != null){
						return result;
					}else{
						result = webMethod.invoke(webOnlyApiClient, args);
						webMemCache.setRecentMethod(method, args, result);
						return result;					
					}
				}
			}else{
				return webMethod.invoke(webOnlyApiClient, args);
			}
		} catch (Exception e) {
			if(e instanceof InvocationTargetException &&
					e.getCause() instanceof ValnoroSDKTokenExpiredException){
				// These two annotations are read from the implementation method, not the interface
				// method.
				if(webMethod.isAnnotationPresent(NoTokenRefresh.class)){
					throw e.getCause();
				}
				try {
					// Only OAuth accounts are refreshed; with a new token the session id is
					// replaced and the call is retried once on the same path.
					if(ValnoRoAccountManager.isOAuthAccount(context, account)){
						String token = ValnoRoAccountManager.refreshAuthToken(context, account);
						if(token != null){
							((ValnoRoWebApiClientImpl)webOnlyApiClient).setSsid(token);
							if(method.isAnnotationPresent(ReturnFromMemCacheFirst.class)){
								synchronized (webMemCache) {
									Object result = webMemCache.getRecentMethod(method, args);
									if(result != null){
										return result;
									}else{
										result = webMethod.invoke(webOnlyApiClient, args);
										webMemCache.setRecentMethod(method, args, result);
										return result;					
									}
								}
							}else{
								return webMethod.invoke(webOnlyApiClient, args);
							}
						}
					}
					postAsyncErrorIfNeeded(e);
					throw e.getCause();

				} catch (Exception e1) {
					postAsyncErrorIfNeeded(e1);
					Throwable cause = e1.getCause();
					throw cause == null ? e1 : cause;
				}
			}
			
			// The exception is not rethrown on this branch or on a non-SDK failure, so the caller
			// receives returnedObject.
			if(e.getCause() instanceof ValnoRoInternalServerException){
				NetworkHelper.setWorkOfflineForAShortPeriod(context);
			}else if(e.getCause() instanceof ValnoroSDKException){
				ValnoroSDKException ex = (ValnoroSDKException)e.getCause();
				// Codes 419 and 207 go to the global error handler and the call falls through to
				// return returnedObject instead of throwing.
				if(ex.getErrorCode() == ErrorCodes.USER_DENIED_IN_ORGANIZATION || ex.getErrorCode() == ErrorCodes.USER_DENIED_DEVICE_TYPE){
					postAsyncErrorIfNeeded(ex);
				}else{
					if(webMethod.isAnnotationPresent(HandleError.class)){
						HandleError handeError = webMethod.getAnnotation(HandleError.class);
						String[] errorTypes = handeError.errorTypes();
						// Only error types listed in the HandleError annotation reach the UI
						// handler, which is consumed by pullHandler.
						if(Arrays.asList(errorTypes).contains(((ValnoroSDKException)e.getCause()).getErrorType())){
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putSerializable("error", e.getCause());
							msg.setData(bundle);
							Handler h = apiManager.pullHandler();
							if(h != null){
								h.sendMessage(msg);
							}
						}
					}
					// Rethrown as a plain ValnoroSDKException with the same type, text and code,
					// so the caller no longer sees the original subclass.
					throw new ValnoroSDKException(ex.getErrorType(), ex.getErrorText(), ex.getErrorCode());
				}
			}

			return returnedObject;
		}
	}

	/**
	 * For 419 or 207 the bundle's "exception" holds that code as an Integer; for token expiry it
	 * holds the unwrapped cause.
	 */
	private void postAsyncErrorIfNeeded(Exception ex){
		if(ex != null && (
				(ex instanceof InvocationTargetException 
				&& ex.getCause() instanceof ValnoroSDKTokenExpiredException)
				||
				(ex instanceof ValnoroSDKException && 
				((ValnoroSDKException)ex).getErrorCode() == ErrorCodes.USER_DENIED_IN_ORGANIZATION)
				||
				(ex instanceof ValnoroSDKException && 
				((ValnoroSDKException)ex).getErrorCode() == ErrorCodes.USER_DENIED_DEVICE_TYPE) ) 
				){
			Handler h = ValnoRoApiManager.getErrorHandler();
			if(h != null){
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if(ex instanceof ValnoroSDKException && 
						((ValnoroSDKException)ex).getErrorCode() == ErrorCodes.USER_DENIED_IN_ORGANIZATION){
					bundle.putSerializable("exception", ErrorCodes.USER_DENIED_IN_ORGANIZATION);
				}else if(ex instanceof ValnoroSDKException && 
						((ValnoroSDKException)ex).getErrorCode() == ErrorCodes.USER_DENIED_DEVICE_TYPE){
					bundle.putSerializable("exception", ErrorCodes.USER_DENIED_DEVICE_TYPE);
				}else{
					bundle.putSerializable("exception", ex.getCause());
				}
				msg.setData(bundle);
				h.sendMessage(msg);
			}
		}
	}

}
