/*
 * Background job that records one snapshot of running services. It stores their count and the sum
 * of the total PSS memory of each entry's pid, stamped with the time the job started. The snapshot
 * is inserted through ProcessDao.
 */
package com.fenvilix.healthchecker.collection.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.support.v4.app.JobIntentService;

import com.fenvilix.healthchecker.database.dao.ProcessDao;
import com.fenvilix.healthchecker.database.model.ProcessReading;

import java.util.Date;
import java.util.List;

public class ProcessInfoService extends JobIntentService {


    @Override
    protected void onHandleWork(Intent intent) {
        ProcessReading processReading = new ProcessReading();

        processReading.timeStamp = new Date();
        ActivityManager activityManager = (ActivityManager)
                getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return;
        // A null manager or list returns early, so nothing is inserted; an empty list inserts a
        // count of 0 with memory left null.
        List<ActivityManager.RunningServiceInfo> processList = activityManager.getRunningServices(10000);
        if (processList == null)
            return;
        processReading.processCount = processList.size();
        for (ActivityManager.RunningServiceInfo processInfo : processList) {

            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{processInfo.pid});


            // The first entry initialises memory from null and later entries add to it. For
            // example, entries with PSS 1200 and 800 kB store 2000.
            if (processReading.memory == null) {
                if (memoryInfo == null) {
                    processReading.memory = 0L;
                } else {
                    processReading.memory = (long) memoryInfo[0].getTotalPss();
                }
            } else {
                if (memoryInfo == null) {
                    processReading.memory += 0;
                } else {
                    processReading.memory += memoryInfo[0].getTotalPss();
                }
            }
        }

        ProcessDao dao = new ProcessDao(getApplicationContext());
        dao.insert(processReading);
    }
}
