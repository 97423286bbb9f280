package com.obleria.zalvovex.fonts.manager;

/**
 * The debug switch of the background polling: while on, checks run at short intervals and the
 * package watcher logs.
 */
public class AlarmScheduler {
    public static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
