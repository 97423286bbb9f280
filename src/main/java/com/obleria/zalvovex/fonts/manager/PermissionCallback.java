package com.obleria.zalvovex.fonts.manager;

public interface PermissionCallback {
    /**
     * PermissionManager passes 1 when all are granted, otherwise 0. The arrays are null when it
     * has no context.
     */
    void onPermissionResult(int result, String permission[], int[] code);
}
