/*
 * Reads the signed-in account and the user profile from two content providers. Each call queries
 * the row with _id 1 and copies its columns into a new UserCredential or UserInfo. ThemeStore
 * treats a null credential as not logged in.
 */
package com.velsatec.keyisdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.lang.ref.WeakReference;

public class UserAccount {
	private static final String TAG = "UserAccount";
	private WeakReference<Context> mWeak;
	/**
	 * These strings equal AccountMetaData.AccountTable.CONTENT_URI and UserTable.CONTENT_URI but
	 * are kept as separate copies.
	 */
	private String ACCOUNT_CONTENT_URI = "content://com.velsatec.misdk.account.AccountProvider/accounts";
	private String USER_CONTENT_URI = "content://com.velsatec.misdk.account.UserProvider/user";

	private ContentResolver contentResolver;

	public UserAccount(Context context) {
		mWeak = new WeakReference<Context>(context);
		// Uses the application context's resolver, so the caller's Context is held only weakly.
		contentResolver = mWeak.get().getApplicationContext()
				.getContentResolver();
	}

	/**
	 * 获取用户登陆凭证信息
	 */
	public UserCredential getUserCredential() {
		UserCredential credential = null;
		Cursor cursor = null;
		try {
			// Only the row with _id 1 is read; any other rows are ignored.
			cursor = contentResolver.query(
					Uri.parse(ACCOUNT_CONTENT_URI), null, "_id=?",
					new String[] { "1" }, null);
			if (cursor != null) {
				Log.e(TAG, "getUserCredential_count=" + cursor.getCount());
				cursor.moveToFirst();
				// An empty cursor leaves credential null, and that null is returned; the finally
				// block closes the cursor even after this return.
				if (!cursor.isAfterLast()) {
					credential = new UserCredential();
					credential.mEmail = cursor.getString(cursor
							.getColumnIndex("email"));
					credential.mToken = cursor.getString(cursor
							.getColumnIndex("token"));
					credential.mUserId = cursor.getString(cursor
							.getColumnIndex("user_id"));
					credential.mName = cursor.getString(cursor
							.getColumnIndex("user_name"));
					credential.mUserType = cursor.getInt(cursor
							.getColumnIndex("user_type"));
					credential.mUserStatus = cursor.getInt(cursor
							.getColumnIndex("user_status"));
					credential.mLastVisit = cursor.getString(cursor
							.getColumnIndex("last_visit"));
					credential.mMemberId = cursor.getString(cursor
							.getColumnIndex("member_id"));
					credential.mRegisterTime = cursor.getString(cursor
							.getColumnIndex("register_time"));
				}
				return credential;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when the provider gives no cursor or any step throws. For example, a missing
		// column makes getColumnIndex return -1 and a read that then throws ends here. Both cases
		// yield null.
		return null;
	}

	public UserInfo getUserInfo() {
		UserInfo userInfo = null;
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Uri.parse(USER_CONTENT_URI),
					null, "_id=?", new String[] { "1" }, null);
			// Same pattern as getUserCredential but against the user provider: null for no cursor,
			// no row, or any exception.
			if (cursor != null) {
				Log.e(TAG, "getUserInfo_count=" + cursor.getCount());
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					userInfo = new UserInfo();
					userInfo.name = cursor.getString(cursor
							.getColumnIndex("name"));
					userInfo.age = cursor.getString(cursor
							.getColumnIndex("age"));
					userInfo.gender = cursor.getInt(cursor
							.getColumnIndex("gender"));
					userInfo.address = cursor.getString(cursor
							.getColumnIndex("address"));
					userInfo.headPortraitMd5 = cursor.getString(cursor
							.getColumnIndex("headPortraitMd5"));
					userInfo.headPortraitUrl = cursor.getString(cursor
							.getColumnIndex("headPortraitUrl"));
					userInfo.modifyDate = cursor.getString(cursor
							.getColumnIndex("modifyDate"));
				}
				return userInfo;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

}
