/*
 * Defines the SQLite database behind the font provider: one table named by
 * FontProviderContract.TABLE_NAME, created on first open and rebuilt on any version change.
 */
package com.lorreto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the font table behind FontProviderContract.CONTENT_URI.
 */
public class FontDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lorreto_fonts.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * drops the table with all its stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    public FontDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The count and flag columns default to 0, so an insert that omits them starts at zero.
        // _id is the row id that FontProvider appends to CONTENT_URI after an insert.
        db.execSQL("CREATE TABLE " + FontProviderContract.TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "file_name TEXT, name TEXT, version TEXT, file_url TEXT, sample_url TEXT, "
                + "md5 TEXT, size TEXT, locale TEXT, sub_url TEXT, recommend TEXT, id TEXT, "
                + "downloadcount INTEGER DEFAULT 0, praisecount INTEGER DEFAULT 0, flag INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FontProviderContract.TABLE_NAME);
        onCreate(db);
    }
}
