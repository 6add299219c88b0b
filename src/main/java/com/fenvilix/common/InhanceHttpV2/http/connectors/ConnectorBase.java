/*
 * Shared base for HMAC connectors. It holds the base URL, service path and service name that
 * subclasses turn into request URLs, and it builds the encoded signature value.
 * getEncodedSignature hashes the signing type with the client key through Hmac, puts the client id
 * and a colon in front, and Base64-encodes the whole string. appendSlash and stripSlash normalise
 * path pieces so subclasses can join them without doubled slashes.
 */
package com.fenvilix.common.InhanceHttpV2.http.connectors;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public abstract class ConnectorBase implements IHmacConnector {

    private Base64 encoder;
    private Hmac hmacSigner;
    protected String baseUrl;
    protected String servicePath;
    protected String serviceName;

    public ConnectorBase(String baseUrl, String servicePath, String serviceName) {
        encoder = new Base64();
        hmacSigner = new Hmac();
        this.baseUrl = baseUrl;
        this.servicePath = servicePath;
        // setServiceName is public, so the service can be changed after construction.
        setServiceName(serviceName);
    }

    protected String getHmac(String payload, String keyString) throws NoSuchAlgorithmException, InvalidKeyException
    {
        return hmacSigner.getHmacMD5(keyString, payload);
    }

    protected String encodeToBase64(String toEncode) {
        return  encoder.encode(toEncode);
    }

    public String getEncodedSignature(String signingType, String clientId, String clientKey) {
        try {
            // Example: client id abc and an HMAC hex of 9f01 give the string abc:9f01, which is
            // then Base64-encoded.
            return encodeToBase64(clientId + ":" + getHmac(signingType, clientKey));
        } catch (Exception e) {
            // Any exception from hashing or encoding gives null instead of being rethrown.
            return null;
        }
    }

    public void setServiceName(String newService) {
        serviceName = newService;
    }

    /**
     * Drops one leading slash and makes sure there is exactly one trailing slash: /api gives api/,
     * and api/ stays api/. A null or empty input gives an empty string.
     */
    protected String appendSlash(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.substring(0, 1).equals("/")) {
            text = text.substring(1, text.length());
        }
        if (text.substring(text.length() - 1).equals("/")) {
            return text;
        }
        return text + "/";
    }

    /**
     * Drops one leading and one trailing slash: /svc/ gives svc. A null or empty input gives an
     * empty string.
     */
    protected String stripSlash(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.substring(0, 1).equals("/")) {
            text = text.substring(1, text.length());
        }
        if (text.substring(text.length() - 1).equals("/")) {
            return text.substring(0, text.length() - 1);
        }
        return text;
    }

}
