/*
 * Stores DownloadState in an INTEGER column for xUtils, writing value() and reading it back
 * through valueOf on the cursor's int.
 */
package com.obleria.zalvovex.fonts.download;

import android.database.Cursor;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public class DownloadStateConverter implements ColumnConverter<DownloadState> {
    @Override
    public DownloadState getFieldValue(final Cursor cursor, int index) {
        // Reads the int written by fieldValue2DbValue, so both must use the same numbering.
        return DownloadState.valueOf(cursor.getInt(index));
    }

    @Override
    public Object fieldValue2DbValue(DownloadState fieldValue) {
        return fieldValue.value();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
