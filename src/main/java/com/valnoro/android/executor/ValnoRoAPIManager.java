package com.valnoro.android.executor;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.TextUtils;

import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.model.ErrorMessage;
import com.valnoro.android.sdk.R;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapi.utils.ParameterVerifier;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Tracks the running executor so another thread can cancel it; a second concurrent request on the
 * same instance overwrites mCurrentExecutor.
 */
public class ValnoRoAPIManager {

	/**
	 * This enum basically defines the lowest layer of Executor type
	 */
	public enum ExecutorType {
		/**
		 * Order matters: startCacheResponse caches only into types declared before the producing
		 * one, so DISKCACHE must stay ahead of WEB.
		 */
		DISKCACHE, WEB
	}

	private Executor mCurrentExecutor;

	/**
	 * Reads the current and UI thread ids; calls from the main thread are currently not rejected.
	 *
	 * @param context
	 * @return always false
	 */
	private boolean verifyCallInHelperThread(Context context) {
		long currentThread = Thread.currentThread().getId();
		long uiThreadId = context.getMainLooper().getThread().getId();
		return false;
	}

	/**
	 * Segregates request from various callers into so a request needs to be executed or not. If yes, then by which
	 * executor and in what order.
	 *
	 * @param context   The application context
	 * @param request   object capturing all the parameters and supplied information.
	 * @param serverUrl The serverUrl
	 * @param authToken The authToken
	 */
	public <T> Response<T> executeRequest(Context context, Request<T> request, String serverUrl, String authToken) {
		// A cancelled request returns CANCELLED before any other parameter is verified.
		if(request.isCancelled()){
			return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
		}
        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        ParameterVerifier.verifyNonEmptyString(serverUrl, "Server URL cannot be empty");
		ParameterVerifier.verifyNotNull(request, "Request cannot be null");
		ParameterVerifier.verifyNonEmptyString(request.getResourcePath(), "Request API Path must be set");
		ParameterVerifier.verifyNotNull(request.getRequestExecutors(), "Executors for request can not be null");
		ParameterVerifier.verifyBooleanTrue(!request.getRequestExecutors().isEmpty(),
				"At least one executor should be present");
		verifyCallInHelperThread(context);

		Response<T> response = null;
		Executor lastExecutor = null;
		// Runs in the request's order and stops at the first SUCCESS; otherwise response holds
		// only the last executor's result, which may be null.
		for (ExecutorType type : request.getRequestExecutors()) {
			// Stored before the cancel check so cancelRequestExecution reaches the instance about
			// to run.
			mCurrentExecutor = getExecutorForType(type, context);
			
			if (request.isCancelled() || (lastExecutor != null && lastExecutor.isCancelled())) {
				return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
			}
			
			lastExecutor = mCurrentExecutor;
			response = lastExecutor.execute(context, request, serverUrl, authToken);
		
		
			if (response != null) {
				response.setExecutor(type);
				//break the loop, if the executes resulted with success. Rest of the executes should not be called after the success
				if (response.getResultCode() == ResultCode.SUCCESS) {
					break;
				} else if (response.getResultCode() == ResultCode.NETWORK_ERROR) {
					/* 
					 * Reachability is only re-checked when the Web executor returned NETWORK_ERROR.
					 */
					if (type == ExecutorType.WEB) {
                        NetworkHelper.checkAndUpdateReachability(context);
					}
				}
			}
		}
		// An executor still EXECUTING, such as DiskCacheExecutor after a miss, stays referenced,
		// so isCancelled and cancelRequestExecution still see it.
		if (mCurrentExecutor != null && (mCurrentExecutor.getStatus() != Executor.ExecutorStatus.EXECUTING)) {
			mCurrentExecutor = null;
		}

		// Any result code is passed on; each executor's cacheResponse decides, and
		// DiskCacheExecutor keeps SUCCESS only.
		if ((response != null) && (!request.isSkipCache())) {
			if (request.isUserInitiated()) {
				// request initiated by the user - cache in the background so the response is returned without
				// waiting for the cache operations.
                startCacheResponseAsync(context.getApplicationContext(), request, response);
			} else {
                startCacheResponse(context.getApplicationContext(), request, response);
			}
		}

		return response;
	}

    /**
     * this method is responsible for iterating all executors
     * caches the {@link Response} per each executor independently of the others executors
     *
     * @param context  The application context
     * @param request  object capturing all the parameters and supplied information.
     * @param response The {@link Response} to cache
     * @param <T>      The information type delivered according to the request
     */
    private <T> void startCacheResponse(Context context, Request<T> request, Response<T> response) {
        // Example: a WEB response (ordinal 1) is cached into DISKCACHE (ordinal 0), while a
        // DISKCACHE response is cached nowhere. Types missing from the request's list are still
        // used.
        EnumSet<ExecutorType> allExecutorsSet = EnumSet.allOf(ExecutorType.class);
        allExecutorsSet.remove(response.getExecutor());

        for (ExecutorType executor : allExecutorsSet) {
            // breaks the execution if the executor index is greater or equal to the executor that created the response
            if (executor.ordinal() >= response.getExecutor().ordinal()) {
                break;
            }
            if (isRequestNeedtobeCached(context, request, executor)) {

                getExecutorForType(executor, context).cacheResponse(context, request, response);
            }
        }

    }

    /**
     * runs the {@link ValnoRoAPIManager#startCacheResponse} in a background thread
     *
     * @param context
     * @param request
     * @param response
     * @param <T>
     */
    private <T> void startCacheResponseAsync(final Context context, final Request<T> request, final Response<T> response) {
        // A new thread per call; request and response are shared with the caller, who already has
        // them.
        Thread cacheResponseThread = new Thread(new Runnable() {
            @Override
            public void run() {

				// caching runs at background priority
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                startCacheResponse(context, request, response);
            }
        });
        cacheResponseThread.start();
    }

	/**
	 * Classifies what request needs to be cached at this point. Currently every request is cached. This
	 * function should be updated based on new executors added into the system.
	 */
	private <T> boolean isRequestNeedtobeCached(Context context, Request<T> request, ExecutorType type) {
		// Always true, so every lower executor receives the response.
		return true;
	}

	/**
	 * Executes a request synchronously. This API is to be used by wrappers for calling APIs.
	 *
	 * This function implements the complete logic to get token, get URL, call the request and re-authenticate if
	 * required. The only use case where this cannot help is the one where the raw response is to be processed at API.
	 *
	 * @param context context
	 * @param request An Object that refers this request and Contains all the arguments provided by user .
	 * @param account The account which informations will be retrieve
	 * @return Response object with the result of the request
	 */
	public <T> Response<T> executeRequest(Context context, Request<T> request, Account account) {
		ParameterVerifier.verifyNotNull(account, "Account cannot be null");
		String authToken = null;
		Response<T> response = null;
		try {
			// A token is fetched only when online with a data network; otherwise the request runs
			// with a null token.
			if (!NetworkHelper.isWorkOffline(true) && NetworkHelper.isDataNetworkAvailable(context, true)) {
                authToken = ValnoRoAccountManager.getAuthToken(context, account);
			} else {
				authToken = null;
			}
		} catch (OperationCanceledException e) {
			authToken = null;
		} catch (AuthenticatorException e) {
			// Any response set in these handlers is non-SUCCESS, so the request is not executed
			// and this response is returned.
			response = Response.createResponseWithResultCode(request, ResultCode.ACCOUNT_ERROR);
			authToken = null;
		} catch (ValnoRoAccountException e) {
			response = Response.createResponseWithResultCode(request, e.getResultCode());
			if(e.isJSONErrorMessage()){
				// Server detail messages are wrapped with status 400 so callers read them like a
				// server error.
				response.setErrorMessage(ErrorMessage.createErrorMessage(e.getMessage(),400));
			}
			authToken = null;
		} catch (IOException e) {
			response = Response.createResponseWithResultCode(request, ResultCode.NETWORK_ERROR);
			authToken = null;
		}
		String serverURL = ValnoRoAccountManager.getServerURL(context, account);
		// An empty server URL yields CANCELLED, replacing any account error set above.
		if(TextUtils.isEmpty(serverURL)){
			return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
		}
		
		  if ((response == null) || (response.getResultCode()
                == ResultCode.SUCCESS)) {
            response = executeRequest(context, request, serverURL, authToken);
        	
        	 // Only SESSION_EXPIRE_ERROR triggers re-authentication, and at most one retry.
        	 if (response != null  && (response.getResultCode() == ResultCode.SESSION_EXPIRE_ERROR )) {
                 //re-authenticate
                 ValnoRoAccountManager.invalidateAuthToken(context, account, authToken);
                 authToken = null;
                 try {
                     authToken = ValnoRoAccountManager.getAuthToken(context, account);
                 } catch (OperationCanceledException e) {
                     authToken = null;
                 } catch (AuthenticatorException e) {
                     response = Response.createResponseWithResultCode(request, ResultCode.ACCOUNT_ERROR);
 			
                 } catch (ValnoRoAccountException e) {
                     response = Response.createResponseWithResultCode(request, e.getResultCode());
                     if(e.isJSONErrorMessage()){
         				response.setErrorMessage(ErrorMessage.createErrorMessage(e.getMessage(),400));
         			}
                 
                 } catch (IOException e) {
                     response = Response.createResponseWithResultCode(request, ResultCode.NETWORK_ERROR);
 		
                 }
                 //execute the call again
                 if (!TextUtils.isEmpty(authToken)) {
                     serverURL = ValnoRoAccountManager.getServerURL(context, account);
                     response = executeRequest(context, request, serverURL, authToken);
                 }
             }
        }

		// INVALID_OAUTH_GRANT from any path switches to offline mode, flags the account and posts
		// a notification.
		if ((response != null) && (ResultCode.INVALID_OAUTH_GRANT.equals(response.getResultCode()))) {
			handleInvalidGrantException(context);
		}
		return response;
	}	
	
	/**
	 * Cancels execution of the current request.
	 *
	 */
	public boolean cancelRequestExecution() {
		// False when nothing is running or the executor already finished; executeRequest clears
		// the reference unless it is still EXECUTING.
		Executor executor = mCurrentExecutor;
		if (executor != null) {
			return executor.cancel();
		}
		return false;
	}

	/**
	 * Gets the instance of the current executor.
	 * This should cover the new executors introduced in the system, it should always return an executor instance.
	 * @param type executor type.
	 */
	private Executor getExecutorForType(ExecutorType type, Context context) {
		// An unhandled type yields null, and executeRequest would then fail calling execute on it.
		Executor executor = null;
		switch (type) {
			case DISKCACHE:
				executor = new DiskCacheExecutor();
				break;
			case WEB:
				executor = new WebExecutor();
				break;
			default:
				break;
		}
		return executor;
	}

	/**
	 * Checks if the running operation has being cancelled by the user. If there is no operation running, therefore,
	 * there is no operation to be cancelled, this method returns false.
	 *
	 * @return true if the running operation has being cancelled, false otherwise.
	 */
	public boolean isCancelled() {
		if (mCurrentExecutor != null) {
			return mCurrentExecutor.isCancelled();
		}
		return false;
	}

	private void handleInvalidGrantException(Context context) {
        NetworkHelper.setIsAccountInvalidGrant(true);
        NetworkHelper.setWorkOffline(context, true);
		ValnoRoEventManager.getInstance().notifyEvent(context, ValnoRoAppEvents.VALNORO_EVENT_INVALID_OAUTH_GRANT, null);
		NotificationUtils.notifyInvalidGrantError(context, context.getResources().getString(R.string.invalid_grant_notification_title),
				context.getResources().getString(R.string.invalid_grant_notification_label),NotificationUtils.NOTIFICATION_ACCOUNT_ERROR_INVALID_GRANT_ID);
	}
}
