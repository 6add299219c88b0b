package com.fenvilix.common.Http;

/**
 * Standard Base64 (RFC 4648 alphabet with padding) on one line, without line breaks, as the HMAC
 * Authorization headers need.
 */
public class Base64 {

	public static byte[] encodeBase64(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
	}
}
