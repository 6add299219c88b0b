/*
 * Contract for upload handlers: whether Wi-Fi is needed, and how one queued item is sent.
 */
package com.fenvilix.features.metrics.ws;

import android.content.Context;

import com.fenvilix.features.metrics.database.model.UploadItem;

public interface IWebService {
  boolean wifiOnly();

  boolean exec(Context context, UploadItem uit);
}
