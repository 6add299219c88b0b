/*
 * Persists HMAC keys, secrets and a user expiry for device, user and customer credentials in one
 * SharedPreferences file. The values survive process restarts and are shared by every KeysAdapter
 * instance.
 */
package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import android.content.Context;
import android.content.SharedPreferences;

public class KeysAdapter {
    public static final String KEYS_PREFS_NAME = "HmacKeyPrefs";
    Context appContext;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public KeysAdapter(Context context) {
        this.appContext = context.getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE; every instance that opens HmacKeyPrefs sees the same
        // stored values.
        prefs = context.getSharedPreferences(KEYS_PREFS_NAME, 0);
        // One editor serves all setters; each put is followed by commit(), which writes
        // synchronously before the setter returns.
        editor = prefs.edit();
    }

    public String getDeviceKey() {
        // A missing string entry reads as "", never null, so callers test for presence with
        // TextUtils.isEmpty.
        return prefs.getString("deviceKey", "");
    }

    public void setDeviceKey(String deviceKey) {
        editor.putString("deviceKey", deviceKey).commit();
    }

    public String getDeviceSecret() {
        return prefs.getString("deviceSecret", "");
    }

    public void setDeviceSecret(String deviceSecret) {
        editor.putString("deviceSecret", deviceSecret).commit();
    }

    public String getUserKey() {
        return prefs.getString("userKey", "");
    }

    public void setUserKey(String userkey) {
        editor.putString("userKey", userkey).commit();
    }

    public String getUserSecret() {
        return prefs.getString("userSecret", "");
    }

    public void setUserSecret(String userSecret) {
        editor.putString("userSecret", userSecret).commit();
    }

    public void setUserExpiry(long expiryUtc) {
        editor.putLong("userExpiry", expiryUtc).commit();
    }

    public long getUserExpiry() {
        // A missing expiry reads as 0, which UserKeys treats as no expiry.
        return prefs.getLong("userExpiry", 0);
    }

    public String getCustomerKey() {
        return prefs.getString("customerKey", "");
    }

    public void setCustomerKey(String customerKey) {
        editor.putString("customerKey", customerKey).commit();
    }

    public String getCustomerSecret() {
        return prefs.getString("customerSecret", "");
    }

    public void setCustomerSecret(String customerSecret) {
        editor.putString("customerSecret", customerSecret).commit();
    }
}
