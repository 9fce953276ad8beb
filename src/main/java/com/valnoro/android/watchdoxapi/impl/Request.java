/*
 * A mutable description of one API call that callers fill through setters and then run with one of
 * the execute overloads; the result type given at construction is carried into the Response. The
 * account-based execute needs setAccount first, and without an account it returns a CANCELLED
 * response without calling the manager. The manager created on first execute is kept in a field,
 * so cancelRequest and isCancelled act on that run, doing nothing or reporting false before it
 * exists. The executor set starts with every ExecutorType until narrowed.
 */
package com.valnoro.android.watchdoxapi.impl;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.android.internal.http.multipart.MultipartEntity;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.executor.ValnoRoAPIManager;
import com.valnoro.android.executor.ValnoRoAPIManager.ExecutorType;
import com.valnoro.android.model.BaseModel;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.utils.JSONMapper;

import java.util.EnumSet;
import java.util.Map;

/**
 * Describes one API call: method, path, body, executor preference, paging, sort, extras and
 * account. It is run through a ValnoRoAPIManager that is created on first execute.
 */
public class Request<T> {

	/**
	 * Verb of the call, stored by setRequestType; there is no default, so getRequestType returns
	 * null until it is set.
	 */
	public enum RequestType {
		GET, POST, PUT, DELETE;
	}

	private final Class<T> mResultType;
	private RequestType mRequestType;
	private String mApiPath;
	private String mEntityBody;
	/**
	 * The reference is final and is never replaced: setPreferredExecutor clears and refills it in
	 * place, and getRequestExecutors hands out this same set, so a caller's changes to it affect
	 * this request.
	 */
	private final EnumSet<ExecutorType> mPreferredExecutors;
	private String mHeaderToReturn;
	private ValnoRoAPIType mAPIType;
    private boolean isSkipJSONObjectMapper;
    private BaseModel mEntityModel;
    private boolean isUserInitiated = false;
    private MultipartEntityBuilder mMultiPartBuilder;
    private MultipartEntity multipartEntity;
    private boolean mSkipCacheEnabled = false;
    private Sort mSort;
    private int mOffset;
    private int mLimit;
	private Map mExtras;
	private ValnoRoAPIManager mValnoRoAPIManager;
	private Account mAccount;

    public Request(Class<T> resultType) {
		this.mResultType = resultType;
		this.mPreferredExecutors = EnumSet.allOf(ExecutorType.class);
		// OTHER is the API type whenever setAPIType is never called.
		this.mAPIType = ValnoRoAPIType.OTHER;
	}


	public Class<T> getResultType() {
		return mResultType;
	}
	
	/**
	 * Does nothing if the request has not been executed yet, since only execute creates the
	 * manager.
	 */
	public void cancelRequest(){
		if(mValnoRoAPIManager != null){
			mValnoRoAPIManager.cancelRequestExecution();
		}	
	}

	public boolean isCancelled(){
		if(mValnoRoAPIManager != null){
			return mValnoRoAPIManager.isCancelled();
		}
		return false;
	}
	
	public Response<T> execute(Context context) {
		// The manager is created before the account check, so even the CANCELLED path leaves a
		// manager for isCancelled to query.
		if (mValnoRoAPIManager == null) {
			mValnoRoAPIManager = new ValnoRoAPIManager();
		}
		if (mAccount == null) {
			Log.e("AccountError", "Account is null");
			return Response.createResponseWithResultCode(this, ResultCode.CANCELLED);
		}
		return mValnoRoAPIManager.executeRequest(context, this, mAccount);
	}

	/**
	 * Reaches the manager with userId and domain instead of an Account, so this path does not look
	 * at mAccount.
	 */
	public Response<T> execute(Context context, String domain, String userId) {
		if (mValnoRoAPIManager == null) {
			mValnoRoAPIManager = new ValnoRoAPIManager();
			return mValnoRoAPIManager.executeRequest(context, this, userId, domain);
		}
		return null;
	}

	public Response<T> execute(Context context, String userId) {
		// Delegates with a null domain.
		return execute(context, null, userId);
	}

	public RequestType getRequestType() {
		return mRequestType;
	}

	public void setRequestType(final RequestType requestType) {
		this.mRequestType = requestType;
	}

	public void setResourcePath(final String apiPath) {
		this.mApiPath = apiPath;
	}

	public String getResourcePath() {
		return mApiPath;
	}

	/**
	 * Serializes the model to JSON through JSONMapper and stores it as the entity body, replacing
	 * any earlier body; setRequestBody and setEntityBody write the same field.
	 */
	public void setEntity(final BaseModel baseModel) {
		setEntityBody(JSONMapper.getJsonDataFromObject(baseModel));
	}

	public void setRequestBody(final String requestBody) {
		setEntityBody(requestBody);
	}

	public String getEntityBody() {
		return mEntityBody;
	}

	public void setEntityBody(String entityBody) {
		this.mEntityBody = entityBody;
	}


	public String getHeaderToReturn() {
		return mHeaderToReturn;
	}

	public void setHeaderToReturn(String headerToReturn) {
		this.mHeaderToReturn = headerToReturn;
	}

	public EnumSet<ExecutorType> getRequestExecutors() {
		return this.mPreferredExecutors;
	}

	/**
	 * Replaces the whole set with one element. For example, calling it once after construction
	 * turns the full set of executor types into a set holding only the given type.
	 */
	public void setPreferredExecutor(ExecutorType preferredExecutor) {
		this.mPreferredExecutors.clear();
		this.mPreferredExecutors.add(preferredExecutor);
	}

	public ValnoRoAPIType getAPIType() {
		return mAPIType;
	}

	public void setAPIType(ValnoRoAPIType APIType) {
		this.mAPIType = APIType;
	}

	public void setSkipCache(boolean isSkipCache) {
		this.mSkipCacheEnabled = isSkipCache;
	}

	public boolean isSkipCache() {
		return mSkipCacheEnabled;
	}

	public boolean isSkipJSONObjectMapper() {
		return isSkipJSONObjectMapper;
	}

	public void setSkipJSONObjectMapper(boolean isSkipJSONObjectMapper) {
		this.isSkipJSONObjectMapper = isSkipJSONObjectMapper;
	}

	public boolean isUserInitiated() {
		return isUserInitiated;
	}

	public void setUserInitiated(boolean isUserInitiated) {
		this.isUserInitiated = isUserInitiated;
	}

	/**
	 * Stored as given, with no range check; both stay 0 until this is called.
	 */
	public void setOffsetAndLimit(final int offset, final int limit) {
		mOffset = offset;
		mLimit = limit;
	}

	public int getOffset() {
		return mOffset;
	}

	public int getLimit() {
		return mLimit;
	}
	
	public void setSort(Sort sort) {
		mSort = sort;
	}

	public Sort getSort() {
		return mSort;
	}

    public Map getExtras() {
        return mExtras;
    }

    public void setExtras(Map extras) {
        mExtras = extras;
    }
    
	public void setMultipartBuilder(MultipartEntityBuilder entityBuilder) {
		this.mMultiPartBuilder = entityBuilder;
	}

	public MultipartEntityBuilder getMultiPartBuilder() {
		return this.mMultiPartBuilder;
	}

    public MultipartEntity getMultipartEntity() {
        return multipartEntity;
    }

    public void setMultipartEntity(MultipartEntity multipartEntity) {
        this.multipartEntity = multipartEntity;
    }

	public void setAccount(Account account) {
		this.mAccount = account;
	}

	public Account getAccount() {
		return mAccount;
	}
}
