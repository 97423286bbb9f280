/*
 * Local binder returned by FontsManagerService.onBind, holding the service instance that each bind
 * sets.
 */
package com.obleria.zalvovex.defcontainer;

import android.os.Binder;

public class ServiceBinder extends Binder {
	private FontsManagerService service;

	public ServiceBinder() {
	}

	public void setService(FontsManagerService service) {
		this.service = service;
	}
}
