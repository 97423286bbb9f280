/*
 * Holds the names shared by the provider, its database helper and callers: the authority, the
 * table name and the content URI built from both.
 */
package com.lorreto;

import android.net.Uri;

/**
 * Contract of the font content provider: one table of fonts keyed by file_name, with the cloud
 * download and praise counts and the user's praise flag.
 */
public class FontProviderContract {

    public static final String AUTHORITY = "com.lorreto.fontprovider";

    public static final String TABLE_NAME = "fonts";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
