/*
 * A bare holder whose public savePath field starts as null.
 */
package com.zalvovex.rgsdk.base;

/**
 * The main package the SDK last extracted.
 */
public class ApkInfo {
    public String savePath;
}
