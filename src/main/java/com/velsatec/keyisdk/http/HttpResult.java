/*
 * Carries the error number, an optional result object and a status from the code that made the
 * call to HttpHelper, which reads mHttpCallback to know which callback to call.
 */
package com.velsatec.keyisdk.http;

/**
 * Result of a ThemeStore server call: mErrorNo 0 means success, a negative number the failure
 * (see ThemeStore); the callback it is delivered to travels with it.
 */
public class HttpResult {
	public int mErrorNo = 0;
	public HttpCallback mHttpCallback;
	private Object mResultObject;
	private int mStatus;

	public void setResultObject(Object resultObject) {
		mResultObject = resultObject;
	}

	public Object getResultObject() {
		return mResultObject;
	}

	public void setStatus(int status) {
		mStatus = status;
	}
}
