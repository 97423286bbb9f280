package org.xutils.db.converter;

import android.database.Cursor;

import org.xutils.db.sqlite.ColumnDbType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Small working replacement of xUtils 3's ColumnConverterFactory: converters registered by the app
 * for its own field types, and built-in ones for String, int, long and boolean.
 */
public final class ColumnConverterFactory {

    private static final Map<Class<?>, ColumnConverter<?>> converters = new ConcurrentHashMap<>();

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class<?> columnType, ColumnConverter<?> converter) {
        converters.put(columnType, converter);
    }

    @SuppressWarnings("unchecked")
    public static ColumnConverter<Object> getColumnConverter(Class<?> columnType) {
        ColumnConverter<?> converter = converters.get(columnType);
        if (converter != null) {
            return (ColumnConverter<Object>) converter;
        }
        if (columnType == String.class || columnType == int.class || columnType == Integer.class
                || columnType == long.class || columnType == Long.class
                || columnType == boolean.class || columnType == Boolean.class) {
            return new BasicConverter(columnType);
        }
        throw new IllegalArgumentException("no column converter for " + columnType);
    }

    private static final class BasicConverter implements ColumnConverter<Object> {
        private final Class<?> type;

        BasicConverter(Class<?> type) {
            this.type = type;
        }

        @Override
        public Object getFieldValue(Cursor cursor, int index) {
            if (cursor.isNull(index)) {
                return null;
            }
            if (type == String.class) {
                return cursor.getString(index);
            }
            if (type == int.class || type == Integer.class) {
                return cursor.getInt(index);
            }
            if (type == long.class || type == Long.class) {
                return cursor.getLong(index);
            }
            return cursor.getInt(index) == 1;
        }

        @Override
        public Object fieldValue2DbValue(Object fieldValue) {
            return fieldValue instanceof Boolean ? ((Boolean) fieldValue ? 1 : 0) : fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return type == String.class ? ColumnDbType.TEXT : ColumnDbType.INTEGER;
        }
    }
}
