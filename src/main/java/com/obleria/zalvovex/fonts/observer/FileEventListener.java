/*
 * Callback for a file system event code and the path it concerns.
 */
package com.obleria.zalvovex.fonts.observer;

public interface FileEventListener {
    void onEvent(int event, String path);
}
