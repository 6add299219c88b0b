package com.fenvilix.healthchecker.analytics;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

/**
 * Sends an event to the analytics tracker and also queues it for upload to the metrics server
 * through AnalyticsUploadService.
 */
public class AnalyticsReporter {

    private static final int JOB_ID = 91241;

    public static void reportEvent(Context context, HealthAnalyticsEvent event) {
        AnalyticsSender.sendEvent(context, event);

        // The service reads the event name from the "Event" extra.
        Intent intent = new Intent(context, AnalyticsUploadService.class);
        intent.putExtra("Event", event.toString());
        JobIntentService.enqueueWork(context.getApplicationContext(), AnalyticsUploadService.class, JOB_ID, intent);
    }
}
