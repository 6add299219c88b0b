/*
 * Extracts a six-digit code from an SMS body. The first space-separated token holding six
 * consecutive digits supplies its first six, for example "Code: 1234567" gives "123456". With no
 * such token, or for null or empty text, "" is returned.
 */
package com.fenvilix.phonevalidation;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsHelper {

    public String findCodeinSms(String message)
    {
        if(TextUtils.isEmpty(message))
            return "";

        Pattern p = Pattern.compile("[0-9]{6}");
        String[] parts = message.split(" ");

        for(String part : parts)
        {
            Matcher m = p.matcher(part);

            if(m.find())
            {
                part = part.substring(m.start(),m.end());
                return part;
            }
        }

        return "";
    }
}
