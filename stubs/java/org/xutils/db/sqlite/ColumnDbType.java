package org.xutils.db.sqlite;

/** Small working replacement of xUtils 3's ColumnDbType: SQLite column types. */
public enum ColumnDbType {
    INTEGER, TEXT
}
