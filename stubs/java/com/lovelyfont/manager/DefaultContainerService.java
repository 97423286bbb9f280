/*
 * Stand-in for the device's font-container app (com.lovelyfont.defcontainer), a system app that is
 * not part of this code. It does what it is asked under the folder it is given instead of the
 * device's system folders: copies go to <root>/<dest>, a used font to <root>/font/, a used emoji
 * font to <root>/emoji/, and each font command is appended to <root>/commands.log.
 * Runs and tests register its binder as that app's service.
 */
package com.lovelyfont.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

public class DefaultContainerService extends Service {
    private final File root;

    private final IMediaContainerService.Stub binder = new IMediaContainerService.Stub() {
        @Override
        public int copyZalvoVexFile(long id, String srcPath, String destPath) {
            return copy(srcPath, new File(root, destPath));
        }

        @Override
        public int useFont(String path) {
            return copy(path, new File(new File(root, "font"), new File(path).getName()));
        }

        @Override
        public int useFontEmoji(String path) {
            return copy(path, new File(new File(root, "emoji"), new File(path).getName()));
        }

        @Override
        public int handleFontCommand(long id, String command) {
            return record(id + " " + command);
        }

        @Override
        public int handleFontCommandDest(long id, String command, String destPath) {
            return record(id + " " + command + " " + destPath);
        }

        @Override
        public int handleFontCommandSrcDest(long id, String command, String srcPath, String destPath) {
            return record(id + " " + command + " " + srcPath + " " + destPath);
        }
    };

    public DefaultContainerService(File root) {
        this.root = root;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static int copy(String srcPath, File dest) {
        if (srcPath == null || !new File(srcPath).isFile()) {
            return -1;
        }
        dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private int record(String line) {
        root.mkdirs();
        try (Writer out = new FileWriter(new File(root, "commands.log"), true)) {
            out.write(line + "\n");
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
