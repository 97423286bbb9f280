package com.obleria.zalvovex.fonts.manager;

/**
 * A pending runtime-permission request of a service (the start service keeps none yet).
 */
public interface PermissionRequester {
}
