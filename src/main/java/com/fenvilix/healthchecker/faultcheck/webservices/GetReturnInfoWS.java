/*
 * Requests the return information for one fault report and one test result session.
 * fetchReturnInfo builds a DeviceKeys-signed Retrofit service and hands both ids and the caller's
 * callback to getReturnInfo. The answer arrives asynchronously through that callback, and
 * ReturnManager is the caller shown here.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.ReturnInfoDTO;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class GetReturnInfoWS {
  private final Context context;

  public GetReturnInfoWS( Context context ) {
    this.context = context;
  }

  public void fetchReturnInfo( final long faultReportId, final long testResultSessionId, Callback<ReturnInfoDTO> returnInfoDTOCallback ) {
    ServiceGenerator.createService(context, new DeviceKeys(context), GetReturnInfoWSInterface.class)
        .getReturnInfo(faultReportId, testResultSessionId, returnInfoDTOCallback );
  }

  public interface GetReturnInfoWSInterface {
    @GET("/api/v5/faultcheck/report/{fault_report_id}/results/{test_result_session_id}/response")
    @Headers("content-type:application/json")
    void getReturnInfo(@Path( "fault_report_id") long faultReportId, @Path( "test_result_session_id" ) long testResultSessionId, Callback<ReturnInfoDTO> returnInfoDTOCallback);
  }
}
