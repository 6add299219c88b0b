/*
 * Background job that sends an IMEI taken from the work Intent to a device-update web service,
 * keyed by the hub's tag code. Work arrives through enqueueUpload, and onHandleWork retries the
 * PUT up to eight times with doubling sleeps, stopping early on a 200 response, a 4xx HTTP error
 * or an interruption.
 */
package com.fenvilix.healthchecker.device;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ImeiUploadService extends JobIntentService {

    public static void enqueueUpload(Context context, Intent work) {
        // 98421 is the job ID; JobIntentService expects every enqueue for this service to use the
        // same ID.
        enqueueWork(context, ImeiUploadService.class, 98421, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String imei = intent.getStringExtra("imei");
        // A missing or empty extra skips the upload and only logs.
        if (!TextUtils.isEmpty(imei)) {
            UpdateDeviceService updateDeviceService = new UpdateDeviceService(getApplicationContext());
            String deviceTagCode = Hub.getSettings(getApplicationContext()).getTagCode();
            DeviceDTO deviceDTO = new DeviceDTO();
            deviceDTO.setIMEI(imei);

            int retries = 0;
            // Sleeps run 1, 2, 4 up to 128 seconds, so eight failed attempts wait 255 seconds in
            // total before the job ends without success.
            long delay = 1000L;

            // Retry with exponential backoff; client errors abort immediately
            while (retries < 8) {
                try {
                    Response response = updateDeviceService.put(deviceTagCode, deviceDTO);

                    // Any other status falls through to another attempt.
                    if (response.getStatus() == 200) {
                        return;
                    }

                } catch (RetrofitError error) {
                    Log.e("InhanceIMEIUpload", error.toString());

                    // A 4xx response is treated as permanent and ends the job; network, conversion
                    // and 5xx failures fall through to another attempt.
                    if (error.getKind() == RetrofitError.Kind.HTTP && (error.getResponse().getStatus() >= 400 && error.getResponse().getStatus() < 500)) {
                        return;
                    }
                }

                retries++;

                try {
                    Thread.sleep(delay);
                    delay *= 2L;
                } catch (InterruptedException ex) {
                    Log.e("InhanceIMEIUpload", ex.toString());
                    // An interrupt abandons the remaining attempts.
                    return;
                }
            }
        } else {
            Log.e("InhanceIMEIUpload", "IMEI field empty, aborting upload");
        }
    }
}
