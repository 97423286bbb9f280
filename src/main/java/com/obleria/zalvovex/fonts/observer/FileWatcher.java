/*
 * Watches a file or directory through FileObserver, first creating the watched path when storage
 * write permission has been granted, and hands each event to an optional FileEventListener.
 * FileObserver sends events only after startWatching is called, and it sends them on its own
 * thread, not on the caller's.
 */
package com.obleria.zalvovex.fonts.observer;

import android.Manifest;
import android.os.FileObserver;

import com.obleria.zalvovex.fonts.manager.PermissionManager;
import com.obleria.zalvovex.fonts.utils.FontUtil;
import com.obleria.zalvovex.fonts.utils.LogUtil;

import java.io.File;
import java.io.IOException;

public class FileWatcher extends FileObserver {
    private boolean isFile = false;
    private FileEventListener listener;
    private String path = "";

    public FileWatcher(String path, int mask, boolean isFile) {
        super(path, mask);
        this.path = path;
        this.isFile = isFile;
        // Without write permission, the path on disk is left as it is.
        if (PermissionManager.getInstance().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ensurePathExists();
        }
    }

    public FileWatcher(String path, boolean isFile) {
        super(path);
        this.path = path;
        this.isFile = isFile;
        if (PermissionManager.getInstance().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ensurePathExists();
        }
    }

    private void ensurePathExists() {
        File file = new File(this.path);
        if (!file.exists()) {
            try {
                String dir;
                if (this.isFile) {
                    // When isFile is true the path must contain "/", or substring throws an
                    // exception that the IOException catch does not take; for example
                    // "/sdcard/fonts/a.ttf" becomes "/sdcard/fonts", and the field keeps this
                    // parent path from here on.
                    this.path = this.path.substring(0, this.path.lastIndexOf("/"));
                    dir = this.path;
                    if (!FontUtil.fileExists(dir)) {
                        new File(dir).mkdirs();
                    }
                    // file still holds the full original path, so the file itself is created once
                    // its parent directory exists.
                    file.createNewFile();
                    return;
                }
                file.mkdirs();
                // A watched directory also gets a sibling marker file, so "/sdcard/fonts" gains
                // "/sdcard/fonts.observer".
                dir = this.path + ".observer";
                if (!FontUtil.fileExists(dir)) {
                    new File(dir).createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(FileEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path) {
        LogUtil.loveFontInfo("mFileObserver onEvent:" + event + " path: " + path);
        // Events that arrive before setListener is called are only logged.
        if (this.listener != null) {
            this.listener.onEvent(event, path);
        }
    }
}
