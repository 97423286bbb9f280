package org.xutils.ex;

/** Small working replacement of xUtils 3's DbException: a database operation failed. */
public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
