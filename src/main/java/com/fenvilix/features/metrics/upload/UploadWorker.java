/*
 * Runs one upload as a WorkManager job. The item's handler class name and JSON payload travel in
 * the input Data under CLAZZ_KEY and DTO_KEY. The worker rebuilds a bare UploadItem from them and
 * instantiates the handler by reflection. The handler's boolean result decides between success and
 * retry, and any exception gives a final failure.
 */
package com.fenvilix.features.metrics.upload;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.IWebService;

public class UploadWorker extends Worker {

  public static final String DTO_KEY = "uploadDto";
  public static final String CLAZZ_KEY = "clazz";

  public UploadWorker(Context context, WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @Override
  public ListenableWorker.Result doWork() {
    // The attempt count starts at 0, so at most eight runs happen (attempts 0 to 7) before the job
    // gives up.
    if (getRunAttemptCount() >= 8) {
      return Result.failure();
    }

    Data inputData = getInputData();
    // Only clazz and data are filled in, so id and retries keep their defaults.
    UploadItem uit = new UploadItem();
    uit.clazz = inputData.getString(CLAZZ_KEY);
    uit.data = inputData.getString(DTO_KEY);

    try {
      IWebService uiws = (IWebService) Class.forName(uit.clazz).newInstance();

      Log.d("InhanceUploadWorker", "Sending: " + uit.clazz);

      // if false returned, retry
      boolean result = uiws.exec(getApplicationContext(), uit);
      Log.d("InhanceUploadWorker", uit.clazz + " sent = " + result);

      if (!result) {
        return Result.retry();
      }

      return Result.success();
    } catch (Exception e) {
      Log.e("InhanceUploadWorker", e.toString());
    }

    // Reached only when an exception was thrown, for example an unknown class or a crash inside
    // exec. Failure is final and is not retried.
    return Result.failure();
  }
}
