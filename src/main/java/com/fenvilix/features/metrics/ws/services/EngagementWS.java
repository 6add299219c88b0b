/*
 * Upload handler for engagement events. It parses the queued JSON into an EngagementEvent and
 * builds a Retrofit service signed with CustomerKeys. It then posts the event to the engagement
 * endpoint under the tag code read from settings. The call is the synchronous overload, so exec
 * blocks until the server answers. A RetrofitError becomes false, which UploadWorker treats as a
 * retry. The Wi-Fi-only default comes from UploadWSBase.
 */
package com.fenvilix.features.metrics.ws.services;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.events.data.EngagementEvent;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class EngagementWS extends UploadWSBase<EngagementEvent> {

  @Override
  public boolean exec(Context context, UploadItem uit) {
    EngagementEvent es = getData(uit);
    EngagementInterface ei = ServiceGenerator.createService(context, new CustomerKeys(context), EngagementInterface.class);
    ISettings settings = new SettingsAdapter(context);
    try {
      // The response body is ignored. Returning without an exception counts as sent.
      ei.sendStats(settings.getTagCode(), es);
      return true;
    }
    catch (RetrofitError e) {
      return false;
    }
  }

  /**
   * Both methods hit the same endpoint. The callback form is Retrofit's async style, and the form
   * that returns EngagementEvent blocks and throws RetrofitError on failure.
   */
  interface EngagementInterface {
    @POST("/services/rest/client/metrics/v2/engagementEvent/{tagcode}")
    void sendStats(@Path("tagcode") String tagcode, @Body EngagementEvent es, UploadWSBase.Callback<EngagementEvent> callback);

    @POST("/services/rest/client/metrics/v2/engagementEvent/{tagcode}")
    EngagementEvent sendStats(@Path("tagcode") String tagcode, @Body EngagementEvent es);
  }

}
