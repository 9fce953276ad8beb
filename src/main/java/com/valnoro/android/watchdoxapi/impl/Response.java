/*
 * Carries the outcome of a Request: the typed result, a ResultCode, the raw text kept for caching,
 * the executor that produced it, returned header values and an error message. Every field except
 * the request starts null and is filled through setters or through one of the two factories, which
 * set only the result and the code.
 */
package com.valnoro.android.watchdoxapi.impl;

import com.valnoro.android.common.ResultCode;
import com.valnoro.android.executor.ValnoRoAPIManager.ExecutorType;
import com.valnoro.android.model.ErrorMessage;

import java.io.InputStream;
import java.util.List;

public class Response<T> {

    private T mResult;
    private ResultCode mResultCode;
    private String mRawInputForCache;
    private Request<T> mRequest;
    private ExecutorType mExecutorType;
    private List<String> mHeaderField;
    private ErrorMessage mErrorMessage;

    public ErrorMessage getErrorMessage() {
	return mErrorMessage;
    }

    public void setErrorMessage(ErrorMessage errorMessage) {
	this.mErrorMessage = errorMessage;
    }

    public List<String> getHeaderField() {
	return mHeaderField;
    }

    public void setHeaderField(List<String> headerField) {
	this.mHeaderField = headerField;
    }


    public Response(final Request<T> request) {
		super();
		this.mRequest = request;
    }

    public final ResultCode getResultCode() {
		return mResultCode;
    }

    public final void setResultCode(final ResultCode resultCode) {
		this.mResultCode = resultCode;
    }

    public Request<T> getRequest() {
		return mRequest;
    }

    public T getResult() {
		return mResult;
    }

    public void setResult(final T result) {
		mResult = result;
    }

    public String getRawInputForCache() {
		return mRawInputForCache;
    }

    public void setRawInputForCache(final String rawInputForCache) {
		this.mRawInputForCache = rawInputForCache;
    }

    public void setExecutor(final ExecutorType executor) {
		this.mExecutorType = executor;
    }

    public ExecutorType getExecutor() {
		return mExecutorType;
    }
    
    /**
     * Gives a response with a null result, as used for the CANCELLED return in Request.execute.
     */
    public static <T> Response<T> createResponseWithResultCode(Request<T> request, ResultCode resultCode) {
    	Response<T> response = new Response<T>(request);
    	response.setResult(null);
    	response.setResultCode(resultCode);
    	return response;
    }
    
	public static <T> Response<T> createResponseForInputStreamRequest(
			final Request<T> request, final InputStream inputStream) {
		final Response<T> response = new Response<T>(request);

		// The cast is unchecked because of type erasure, so nothing here verifies that T accepts
		// an InputStream; a mismatch shows up only where a caller reads the result as T.
		response.setResult((T) inputStream);
		response.setResultCode(ResultCode.SUCCESS);
		return response;
	}
}
