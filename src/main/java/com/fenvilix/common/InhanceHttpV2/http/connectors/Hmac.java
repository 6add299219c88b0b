/*
 * Computes a keyed hash of a payload and returns it as lowercase hex. getHmacMD5 signs with the
 * HmacSHA1 algorithm held in the algorithm field, using the key's and the payload's bytes in the
 * platform default charset. byteArrayToHex turns the digest into two hex characters per byte.
 */
package com.fenvilix.common.InhanceHttpV2.http.connectors;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hmac
{
    private final String algorithm;

    public Hmac()
    {
        algorithm = "HmacSHA1";
    }

    public String getHmacMD5(String key, String payload) throws NoSuchAlgorithmException, InvalidKeyException
    {
        // A null or empty key skips hashing and returns an empty string instead of a digest.
        if (key != null && key.length() > 0)
        {
            byte[] raw = key.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(raw, 0, raw.length, algorithm);
            Mac mac = Mac.getInstance(algorithm);
            mac.init(signingKey);

            return byteArrayToHex(mac.doFinal(payload.getBytes()));
        }
        else
        {
            return "";
        }
    }

    protected String byteArrayToHex(byte[] array)
    {
        String hexCodes = "0123456789abcdef";
        StringBuffer buf = new StringBuffer(array.length * 2);
        int bits;
        for (int i = 0; i < array.length; i++)
        {
            // Masking with 0xff makes the byte unsigned before the division. Example: byte 0xAB
            // (-85) gives 171/16 = 10, which is 'a', and 0xAB & 0xf = 11 gives 'b'.
            bits = (array[i] & 0xff) / 16;
            buf.append(hexCodes.charAt(bits));
            bits = array[i] & 0xf;
            buf.append(hexCodes.charAt(bits));
        }

        return (buf.toString());
    }
}
