package com.lorreto.queryfontservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorreto.FontCacheManager;

import java.util.List;

public class LorretoQueryfontService extends Service {

    /**
     * Remote calls run on a binder thread, not the main thread. Each entry has the form
     * "name,file_name".
     */
    public ILorretoQueryfontService.Stub binder = new ILorretoQueryfontService.Stub() {

        @Override
        public List<String> queryFont(String query) {
            return FontCacheManager.searchFontNames(getContentResolver(), query);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        FontCacheManager.log("onCreate called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FontCacheManager.log("onDestory() called");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        FontCacheManager.log("onUnbind() called");
        // Returning true makes the system call onRebind when a client binds again after every
        // client has unbound.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        FontCacheManager.log("onBind() called");
        return binder;
    }
}
