/*
 * Returns the account server base address fixed in the code; nothing changes it at run time.
 */
package com.velsatec.keyisdk.utils;

/**
 * Settings of the account SDK.
 */
public class Configuration {
	/** Base address of the account server, with no trailing "/". */
	private static final String SERVER_ADDRESS = "http://account.example";

	public static String getServerAddress() {
		return SERVER_ADDRESS;
	}
}
