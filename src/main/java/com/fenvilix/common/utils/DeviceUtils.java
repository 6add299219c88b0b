/*
 * Gathers device and network facts as strings through static helpers that read TelephonyManager,
 * WifiManager, Build and the system settings. Helpers branch on the API level where the platform
 * call changed, as the IMEI, MEID and serial lookups do at Android O. Most return null when a
 * service is missing or a permission is refused, while getMcc and getNetworkOperator return an
 * empty string when no value is found. getDeviceName joins manufacturer and model and capitalizes
 * the result through _capitalize.
 */
package com.fenvilix.common.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class DeviceUtils
{

    /**
     * Returns the phones network operator (currently connected)
     */
    public static String getNetworkOperator(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getNetworkOperatorName();
        // Falls back to the SIM operator name only when the network operator name is null.
        if (operatorName == null)
        {
            operatorName = telephonyManager.getSimOperatorName();
        }
        if (operatorName == null)
        {
            return "";
        }
        // Escaped through CharEncoding, so an "&" in the operator name comes back as "&amp;".
        return CharEncoding.replaceEscapeChars(operatorName);
    }

    public static String getDeviceMacAddress(Context context)
    {
        try
        {
            // Any exception raised here, including one from a null service, results in null.
            WifiManager wifiManager = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            String macAddress = wInfo.getMacAddress();
            return macAddress;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Deprecated, use getDeviceIMEI or getDeviceMEID instead
     */
    @Deprecated
    public static String getDeviceId(Context context)
    {
        try
        {
            TelephonyManager myTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = myTelephonyManager.getDeviceId();
            return deviceId;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns the IMEI (International Mobile Equipment Identity: factory serial assigned to GSM phones)
     *
     * @return imei, or null
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceIMEI(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
        {
            return null;
        }

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // On Android O and later, getImei is used, and the value is kept only when it is
                // exactly 15 characters long; anything else falls through to null.
                String imei = telephonyManager.getImei();
                if (!TextUtils.isEmpty(imei) && (imei.length() == 15))
                {
                    return imei;
                }
            }
            else
            {
                // Before Android O, getDeviceId gives the IMEI on GSM phones and the MEID on CDMA
                // phones, so CDMA is skipped here and left to getDeviceMEID.
                if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
                {
                    String deviceId = telephonyManager.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId) && (deviceId.length() == 15))
                    {
                        return deviceId;
                    }
                }
            }
        }
        catch (SecurityException exception)
        {
            // A SecurityException comes from a missing phone-state permission; it is logged and
            // the method returns null.
            Log.e("DeviceUtils", exception.toString());
        }

        return null;
    }

    /**
     * Returns the MEID (Mobile Equipment Identifier: 64-bit identifier used by EV-DO devices - also used by CDMA)
     *
     * @return MEID, or null
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceMEID(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
        {
            return null;
        }

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Returned as is, with no length check, so this can be null.
                return telephonyManager.getMeid();
            }
            else
            {
                // Before Android O, the MEID is read through getDeviceId, and only on CDMA phones.
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
                {
                    return telephonyManager.getDeviceId();
                }
            }
        }
        catch (SecurityException exception)
        {
            Log.e("DeviceUtils", exception.toString());
        }

        return null;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceSerial()
    {
        try
        {
            String serial;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Build.getSerial throws a SecurityException without the phone-state permission;
                // the catch below turns that into null.
                serial = Build.getSerial();
            }
            else
            {
                serial = Build.SERIAL;
            }

            return serial;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getDeviceManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel()
    {
        return Build.MODEL;
    }

    public static String getDeviceName()
    {
        String manufacturer = getDeviceManufacturer();
        String model = getDeviceModel();
        // The check is case-sensitive. For example, manufacturer "Google" and model "Pixel 5"
        // become "Google Pixel 5", while a model already starting with the manufacturer is kept
        // unchanged.
        if (!model.startsWith(manufacturer))
        {
            model = manufacturer + " " + model;
        }
        return _capitalize(model);
    }

    /**
     * Get the current device time zone
     */
    public static TimeZone getDeviceTimeZone(Context context)
    {
        TimeZone timezone;
        try
        {
            Configuration config = new Configuration();
            ContentResolver contentResolver = context.getContentResolver();
            Settings.System.getConfiguration(contentResolver, config);
            // Calendar.getInstance(Locale) takes the default time zone, so the settings locale
            // only sets the calendar's locale. The catch falls back to that same default.
            Calendar cal = Calendar.getInstance(config.locale);
            timezone = cal.getTimeZone();
        }
        catch (Exception e)
        {
            timezone = TimeZone.getDefault();
        }

        return timezone;
    }

    /**
     * Get the MCC from the NETWORK OPERATOR
     * @return The mcc with no empty/null value (return empty String "")
     */
    public static String getMcc(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm == null)
        {
            return "";
        }
        String networkOperator = tm.getNetworkOperator();

        // Requiring more than two characters keeps substring(0,3) in range. The first three digits
        // of the operator code are the MCC, for example "310260" gives "310". A shorter or null
        // value gives "".
        if ((networkOperator != null) && (networkOperator.length() > 2))
        {
            return networkOperator.substring(0,3);
        }
        else
        {
            return "";
        }
    }

    /**
     * Get the current phone type
     */
    public static String  getPhoneType(Context context)
    {
        String phoneType;
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager maps to -1, which falls to the default "NONE", as PHONE_TYPE_NONE does.
        switch ((tel == null) ? -1 : tel.getPhoneType())
        {
            case TelephonyManager.PHONE_TYPE_GSM:
                phoneType = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                phoneType = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                phoneType = "SIP";
                break;
            default:
                phoneType = "NONE";
        }
        return phoneType;
    }

    /**
     * Get the current phone OS
     */
    public static String getOs()
    {
        return ("Android " + Build.VERSION.RELEASE);
    }

    private static String _capitalize(String model)
    {
        // Upper-cases only the first character; an empty or single-character string is returned
        // unchanged.
        if (model.length() > 1)
        {
            return model.substring(0, 1).toUpperCase() + model.substring(1);
        }
        else
        {
            return model;
        }
    }

}
