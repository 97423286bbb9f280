/*
 * Holds compile-time constants that BaseUtil reports as the SDK version and platform type in
 * server queries.
 */
package com.zalvovex.rgsdk.base;

public class BuildInfo {
    public static final int SDK_VERSION = 110010;
    public static final int PLATFORM_TYPE = 110;
}
