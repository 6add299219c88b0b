/*
 * Base class for upload handlers that carry a JSON payload. The constructor finds the payload type
 * T from the subclass's generic declaration, and getData uses Gson to parse the item's JSON string
 * into that type. wifiOnly defaults to true. The nested Callback adapts Retrofit's async callback
 * to the upload queue. On success it deletes the queue record. On failure it counts retries and
 * deletes the record at ten, or otherwise stores the new count.
 */
package com.fenvilix.features.metrics.ws;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.database.model.UploadItem;

import java.lang.reflect.ParameterizedType;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class UploadWSBase<T> implements IWebService {
  private Class<T> responseType;

  @SuppressWarnings("unchecked")
  public UploadWSBase() {
    // Works only when the concrete class directly extends UploadWSBase with a real type argument.
    // For example, EngagementWS gives EngagementEvent.class. A raw or indirect subclass makes the
    // cast to ParameterizedType throw.
    responseType = (Class<T>)((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
  }

  protected T getData (UploadItem uit) {
    Gson gson = new Gson();
    T result = gson.fromJson(uit.data, this.responseType);
    // Logs the parsed object's toString as a debug trace of the payload.
    Log.d("upload_service", result.toString());
    return result;
  }

  @Override
  public boolean wifiOnly() {
    return true;
  }

  public static class Callback<T> implements retrofit.Callback<T> {
    protected Context context;
    UploadItem uit;

    public Callback(Context context, UploadItem uit) {
      this.context = context;
      this.uit = uit;
    }

    @Override
    public void success(T a, Response response) {
      // delete upload queue record
      new UploadDao(context).delete(uit.id);
    }

    @Override
    public void failure(RetrofitError error) {
      // after 10 failed attempts
      // delete upload queue record
      uit.retries++;
      if (uit.retries >= 10) {
        new UploadDao(context).delete(uit.id);
      }
      else {
        new UploadDao(context).update(uit);
      }
    }
  }
}
