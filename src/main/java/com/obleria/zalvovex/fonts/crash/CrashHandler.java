/*
 * init must run before any crash can be handled: it stores the context that the log folder is
 * built from and installs this object as the default handler, keeping the one it replaced.
 * uncaughtException then writes the log and hands the exception to that kept handler.
 */
package com.obleria.zalvovex.fonts.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to files/crash/crash-&lt;time&gt;.log, then hands
 * the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // The check makes a second init harmless; without it the kept handler would become this
        // object itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing is caught and logged, so the exception still reaches the kept
        // handler.
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            // The millisecond timestamp keeps the logs of separate crashes apart;
            // try-with-resources closes the writer even if printing fails.
            try (PrintWriter out = new PrintWriter(new FileWriter(
                    new File(dir, "crash-" + System.currentTimeMillis() + ".log")))) {
                out.println("thread: " + thread.getName());
                ex.printStackTrace(out);
            }
        } catch (Exception e) {
            Log.e("CrashHandler", "cannot write crash log", e);
        }
        // Null when no handler was installed before init; then only the log is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
