/*
 * Turns a Response's result code into either a boolean or a thrown exception, so callers can use
 * exceptions instead of inspecting codes. The checks run in a fixed order: null, then network,
 * then server-side codes, then token and account codes, and finally success. Only SUCCESS yields
 * false; any code that none of the branches handles falls through to true without throwing. The
 * INVALID_OAUTH_GRANT branch also switches the app to work-offline mode before it throws.
 */
package com.valnoro.android.exceptions;

import android.content.Context;
import android.text.TextUtils;

import com.valnoro.android.common.ResultCode;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.Response;

/**
 * A utility class to map ValnoRo API errors into exceptions
 */
public class ValnoRoExceptionMapper {

    /**
     * Checks the response from ValnoRoAPIManager, and throws exceptions accordingly This is to layer the server response
     * into Java internal exceptions paradigm.
     *
     * @param response The ValnoRo Response interface
     * @return false if the response succeeded, true otherwise
     * @throws ValnoroNetworkException
     * @throws ValnoroServerException
     * @throws ValnoRoAccountException
     */
    public static <T> boolean checkAndThrowException(Context context, Response<T> response)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        // A null response counts as a failure but throws nothing.
        if (response == null) {
            return true;
        }
        if (response != null && response.getResultCode() == ResultCode.NETWORK_ERROR) {
            throw new ValnoroNetworkException();
        }

        if ((response.getResultCode() == ResultCode.SERVER_ERROR)
				|| (response.getResultCode() == ResultCode.UNPERMITTED_USER)
				|| (response.getResultCode() == ResultCode.CREDS_ERROR)
				|| (response.getResultCode() == ResultCode.NO_PERMISSION_FOR_RECIPIENT)
				|| (response.getResultCode() == ResultCode.DOCUMENT_NOT_FOUND)
                || (response.getResultCode() == ResultCode.FOLDER_NOT_FOUND)
                || (response.getResultCode() == ResultCode.UNKNOWN_DATA_POPULATION_ERROR)
                || (IsExternalRepositoryError(response.getResultCode()))) {
            // The response's ErrorMessage object is passed along as is, with no detail string of
            // its own, so callers read the details from getErrorMessage.
            throw new ValnoroServerException(response.getErrorMessage(), response.getResultCode());
        }
		
		// INVALID_TOKEN gets the same exception type as the server codes above but is tested on
		// its own.
		if (response.getResultCode() == ResultCode.INVALID_TOKEN) {
            throw new ValnoroServerException(response.getErrorMessage(), response.getResultCode());
        } else if (response.getResultCode() == ResultCode.INVALID_OAUTH_GRANT) {
            // Offline mode is set before the throw, so it stays set even though the caller only
            // sees the exception.
            NetworkHelper.setWorkOffline(context, true);
        	throw new ValnoRoAccountException(response.getErrorMessage().getDetailMessage(), true, ResultCode.INVALID_OAUTH_GRANT);
        }
		
		 else if ((response.getResultCode() == ResultCode.ACCOUNT_ERROR) || (ResultCode.SESSION_EXPIRE_ERROR == (response.getResultCode()))) {
            // The server's detail text is used only when it is present and non-empty. Otherwise a
            // fixed message with the JSON flag false is used. Both SESSION_EXPIRE_ERROR and
            // ACCOUNT_ERROR are reported as ACCOUNT_ERROR.
            if (response.getErrorMessage() != null && !TextUtils.isEmpty(response.getErrorMessage().getDetailMessage())) {
                throw new ValnoRoAccountException(response.getErrorMessage().getDetailMessage(), true,
                        ResultCode.ACCOUNT_ERROR);
            } else {
                throw new ValnoRoAccountException("Invalid account ", false, ResultCode.ACCOUNT_ERROR);
            }
        }

        // For example, a CANCELLED code matches none of the branches above, skips this test and
        // returns true.
        if ((response != null) && (response.getResultCode() == ResultCode.SUCCESS)) {
            return false;
        }

        return true;
    }

    /**
     * Groups the six external repository codes that are thrown as server errors.
     */
    private static boolean IsExternalRepositoryError(ResultCode resultCode) {
        return (resultCode == ResultCode.EXTERNAL_REPOSITORY_CREADETIALS_NOT_LOADED)
                || (resultCode == ResultCode.EXTERNAL_REPOSITORY_USER_NOT_FOUND)
                || (resultCode == ResultCode.EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS)
                || (resultCode == ResultCode.EXTERNAL_REPOSITORY_ACTION_NOT_ALLOWED)
                || (resultCode == ResultCode.EXTERNAL_REPOSITORY_FILE_IS_CHECKED_OUT)
                || (resultCode == ResultCode.EXTERNAL_REPOSITORY_NO_MAJOR_FILE_VERSION);
    }
}
