/*
 * Holds one static helper that ends the current call through reflection. Every failure is caught
 * and only printed, so callers get no signal of whether the call ended.
 */
package com.fenvilix.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class TelephonyUtils {

    // Ends the current call through the hidden ITelephony interface via reflection
    public static void hangUp(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class c = null;
        try
        {
            c = tm.getClass();
            Method m = c.getDeclaredMethod("getITelephony");
            // The looked-up methods are not public, so setAccessible is required before invoking
            // them.
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm);

            // The second lookup uses the runtime class of the returned service object.
            c = telephonyService.getClass();
            m = c.getDeclaredMethod("endCall");
            m.setAccessible(true);
            m.invoke(telephonyService);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
