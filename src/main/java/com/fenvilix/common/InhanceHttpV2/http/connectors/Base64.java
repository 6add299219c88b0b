/*
 * Base64-encodes a string. It takes the UTF-8 bytes, or the platform default charset's bytes if
 * that fails, passes them to encodeBase64 of the common Http Base64 class, and reads the result
 * back as UTF-8 text.
 */
package com.fenvilix.common.InhanceHttpV2.http.connectors;

import java.io.UnsupportedEncodingException;

public class Base64
{

    private final String alphabet;

    public Base64()
    {
        alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    }

    public String encode(String input)
    {
        byte[] bytes;
        try
        {
            bytes = input.getBytes("UTF-8");
        }
        catch (Exception e)
        {
            bytes = input.getBytes();
        }

        bytes = com.fenvilix.common.Http.Base64.encodeBase64(bytes);
        String value = null;
        try
        {
            // If UTF-8 decoding is unsupported, value stays null and null is returned.
            value = new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return (value);
    }

}
