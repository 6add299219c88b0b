/*
 * Sends every queued upload item in one pass on a background intent thread. It loads the queue
 * from UploadDao, creates each item's web service from the class name stored on the item, and
 * skips Wi-Fi-only services when the active network is not Wi-Fi. Each service it runs is executed
 * and then passed to updateRunAfter. An exception stops only the current item, and the loop goes
 * on.
 */
package com.fenvilix.features.metrics.upload;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.IWebService;

import java.util.List;

@Deprecated
public class UploadService extends IntentService {

  public UploadService() {
    super("Upload Service");
  }

  @Override
  protected void onHandleIntent(Intent arg0) {
    UploadDao metricsDao = new UploadDao(getApplicationContext());

    // A null queue ends the pass. The 0 argument is handed to UploadDao unchanged.
    List<UploadItem> uploadQueue = metricsDao.getItems(0);
    if (uploadQueue == null) return;
    for (UploadItem uit : uploadQueue) {
      try {
        // Class.forName plus newInstance need a public no-argument constructor on the stored
        // class. A bad class name lands in the catch and skips only this item.
        IWebService uiws = (IWebService) Class.forName(uit.clazz).newInstance();
        if (uiws.wifiOnly() && !isWifiConnected()) {
          Log.d("UploadService", "Skipping: " + uit.clazz);
          continue;
        }
        Log.d("UploadService", "Sending: " + uit.clazz);
        uiws.exec(getApplicationContext(), uit);
        new UploadDao(getApplicationContext()).updateRunAfter(uit);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Checks only the active network, so Wi-Fi that is connected but not active reads as false.
   */
  boolean isWifiConnected() {
    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = connManager.getActiveNetworkInfo();
    return wifi != null && wifi.getType() == ConnectivityManager.TYPE_WIFI;
  }
}
