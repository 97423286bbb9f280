package com.obleria.zalvovex.fonts.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that tracks outstanding runtime permission requests by request code. Requests need
 * setContext with an Activity.
 */
public class PermissionManager {
    private static PermissionManager instance = null;

    private List<PermissionRequest> requests = new ArrayList<>();
    private Context context = null;
    private Fragment fragment = null;

    public static PermissionManager getInstance() {
        if(instance == null) {
            instance = new PermissionManager();
        }

        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Before API 23 permissions are granted at install, so the answer is always true. Without a
     * context it is false.
     */
    public boolean checkPermission(String permission){

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }else{

            if(context == null) {
                return false;
            }else{
                if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Reports whether the app folder is usable. A missing folder returns the mkdir result, and a
     * leftover probe file returns the delete result. Otherwise a create/delete probe decides.
     */
    public boolean ensureStorageDir() {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }else{

            File appDir = new File(StoragePaths.zalvoVexDir);
            if(!appDir.exists()) {
                return appDir.mkdir();
            }

            // The probe name is appended directly, so zalvoVexDir must end with a separator.
            File tmpFile = new File(StoragePaths.zalvoVexDir + ".obbss.tmp");
            if(tmpFile.exists()) {
                return tmpFile.delete();
            }

            try{

                tmpFile.createNewFile();
                tmpFile.delete();

                return true;

            }catch(IOException e) {
                e.printStackTrace();
            }

            return false;
        }

    }

    public boolean requestPermissions(String[] permission, PermissionCallback callback){
       return requestPermissionsWithCode(1, permission, callback);
    }

    private String[] mPendingPermissions;

    /**
     * Returns true only below API 23, where the callback fires at once with result 1. Otherwise it
     * returns false and the answer arrives through onRequestPermissionsResult. Only type 1 can
     * produce result 1.
     */
    public boolean requestPermissionsWithCode(int type, String[] permission, PermissionCallback callback) {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(callback != null) {
                callback.onPermissionResult(1, permission,new int[]{0});
            }
            return true;
        }else{

            if(context == null){
                if(callback != null) {
                   callback.onPermissionResult(0, null, null);
                }
                return false;
            }else{
                // Codes start at 100 and follow the last outstanding one, e.g. the next after 100
                // and 101 is 102. With none outstanding, numbering restarts at 100.
                int requestCode = 100;
                if(requests.size() > 0) {
                    requestCode = requests.get(requests.size() - 1).requestCode + 1;
                }
                // With more than one permission, only those not yet granted are asked for; with all
                // granted, all of this request's are asked for and granted at once.
                if(permission!= null && permission.length > 1){
                    mPendingPermissions = permission;
                    List<String> missingPermissions = new ArrayList<>();
                    for(String aPermission : permission){
                        if(!checkPermission(aPermission)){
                            missingPermissions.add(aPermission);
                        }
                    }
                    if(missingPermissions != null && missingPermissions.size() > 0){
                        mPendingPermissions = new String[missingPermissions.size()];
                        for(int i = 0;i < missingPermissions.size();i ++){
                            mPendingPermissions[i] = missingPermissions.get(i);
                        }
                    }
                    ActivityCompat.requestPermissions((Activity)context, mPendingPermissions, requestCode);
                }else{
                    ActivityCompat.requestPermissions((Activity)context, permission, requestCode);
                }
                // The stored request keeps the full list as passed in.
                PermissionRequest request = new PermissionRequest(requestCode, type, permission, callback);
                requests.add(request);
            }

        }

        return false;
    }

    /**
     * Matches the result to its request and removes it. An unknown code is ignored and no callback
     * fires.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        PermissionRequest request = null;

        for(int i = 0; i < requests.size(); i ++) {
            if(requestCode == requests.get(i).requestCode) {
                request = requests.get(i);
                requests.remove(i);
            }
        }

        // Stays 0 unless the request is type 1 and nothing was denied. Empty results mean the
        // request was cancelled.
        int result = 0;

        if(request != null) {
            // 代表是申请全部权限，需要判断返回的每一个权限结果
            if(request.type == 1 && grantResults != null) {
                boolean hasDeny = false;
                for(int i = 0; i < grantResults.length; i ++) {
                    // Stops at the first denial. A false rationale after a denial means the user
                    // chose not to be asked again, which is recorded in isPermissionDeny.
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        hasDeny = true;
                        if(!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i])){
                            PrefsUtil.putBoolean(context, "isPermissionDeny", true);
                        }
                        break;
                    }
                }

                if(!hasDeny && grantResults.length > 0) {
                    result = 1;
                }
            }

            PermissionCallback callback = request.callback;
            if(callback != null) {
                callback.onPermissionResult(result, permissions, grantResults);
            }
        }
    }






    class PermissionRequest{

        String[] permissions;
        PermissionCallback callback;
        protected int requestCode;
        protected int type;
        public PermissionRequest(int requestCode, int type, String[] permissions, PermissionCallback callback) {
            this.requestCode = requestCode;
            this.type = type;
            this.permissions = permissions;
            this.callback = callback;
        }
    }

}
