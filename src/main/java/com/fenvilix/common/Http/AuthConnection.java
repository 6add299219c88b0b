package com.fenvilix.common.Http;

import com.fenvilix.framework.webservices.retrofit.hmac.keys.IHmac;

import java.io.IOException;

/**
 * The two HMAC keys HttpUtils signs with, taken from one of the IHmac key sources (GlobalKeys,
 * CustomerKeys, DeviceKeys, UserKeys): key 0 is the public key sent in the Authorization header,
 * key 1 the secret that signs the request.
 */
public class AuthConnection {

	private final IHmac keys;

	public AuthConnection(IHmac keys) {
		this.keys = keys;
	}

	/**
	 * @param index 0 for the key, 1 for the secret
	 * @throws IOException if the key source cannot supply its keys
	 */
	public String getKey(int index) throws IOException {
		if (index == 0) {
			return keys.getKey();
		}
		if (index == 1) {
			return keys.getSecret();
		}
		throw new IllegalArgumentException("No key at index " + index);
	}
}
