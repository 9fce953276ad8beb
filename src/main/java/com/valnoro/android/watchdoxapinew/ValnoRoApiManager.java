/*
 * Builds and hands out the API clients for one account and server. init opens the database, builds
 * a direct web client with the account's auth token, a cache client over that database and a cache
 * updater, and prebuilds some proxies whose invocation handler routes each call by a CacheOption.
 * Most getters then either return a client or throw the exception recorded by init, unless the
 * network helper reports work-offline mode. The getters that take a Handler store it, and
 * pullHandler gives it out once to the invocation handler.
 */
package com.valnoro.android.watchdoxapinew;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.sdk.R;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiInvoctionHandler.CacheOption;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;

import java.lang.reflect.Proxy;

import net.sqlcipher.database.SQLiteDatabase;

public class ValnoRoApiManager {

	private ValnoRoApiClient webOnlyApiClient;
	private ValnoRoApiClient cacheOnlyApiClient;
	private ValnoRoApiClient directWebOnlyApiClient;
	/**
	 * Set by init when building the token or database fails; an account exception is recorded as a
	 * token-expired exception. Getters that check it throw it while not in work-offline mode.
	 */
	private ValnoroSDKException mInitExeption = null;
	private ValnoRoApiClient syncingWebResetCacheApiClient;
	private ValnoRoApiClient syncedCacheApiClient;
	private ValnoRoCacheUpdater cacheUpdater;
	private SQLiteDatabase wdDb;
	private Context context;
	private Account account;
	private String server;
	private Handler handler;
	private WebMemCache webMemCache = null;
	/**
	 * Static, so every manager and every invocation handler shares it; the invocation handler
	 * posts token-expired and user-denied errors to it.
	 */
	private static Handler errorHandler;

	public boolean init(final Context context, final Account account, final String server, final boolean  skipToken){
		this.context = context;
		this.account = account;
		this.server = server;

		webMemCache = new WebMemCache();
		
		try {
			wdDb = ValnoRoComponentManager.getWdSQL().getWritableDatabase();

			if(ValnoRoAccountManager.isGoodAccount(context, account)){
				// With skipToken the client is built with a null token and the account manager is
				// not asked.
				String token = skipToken ? null : ValnoRoAccountManager.getAuthToken(context, account); 
				directWebOnlyApiClient = new ValnoRoWebApiClientForCMISImpl(token, server, ValnoroSDKUtils.getUserAgent(context),
						context.getString(R.string.allow_untrusted_ssl_connections).equals("true"));
			}else{
				// Unlike the branch above, a token failure here is caught and recorded, and the
				// client is rebuilt with a null token, so init can still return true.
				try{
					String token = skipToken ? null : ValnoRoAccountManager.getAuthToken(context, account); 
					directWebOnlyApiClient = new ValnoRoWebApiClientForCMISImpl(token, server, ValnoroSDKUtils.getUserAgent(context),
							context.getString(R.string.allow_untrusted_ssl_connections).equals("true"));
				}catch(Exception e){
					WDLog.getLog().printStackTrace(e);
					if(e instanceof ValnoroSDKException){
						mInitExeption = (ValnoroSDKException)e;
					}
					if(e instanceof ValnoRoAccountException){
						mInitExeption = new ValnoroSDKTokenExpiredException();
					}
					directWebOnlyApiClient = new ValnoRoWebApiClientForCMISImpl(null, server, ValnoroSDKUtils.getUserAgent(context),
							context.getString(R.string.allow_untrusted_ssl_connections).equals("true"));

				}
			}
			
			String accountName = account.name;
            if(accountName.indexOf(" ") >=0){
            	accountName = account.name.substring(0, accountName.indexOf(" ")).trim();
            }
			String userName = accountName.split("@")[1] + "_" + accountName.split("@")[0];
			
			// Each proxy captures the direct, cache and updater fields as they are at creation, so
			// the order of these steps matters. The WEB_ONLY proxy is built before the cache
			// client and updater are set, which works because WEB_ONLY never clears, reads the
			// cache or updates.
			webOnlyApiClient = createProxy(context, account, server, CacheOption.WEB_ONLY);
			cacheOnlyApiClient = new ValnoRoCacheApiClientImpl(context, account, wdDb);
			cacheUpdater = new ValnoRoCacheUpdater(wdDb, cacheOnlyApiClient, webOnlyApiClient, userName);
			syncingWebResetCacheApiClient = createProxy(context, account, server, CacheOption.CLEAR_WEB_UPDATE);
			syncedCacheApiClient = createProxy(context, account, server, CacheOption.SYNC_NOW);

		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
			if(e instanceof ValnoroSDKException){
				mInitExeption = (ValnoroSDKException)e;
			}
			if(e instanceof ValnoRoAccountException){
				mInitExeption = new ValnoroSDKTokenExpiredException();
			}
			// On failure, clients that were not reached keep their earlier values, which are null
			// on a first init.
			return false;
		}

		return true;
	}

	/**
	 * Each call makes a new proxy and a new handler over the current fields.
	 */
	public ValnoRoApiClient createProxy(final Context context, final Account account, final String server, final CacheOption option){
		return (ValnoRoApiClient)Proxy.newProxyInstance(ValnoRoApiManager.class.getClassLoader(),
				new Class[]{ValnoRoApiClient.class}, 
				new ValnoRoApiInvoctionHandler(this, directWebOnlyApiClient, cacheOnlyApiClient, cacheUpdater, context, account, server, option, webMemCache));
	}

	public ValnoRoApiClient getWebAndCacheApiClient() throws ValnoroSDKException{
		// Work-offline mode lets callers through even after a failed init.
		if(NetworkHelper.isWorkOffline() || mInitExeption == null){
			return createProxy(context, account, server, CacheOption.CACHE_WEB);
		}else{
			throw mInitExeption;
		}
	}
	
	public ValnoRoApiClient getWebOnlyApiClient() throws ValnoroSDKException{
		if(NetworkHelper.isWorkOffline() || mInitExeption == null){
			return createProxy(context, account, server, CacheOption.WEB_ONLY);
		}else{
			throw mInitExeption;
		}
	}

	/**
	 * No init-error check here, so a client built with a null token is still returned.
	 */
	public ValnoRoApiClient getDirectWebOnlyApiClient() throws ValnoroSDKException{
		return directWebOnlyApiClient;
	}

	public ValnoRoApiClient getCacheOnlyApiClient() throws ValnoroSDKException{
		if(NetworkHelper.isWorkOffline() || mInitExeption == null){
			return cacheOnlyApiClient;
		}else{
			throw mInitExeption;
		}	}

	/**
	 * The handler is stored on the manager, not on the proxy, so a later call to any
	 * Handler-taking getter replaces it.
	 */
	public ValnoRoApiClient getSyncingWebApiClient(final Handler handler) throws ValnoroSDKException{
		this.handler = handler;
		if(NetworkHelper.isWorkOffline() || mInitExeption == null){
			return createProxy(context, account, server, CacheOption.CACHE_SYNC_NOTIFY);
		}else{
			throw mInitExeption;
		}
	}

	public ValnoRoApiClient getSyncingWebAndUpdateCacheApiClient(final Handler handler) throws ValnoroSDKException{
		this.handler = handler;
		if(NetworkHelper.isWorkOffline() || mInitExeption == null){
			return createProxy(context, account, server, CacheOption.CACHE_SYNC_UPDATE_NOTIFY);
		}else{
			throw mInitExeption;
		}
	}

	public ValnoRoApiClient getSyncingWebAndUpdateApiClient(final Handler handler) throws ValnoroSDKException{
		this.handler = handler;
		if(NetworkHelper.isWorkOffline() || mInitExeption == null){
			return createProxy(context, account, server, CacheOption.SYNC_UPDATE);
		}else{
			throw mInitExeption;
		}
	}

	public ValnoRoApiClient getSyncingWebAndUpdateCacheApiClient() throws ValnoroSDKException{
		if(NetworkHelper.isWorkOffline() || mInitExeption == null){
			return createProxy(context, account, server, CacheOption.CACHE_SYNC_UPDATE);
		}else{
			throw mInitExeption;
		}
	}

	public ValnoRoApiClient getSyncingWebResetCacheApiClient() throws ValnoroSDKException{
		if(NetworkHelper.isWorkOffline() || mInitExeption == null){
			return syncingWebResetCacheApiClient;
		}else{
			throw mInitExeption;
		}
	}

	public ValnoRoApiClient getSyncedCacheApiClient() throws ValnoroSDKException{
		if(NetworkHelper.isWorkOffline() || mInitExeption == null){
			return syncedCacheApiClient;
		}else{
			throw mInitExeption;
		}
	}

	public ValnoRoCacheUpdater getCacheUpdater(){
		return cacheUpdater;
	}

	/**
	 * Returns the stored handler and clears it, so each handler is given out at most once; later
	 * pulls return null until a getter stores another.
	 */
	public Handler pullHandler(){
		Handler h = this.handler;
		this.handler = null;
		return h;
	}

	public void closeDB(){
		if(wdDb != null){
			wdDb.close();
		}
		wdDb = null;
	}

	public static void setErrorHandler(Handler errorHandler){
		ValnoRoApiManager.errorHandler = errorHandler;
	}

	public static Handler getErrorHandler(){
		return ValnoRoApiManager.errorHandler;
	}
}
