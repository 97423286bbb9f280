package com.obleria.zalvovex.fonts.plugin.server;

/**
 * Plugin state shared by the check job and the plugin server.
 */
public class PluginManager {
    /** While true, plugin upgrades wait (loaded from the pause_flag pref by the check job). */
    public static boolean paused = false;
}
