/*
 * Wraps the app's private SharedPreferences file to read and write the device phone number, its
 * verified flag and an SMS-permission snackbar flag. Setters write through one shared editor with
 * commit, so each value is saved when the call returns. They also return this, so calls can be
 * chained.
 */
package com.fenvilix.phonevalidation.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PhoneValidationSettings {
    private static final String PREFS_FILE = "SuperheroPrefsFile";
    private SharedPreferences settings;

    private SharedPreferences.Editor editor;

    private static final String PREFS_SHOW_SMS_PERMISSION_SNACKBAR = "showSmsSnackbar";
    protected static final String PREFS_PHONE_IS_VERIFIED = "phoneIsVerified";
    protected static final String PREFS_PHONE_NO = "phoneNo";

    public PhoneValidationSettings(Context context){
        settings = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    public boolean isPhoneVerified() {
        // Reads false until a verification result has been stored.
        return settings.getBoolean(PREFS_PHONE_IS_VERIFIED, false);
    }

    public PhoneValidationSettings setPhoneVerified(boolean verified) {
        editor.putBoolean(PREFS_PHONE_IS_VERIFIED, verified).commit();

        return this;
    }

    public String getDevicePhoneNo() {
        // Returns an empty string when no number has been saved.
        return settings.getString(PREFS_PHONE_NO, "");
    }

    public PhoneValidationSettings setDevicePhoneNo(String phone) {
        // TextUtils.isEmpty is true for both null and "", so neither can overwrite a stored
        // number.
        if(!TextUtils.isEmpty(phone)) {
            editor.putString(PREFS_PHONE_NO, phone).commit();
        }
        return this;
    }

    public PhoneValidationSettings setShowSmsPermissionSnackbar(boolean showSmsPermissionSnackbar) {
        editor.putBoolean(PREFS_SHOW_SMS_PERMISSION_SNACKBAR, showSmsPermissionSnackbar).commit();

        return this;
    }
}
