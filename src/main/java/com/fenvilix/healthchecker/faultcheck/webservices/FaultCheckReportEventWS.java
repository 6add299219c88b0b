/*
 * Sends one fault event, built from a type and a description, to the server against the report id
 * stored in FaultCheckPrefs. reportFaultEvent wraps the event in a one-element list and turns the
 * stored id into a path segment. It then fires an asynchronous POST through a service that
 * ServiceGenerator builds with DeviceKeys. Both callbacks do nothing, so the caller learns nothing
 * about the outcome.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultCheckReportEventDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public class FaultCheckReportEventWS {
  private final Context context;

  public FaultCheckReportEventWS(Context context) {
    this.context = context;
  }

  public void reportFaultEvent(String eventType, String eventDescription) {
    List<FaultCheckReportEventDTO> faultCheckEventList = new ArrayList<>();
    FaultCheckReportEventDTO event = new FaultCheckReportEventDTO(eventType, eventDescription);
    faultCheckEventList.add(event);
    // String.valueOf turns whatever getReportId returns into the {reportId} segment, so an id of
    // 42 posts to /api/v5/faultcheck/report/42/event.
    String reportId = String.valueOf( new FaultCheckPrefs(context).getReportId() );

    ServiceGenerator.createService(context, new DeviceKeys(context), FaultCheckReportEventWSInterface.class )
        .reportEvent(reportId, faultCheckEventList, new Callback<Response>() {
          @Override
          public void success(Response reportResponse, Response response) {
            // noop
          }

          @Override
          public void failure(RetrofitError error) {
            // noop
          }
        });
  }


  public interface FaultCheckReportEventWSInterface {
    /**
     * The body parameter is a List, so even the single event from reportFaultEvent goes out as a
     * one-element collection.
     */
    @Headers("content-type:application/json")
    @POST("/api/v5/faultcheck/report/{reportId}/event")
    void reportEvent(@Path( "reportId" ) String reportId, @Body List<FaultCheckReportEventDTO> fatEvents, Callback<Response> callback );
  }

}
