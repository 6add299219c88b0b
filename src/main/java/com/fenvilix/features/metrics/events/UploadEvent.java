/*
 * Handles upload events by turning each IData payload into a one-time WorkManager job for
 * UploadWorker. The payload is serialized to JSON with Gson and passed to the worker together with
 * the name of its service class. The job runs only while a network is connected. Failed attempts
 * back off exponentially, starting at 20 seconds. Because the service class name is also the
 * unique work name, each service has at most one pending upload.
 */
package com.fenvilix.features.metrics.events;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.metrics.upload.UploadWorker;

import java.util.concurrent.TimeUnit;

/**
 * Used to schedule an outgoing web service call
 */
public class UploadEvent implements IUploadEvent {

    @Override
    public void onEvent(Context context, IData uploadData) {
        Gson gson = new Gson();

        // Gson serializes the payload's runtime class, so the subclass fields are written under
        // their SerializedName names, for example EngagementEvent's Type, Timestamp and
        // EngagementId.
        scheduleUpload(uploadData.getWebService(), gson.toJson(uploadData));
    }

    private void scheduleUpload(String wsClazz, String jsonDto) {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        // The worker receives the service class name under "clazz" and the JSON payload under
        // "uploadDto".
        Data inputData = new Data.Builder().putString("clazz", wsClazz).putString("uploadDto", jsonDto).build();

        OneTimeWorkRequest uploadWorker = new OneTimeWorkRequest.Builder(UploadWorker.class)
                .setInputData(inputData)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 20, TimeUnit.SECONDS)
                .addTag("InhanceUploadEvent")
                .setConstraints(constraints)
                .build();

        WorkManager instance = WorkManager.getInstance();

       // REPLACE drops any pending work of the same name in favour of this payload; uploads for
       // other services stay queued.
       instance.enqueueUniqueWork(wsClazz, ExistingWorkPolicy.REPLACE, uploadWorker);
    }
}
