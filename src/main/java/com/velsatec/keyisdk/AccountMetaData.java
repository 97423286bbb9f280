/*
 * Holds the content provider authorities and the content URI strings for the account and user
 * tables. Each URI is built as the content scheme, then the authority, a slash and the table name.
 */
package com.velsatec.keyisdk;

import android.provider.BaseColumns;

public class AccountMetaData {
	
     public static final String ACCOUNT_AUTHORITY = "com.velsatec.misdk.account.AccountProvider";
     public static final String USER_AUTHORITY = "com.velsatec.misdk.account.UserProvider";

	public static final class AccountTable implements BaseColumns {

		public static final String TABLE_NAME = "accounts";

		public static final String CONTENT_URI = "content://" + ACCOUNT_AUTHORITY
				+  "/" + TABLE_NAME;

	}
	
	public static final class UserTable implements BaseColumns {

		public static final String TABLE_NAME = "user";

		public static final String CONTENT_URI = "content://" + USER_AUTHORITY
				+  "/" + TABLE_NAME;
		
	}
}
