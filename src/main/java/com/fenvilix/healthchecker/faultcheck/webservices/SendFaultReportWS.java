/*
 * Submits a fault report for this device, addressed by the tag code from Hub settings, and returns
 * the new report's id through the caller's callback. sendFaultReport builds a DeviceKeys-signed
 * Retrofit service on each call. It uses the callback form of sendReport, which runs the request
 * asynchronously.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultReportDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultReportID;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class SendFaultReportWS {
  private Context context;

  public SendFaultReportWS( Context context) {
    this.context = context;
  }

  public void sendFaultReport(FaultReportDTO faultReportDTO, Callback<FaultReportID> faultReportIDCallback ) {
    String tagCode = Hub.getSettings( context ).getTagCode();
    SendFaultReportService sendFaultReportService = ServiceGenerator.createService(context, new DeviceKeys(context), SendFaultReportService.class);
    sendFaultReportService.sendReport( tagCode, faultReportDTO, faultReportIDCallback);
  }

  public interface SendFaultReportService {
    /**
     * Both overloads hit the same endpoint. In Retrofit, this form has a return type and no
     * callback, so it would run the request on the calling thread. The callback form used by
     * sendFaultReport returns at once.
     */
    @POST("/api/v5/faultcheck/device/{tag_code}/report")
    FaultReportID sendReport(@Path("tag_code") String tagCode, @Body FaultReportDTO faultReportDTO );

    @POST("/api/v5/faultcheck/device/{tag_code}/report")
    void sendReport(@Path("tag_code") String tagCode, @Body FaultReportDTO faultReportDTO, Callback<FaultReportID> faultReportIDCallback);
  }
}
