/*
 * Plain value holder for one update offer; the constructor stores its six arguments unchanged into
 * public, mutable fields that callers read or overwrite directly.
 */
package com.zalvovex.rgsdk.base;

/**
 * One update the server offers: an &lt;info&gt; element of chksdkupdate.php.
 */
public class UpdateInfo {
    public String type;
    public String flag;
    public String url;
    public int versionCode;
    public long size;
    public String md5;

    public UpdateInfo(String type, String flag, String url, int versionCode, long size, String md5) {
        this.type = type;
        this.flag = flag;
        this.url = url;
        this.versionCode = versionCode;
        this.size = size;
        this.md5 = md5;
    }
}
