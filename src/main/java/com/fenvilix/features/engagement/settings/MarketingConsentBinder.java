package com.fenvilix.features.engagement.settings;

import android.content.Context;
import android.preference.Preference;

import com.fenvilix.R;
import com.fenvilix.common.settings.binders.LocalBinder;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit.client.Response;

/**
 * Saves the marketing-consent preference on the server before saving it locally. The new value is
 * sent to the device web service on a single-thread executor, and the calling thread blocks on the
 * future until the request ends. Only a 200 response lets the LocalBinder save run, and each
 * outcome broadcasts a failure or success status.
 */
public class MarketingConsentBinder extends LocalBinder {

    /**
     * Written by the worker task and read after future.get(), then reused for the local save
     * result.
     */
    Boolean saveSucceeded;

    @Override
    public boolean onPreferenceChange(final SettingItem settingItem, final Preference preference, final Object value) {

        // Reset on every change so a previous success cannot carry over.
        saveSucceeded = false;
        Future<?> future = Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Context context = preference.getContext();
                DeviceDTO _dto = new DeviceDTO();
                _dto.setMarketingConsent((Boolean) value);
                _dto.setMessageProtocolVersion(Hub.getSettings(context).getMessageProtocolVersion());

                Response response = new UpdateDeviceService(context).put(Hub.getSettings(context).getTagCode(), _dto);
                saveSucceeded = response.getStatus() == 200;
            }
        });

        try {
            // Any exception from the task, including a failed request, is printed and leaves the
            // flag false, which the check below treats as failure.
            future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If we didn't update the web service, then don't update locally either.
        if (!saveSucceeded) {
            broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__remote_preferences_failed_save_crouton));
            // Returning false rejects the preference change, so the local value stays as it was.
            return false;
        }

        saveSucceeded = super.onPreferenceChange(settingItem, preference, value);
        if (saveSucceeded) {
            broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__preferences_success_save_crouton));
        }

        return saveSucceeded;
    }

}
