package com.obleria.zalvovex.fonts.manager;

/**
 * Receives an integer status whose meaning is defined by the caller.
 */
public interface OnStatusListener {

	public void onStatus(int status);
}
