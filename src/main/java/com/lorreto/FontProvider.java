/*
 * Exposes the single font table through a ContentProvider in which every URI maps to the whole
 * table. Query cursors are registered for change notification on the URI that was asked for, and
 * each write notifies that URI so observing cursors reload. The helper is made in onCreate, and
 * the database itself opens on the first read or write.
 */
package com.lorreto;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The font content provider at FontProviderContract.CONTENT_URI. Selections and their arguments
 * are handed to SQLite as given, so values stay bound parameters.
 */
public class FontProvider extends ContentProvider {

    private FontDatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new FontDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is never parsed, so a URI with an appended id still covers the whole table
        // unless the selection narrows it. Group-by and having are always null.
        Cursor cursor = helper.getReadableDatabase().query(FontProviderContract.TABLE_NAME, projection,
                selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + FontProviderContract.AUTHORITY + "." + FontProviderContract.TABLE_NAME;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = helper.getWritableDatabase().insert(FontProviderContract.TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure; that becomes a null result, and observers
        // are not notified.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(FontProviderContract.CONTENT_URI, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(FontProviderContract.TABLE_NAME, selection, selectionArgs);
        // Observers are notified even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(FontProviderContract.TABLE_NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
