/*
 * Sends font requests to the configured server through one Volley queue shared by all instances:
 * download and praise records, a user's praise history, and per-font counts. Methods that need a
 * login first fetch a stored credential from UserAccount. Each method posts form parameters,
 * parses the JSON reply into an HttpResult whose mErrorNo marks the kind of failure, and posts
 * that result, with the caller's callback attached, to HttpHelper's handler. Methods return at
 * once: 0 means the request was queued and -1 that it was refused before sending.
 */
package com.velsatec.keyisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velsatec.keyisdk.http.HttpCallback;
import com.velsatec.keyisdk.http.HttpHelper;
import com.velsatec.keyisdk.http.HttpResult;
import com.velsatec.keyisdk.utils.Configuration;
import com.velsatec.keyisdk.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeStore {
	private static final String TAG = "ThemeStore";

	/**
	 * Held weakly so a pending request does not keep the caller's Context alive; the listeners
	 * check it for null before use.
	 */
	private WeakReference<Context> mWeak;
	private HttpHelper mHttpHelper;
	private UserAccount mUserAccount;
	/**
	 * Static and created by the constructor from the application context, so at least one
	 * ThemeStore must be constructed before any request is queued.
	 */
	private static RequestQueue queue;

	public ThemeStore(Context context) {
		mWeak = new WeakReference<Context>(context);
		mHttpHelper = HttpHelper.getHttpHelper();
		mUserAccount = new UserAccount(mWeak.get());
		// All ThemeStores share one request queue, made by the first.
		synchronized (ThemeStore.class) {
			if (queue == null) {
				queue = Volley.newRequestQueue(mWeak.get().getApplicationContext());
			}
		}
	}

	/**
	 * 进入登陆界面
	 */
	public void enterLogin() {
		// Starts the activity for the ACCOUNT action in a new task, because the Context need not
		// be an Activity; isFinish is passed as true, and any failure, such as no matching
		// activity, is swallowed.
		try {
			if (mWeak.get() != null) {
				Intent it = new Intent("com.velsatec.mi.ACCOUNT");
				it.putExtra("isFinish", true);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mWeak.get().startActivity(it);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 判断是否登陆
	 * 
	 * @return 未登陆返回false,已登陆则为true
	 */
	public boolean isLogin() {
		// Logged in means only that UserAccount finds a credential row; the token is not checked
		// with the server.
		boolean isLogin = false;
		UserCredential uc = mUserAccount.getUserCredential();
		if (uc != null) {
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * 记录用户的字体的下载次数
	 * 
	 * @param fontName
	 *            字体名称
	 * @return 不执行返回-1, 执行返回 0
	 */
	public int fontDownloadRecord(final String fontName,
			HttpCallback callback) {
		// ret reports only whether the request was sent; the server outcome arrives later in the
		// HttpResult.
		int ret = 0;
		final HttpResult result = new HttpResult();
		result.mHttpCallback = callback;
		final UserCredential credential = mUserAccount.getUserCredential();
		// Without a credential, the callback is called directly on the calling thread with
		// mErrorNo -8 rather than through the handler, and nothing is sent.
		if (credential == null) {
			result.mErrorNo = -8;
			callback.httpResult(result);
			ret = -1;
			return ret;
		}

		StringRequest request = new StringRequest(
				Request.Method.POST,
				(Configuration.getServerAddress() + "/apk/public/fontDownloadRecord"),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String body) {
						Log.e(TAG, "fontDownloadRecord--" + body);
						try {
							JSONObject res = new JSONObject(body);
							final int status = res.getInt("status");
							// Status 1 counts as success only if both addDownloadStatus and
							// saveHistoryStatus are 1. optInt gives 0 for a missing key, so a
							// missing flag yields -5. Status 0 or 8 yields -10, any other status
							// -5, and an unparseable body -3.
							if (status == 1) {
								int addDownloadStatus = res
										.optInt("addDownloadStatus");
								int saveHistoryStatus = res
										.optInt("saveHistoryStatus");
								if (addDownloadStatus == 1
										&& saveHistoryStatus == 1) {

								} else {
									result.mErrorNo = -5;
								}
							} else if (status == 0 || status == 8) {
								result.mErrorNo = -10;
							} else {
								result.mErrorNo = -5;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							result.mErrorNo = -3;
						}

						// The result reaches the callback only through HttpHelper's handler. All
						// paths in this class use what = HttpHelper.MSG_HTTP_RESULT.
						Message msg = new Message();
						msg.what = HttpHelper.MSG_HTTP_RESULT;
						msg.obj = result;
						mHttpHelper.getHandler().sendMessage(msg);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley errors are split three ways: -11 if the Context has been
						// collected, -7 if the device reports no connection, otherwise -1.
						if (mWeak.get() != null) {
							if (!Util.isConnected(mWeak.get())) {
								result.mErrorNo = -7;
							} else {
								// netWork error
								result.mErrorNo = -1;
							}
						} else {
							result.mErrorNo = -11;
						}

						// Error results go through the same handler message as parsed replies.
						Message msg = new Message();
						msg.what = HttpHelper.MSG_HTTP_RESULT;
						msg.obj = result;
						mHttpHelper.getHandler().sendMessage(msg);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", fontName);
				// getParams runs when Volley builds the body and reads the credential object
				// captured at call time, so a later logout does not change this request.
				params.put("token", credential.mToken);
				params.put("userid", credential.mUserId);
				return params;
			}

		};
		// Each attempt waits 30000 ms, with at most one retry and a backoff multiplier of 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				1,
				1.0f));

		queue.add(request);

		return ret;
	}

	/**
	 * 点赞接口,上传数据到服务器上
	 * 
	 * @param fontName
	 *            字体名称
	 * @return 不执行返回-1, 执行返回 0
	 */
	public int fontPraiseRecord(final String fontName, final int flag,
			HttpCallback callback) {
		int ret = 0;
		final HttpResult result = new HttpResult();
		result.mHttpCallback = callback;
		final UserCredential credential = mUserAccount.getUserCredential();
		// Same credential gate as fontDownloadRecord: -8 is delivered synchronously and -1 is
		// returned.
		if (credential == null) {
			result.mErrorNo = -8;
			callback.httpResult(result);
			ret = -1;
			return ret;
		}

		StringRequest request = new StringRequest(
				Request.Method.POST,
				(Configuration.getServerAddress() + "/apk/public/fontPraiseRecord"),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String body) {
						Log.e(TAG, "fontPraiseRecord--" + body);
						try {
							JSONObject res = new JSONObject(body);
							final int status = res.getInt("status");
							if (status == 1) {
								// Unlike fontDownloadRecord, this uses getInt, so a status-1 reply
								// missing countStatus or historyStatus throws and yields -3 rather
								// than -5.
								int countStatus = res.getInt("countStatus");
								int historyStatus = res.getInt("historyStatus");
								if (countStatus == 1 && historyStatus == 1) {

								} else {
									result.mErrorNo = -5;
								}
							} else if (status == 0 || status == 8) {
								result.mErrorNo = -10;
							} else {
								result.mErrorNo = -5;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							result.mErrorNo = -3;
						}

						Message msg = new Message();
						msg.what = HttpHelper.MSG_HTTP_RESULT;
						msg.obj = result;
						mHttpHelper.getHandler().sendMessage(msg);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mWeak.get() != null) {
							if (!Util.isConnected(mWeak.get())) {
								result.mErrorNo = -7;
							} else {
								// netWork error
								result.mErrorNo = -1;
							}
						} else {
							result.mErrorNo = -11;
						}

						Message msg = new Message();
						msg.what = HttpHelper.MSG_HTTP_RESULT;
						msg.obj = result;
						mHttpHelper.getHandler().sendMessage(msg);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", fontName);
				// flag is sent as its decimal string, so 1 becomes "1".
				params.put("flag", flag + "");
				params.put("token", credential.mToken);
				params.put("userid", credential.mUserId);
				return params;
			}

		};
		request.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				1,
				1.0f));

		queue.add(request);

		return ret;
	}

	/**
	 * 查询用户的点赞字体
	 * 
	 * @return 不执行返回-1, 执行返回 0
	 */
	public int findUserFontPraiseHistory(HttpCallback callback) {
		int ret = 0;
		final HttpResult result = new HttpResult();
		result.mHttpCallback = callback;
		final UserCredential credential = mUserAccount.getUserCredential();
		if (credential == null) {
			result.mErrorNo = -8;
			callback.httpResult(result);
			ret = -1;
			return ret;
		}

		StringRequest request = new StringRequest(
				Request.Method.POST,
				(Configuration.getServerAddress() + "/apk/user/findUserFontPraiseHistory"),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String body) {
						Log.e(TAG, "findUserFontPraiseHistory--" + body);
						try {
							JSONObject res = new JSONObject(body);
							final int status = res.getInt("status");
							// On status 1, the result object is the list of strings in
							// data.praiseList, in server order. Any status other than 0, 1 or 8
							// also stores the raw status on the result.
							if (status == 1) {
								List<String> fontNameList = new ArrayList<String>();
								JSONObject dataJson = res.getJSONObject("data");
								JSONArray fontList = dataJson
										.getJSONArray("praiseList");
								for (int i = 0; i < fontList.length(); i++) {
									String obj = fontList.optString(i);
									fontNameList.add(obj);
								}
								result.setResultObject(fontNameList);
							} else if (status == 0 || status == 8) {
								result.mErrorNo = -10;
							} else {
								result.mErrorNo = -5;
								result.setStatus(status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							result.mErrorNo = -3;
						}

						Message msg = new Message();
						msg.what = HttpHelper.MSG_HTTP_RESULT;
						msg.obj = result;
						mHttpHelper.getHandler().sendMessage(msg);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mWeak.get() != null) {
							if (!Util.isConnected(mWeak.get())) {
								result.mErrorNo = -7;
							} else {
								// netWork error
								result.mErrorNo = -1;
							}
						} else {
							result.mErrorNo = -11;
						}

						Message msg = new Message();
						msg.what = HttpHelper.MSG_HTTP_RESULT;
						msg.obj = result;
						mHttpHelper.getHandler().sendMessage(msg);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", credential.mToken);
				params.put("userid", credential.mUserId);
				return params;
			}

		};
		request.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				1,
				1.0f));
		queue.add(request);

		return ret;
	}

	/**
	 * 查询精选字体的下载数量/点赞数量
	 * 
	 * @return 执行返回 0
	 */
	public int queryFontData(HttpCallback callback) {
		int ret = 0;
		final HttpResult result = new HttpResult();
		result.mHttpCallback = callback;
		// Needs no login: there is no credential check and the parameter map is empty.
		StringRequest request = new StringRequest(
				Request.Method.POST,
				(Configuration.getServerAddress() + "/apk/font/queryFontData"),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String body) {
						Log.e(TAG, "queryFontData--" + body);
						try {
							JSONObject res = new JSONObject(body);
							final int status = res.getInt("status");
							// Each fontList entry becomes a FontInfo; a missing count defaults to
							// 0 and a missing name to an empty string. Status 0 and 8 get no
							// special code here, and like any non-1 status they yield -5 with the
							// status stored.
							if (status == 1) {
								List<FontInfo> fontInfoList = new ArrayList<FontInfo>();
								JSONObject dataJson = res.getJSONObject("data");
								JSONArray fontList = dataJson
										.getJSONArray("fontList");
								for (int i = 0; i < fontList.length(); i++) {
									FontInfo infoBean = new FontInfo();
									JSONObject obj = fontList.getJSONObject(i);
									infoBean.downloadCount = obj
											.optInt("downloadCount");
									infoBean.praiseCount = obj
											.optInt("praiseCount");
									infoBean.name = obj.optString("name");
									fontInfoList.add(infoBean);
								}
								result.setResultObject(fontInfoList);
							} else {
								result.mErrorNo = -5;
								result.setStatus(status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							result.mErrorNo = -3;
						}
						Message msg = new Message();
						msg.what = HttpHelper.MSG_HTTP_RESULT;
						msg.obj = result;
						mHttpHelper.getHandler().sendMessage(msg);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mWeak.get() != null) {
							if (!Util.isConnected(mWeak.get())) {
								result.mErrorNo = -7;
							} else {
								// netWork error
								result.mErrorNo = -1;
							}
						} else {
							result.mErrorNo = -11;
						}

						Message msg = new Message();
						msg.what = HttpHelper.MSG_HTTP_RESULT;
						msg.obj = result;
						mHttpHelper.getHandler().sendMessage(msg);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				return params;
			}

		};
		request.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				1,
				1.0f));

		queue.add(request);
		return ret;
	}

	/**
	 * Appends params as a query string, without URL-encoding, in the map's key order: url u with
	 * a=1 and b=2 gives u?a=1&b=2. An empty map returns url unchanged.
	 */
	public String addParam(String url, Map<String, String> params) {
		StringBuffer sb = new StringBuffer(url);
		if (params.size() > 0) {
			sb.append("?");
		}

		for (String str : params.keySet()) {
			sb.append(str).append("=").append(params.get(str)).append("&");
		}

		if (params.size() > 0) {
			// Removes the ampersand after the last pair; the size guard stops an empty map from
			// losing the url's last character.
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

}
