/*
 * Fetches the device's URL password on the IntentService worker thread and stores it in shared
 * preferences. A network call happens only while no password is stored yet. The request uses the
 * stored tag code, and an empty reply is not saved. A Retrofit error is logged and swallowed, so
 * nothing is stored and a later run tries again.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.v5.ReadDeviceService;

import retrofit.RetrofitError;

/**
 * An {@link IntentService} subclass that fetches the device's URL password
 * on a separate handler thread and stores it when none is saved yet.
 */
public class UrlPasswordIntentService extends IntentService {

    public UrlPasswordIntentService() {
        super("UrlPasswordIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences settings = getApplicationContext().getSharedPreferences("SuperheroPrefsFile", 0);
        SharedPreferences.Editor editor = settings.edit();
        // A missing key reads as empty, which takes the fetch branch.
        String urlPassword = settings.getString("urlPassword", "");

        if (TextUtils.isEmpty(urlPassword)) {

            try {

                urlPassword = new ReadDeviceService(getApplicationContext())
                        .get(Hub.getSettings(getApplicationContext()).getTagCode()).getUrlPassword();

                if (!TextUtils.isEmpty(urlPassword)) {
                    // commit() writes synchronously, which suits this worker thread.
                    editor.putString("urlPassword", urlPassword).commit();
                }

            } catch (RetrofitError e) {
                // The error ends this run without saving anything.
                Log.e("ReadDevice", e.toString());
            }
        }
    }
}
