package com.fenvilix.common.ping;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.PingResponseDTO;
import com.fenvilix.framework.webservices.core.v5.CustomerSettingsService;
import com.fenvilix.framework.webservices.core.v5.DevicePingService;
import com.fenvilix.framework.webservices.core.v5.GetDeviceSettingsService;

import retrofit.RetrofitError;

/**
 * The daily ping: asks the server when the device's data last changed and re-fetches what is
 * newer than the local copy. The device settings (config) and the customer settings are
 * re-fetched; the other ping timestamps have no fetch here.
 */
public class PingIntentService extends JobIntentService {
    private static final String logTag = "PingIntentService";

    /**
     * Job id of this service; LocationPrefService uses 4200.
     */
    static final int JOB_ID = 4201;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, PingIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Context context = getApplicationContext();
        ISettings settings = Hub.getSettings(context);

        String tagCode = settings.getTagCode();
        if (TextUtils.isEmpty(tagCode)) {
            return;
        }

        PingResponseDTO ping;
        try {
            ping = new DevicePingService(context).get(tagCode);
        } catch (RetrofitError e) {
            Log.e(logTag, "Ping failed: " + e.getMessage());
            return;
        }
        if (ping == null) {
            return;
        }

        // Server timestamps are compared with the local times of the last fetch, both taken as
        // epoch milliseconds.
        PingTimeStamps timeStamps = new PingTimeStamps(context);

        if (ping.getSettingsTimestamp() > timeStamps.getSettingsTimestamp()) {
            refreshConfig(context, tagCode);
        }

        if (ping.getCustomerConfigTimestamp() > timeStamps.getCustomerConfigTimestamp()) {
            refreshCustomerSettings(context, settings, timeStamps);
        }
    }

    /**
     * Same fetch as GetConfigTask; ConfigParser stores the new settings timestamp.
     */
    private void refreshConfig(Context context, String tagCode) {
        try {
            new ConfigParser(context).parse(new GetDeviceSettingsService(context).get(tagCode));
        } catch (RetrofitError e) {
            Log.e(logTag, "Config fetch failed: " + e.getMessage());
        }
    }

    /**
     * Stores the server and ping values of the customer settings, as the registration flow does
     * when it first fetches them.
     */
    private void refreshCustomerSettings(Context context, ISettings settings, PingTimeStamps timeStamps) {
        CustomerSettingsDTO customerSettings;
        try {
            customerSettings = new CustomerSettingsService(context).get(settings.getBrandId(), settings.getDeviceType());
        } catch (RetrofitError e) {
            Log.e(logTag, "Customer settings fetch failed: " + e.getMessage());
            return;
        }
        if (customerSettings == null) {
            return;
        }

        settings.setServerUrl(customerSettings.getServerUrl())
                .setActivationNumber(customerSettings.getServerSmsNo())
                .setCallCentreNo(customerSettings.getCallCentreNo())
                .setPingInterval(customerSettings.getPingInterval())
                .setPingUrl(customerSettings.getPingUrl())
                .setDiagnosticsUrl(customerSettings.getDiagnosticsUrl());

        timeStamps.setCustomerConfigTimestamp(System.currentTimeMillis());
    }
}
