package com.obleria.zalvovex.fonts.manager;

/**
 * A process-wide switch, true by default, shared by every reader without synchronization.
 */
public class GlobalFlags {
    public static boolean enabled = true;
}
