/*
 * One-method callback; HttpHelper calls it on the main thread with the result it travels with.
 */
package com.velsatec.keyisdk.http;

/**
 * Receives the result of a ThemeStore server call.
 */
public interface HttpCallback {
	void httpResult(HttpResult result);
}
