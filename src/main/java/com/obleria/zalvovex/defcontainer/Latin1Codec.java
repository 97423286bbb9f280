/*
 * Converts between strings and byte arrays with ISO-8859-1, where chars 0 to 255 map one-to-one to
 * bytes, so binary data from the native library can travel as a String. Both methods return null
 * for null input.
 */
package com.obleria.zalvovex.defcontainer;

import java.io.UnsupportedEncodingException;

public class Latin1Codec {
	public Latin1Codec() {
	}

	public static byte[] toBytes(String value) {
		byte[] bytes = null;

		if(value != null) {
			try {
				// Characters above 255 have no Latin-1 byte and are replaced, so only strings
				// built by toLatin1String round-trip exactly.
				bytes = value.getBytes("ISO-8859-1");
			}
			catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return bytes;
	}

	public static String toLatin1String(byte[] bytes) {
		String value = null;
		if(bytes != null) {
			try {
				value = new String(bytes, "ISO-8859-1");
			}
			catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return value;
	}
}
