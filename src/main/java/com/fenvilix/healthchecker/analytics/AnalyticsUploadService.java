/*
 * Background job that turns an intent's "Event" extra into a timestamped MetricsDto and uploads it
 * through AnalyticsWS; intents without that extra are ignored.
 */
package com.fenvilix.healthchecker.analytics;

import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.fenvilix.healthchecker.upload.dto.MetricsDto;
import com.fenvilix.healthchecker.upload.retrofit.AnalyticsWS;

import java.util.Date;

import retrofit.RetrofitError;

public class AnalyticsUploadService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent.hasExtra("Event")) {
            String name = intent.getStringExtra("Event");

            MetricsDto metricsDto = new MetricsDto();
            metricsDto.setType(name);
            // The timestamp records when the job runs, not when the intent was enqueued.
            metricsDto.setTimeStamp(new Date());

            try {
                AnalyticsWS ws = new AnalyticsWS(getApplicationContext());
                ws.uploadEvent(metricsDto);
            } catch (RetrofitError ex) {
                Log.e("HCMetricsUpload", ex.toString());
            }
        }
    }
}
