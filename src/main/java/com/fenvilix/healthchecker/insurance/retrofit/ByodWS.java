/*
 * Wraps a Retrofit 1 service for the BYOD insurance endpoints with asynchronous calls: one asks
 * which flow type applies to a tag code and IMEI, and the other posts the session's usage summary
 * for validation. Each wrapper method builds fresh DeviceKeys from the stored context and passes
 * them to ServiceGenerator to get a service proxy. It then fires the request, so results reach the
 * caller only through its Callback and nothing is cached between calls.
 */
package com.fenvilix.healthchecker.insurance.retrofit;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.insurance.retrofit.dto.InsuranceFlowDTO;
import com.fenvilix.healthchecker.insurance.retrofit.dto.InsuranceValidationDTO;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public class ByodWS
{
    /**
     * Under Retrofit 1, the overloads that end in a Callback return void and run asynchronously,
     * while the overloads returning a DTO block the calling thread. The wrapper methods below use
     * only the Callback forms.
     */
    public interface ByodService
    {
        @Headers({"content-type:application/json"})
        @GET("/api/v5/byod/client/checktype/{tag_code}/{imei}")
        void checkFlowType(@Path("tag_code") String tagCode, @Path("imei") String imei,
                           Callback<InsuranceFlowDTO> callback);

        @Headers({"content-type:application/json"})
        @GET("/api/v5/byod/client/checktype/{tag_code}/{imei}")
        InsuranceFlowDTO checkFlowType(@Path("tag_code") String tagCode, @Path("imei") String imei);

        @POST("/api/v5/byod/client/validateInsuarance/{tag_code}")
        InsuranceValidationDTO uploadTestResults(@Path("tag_code") String tagCode, @Body UsageSummary usageSummary);

        @POST("/api/v5/byod/client/validateInsuarance/{tag_code}")
        void uploadTestResults(@Path("tag_code") String tagCode, @Body UsageSummary usageSummary, Callback<InsuranceValidationDTO> callback);
    }

    private Context context;

    public ByodWS(Context context)
    {
        this.context = context;
    }

    public void checkFlowType(String tagCode, String imei, Callback<InsuranceFlowDTO> callback)
    {
        DeviceKeys deviceKeys = new DeviceKeys(context);
        ByodService byodService = ServiceGenerator.createService(context, deviceKeys, ByodService.class);
        byodService.checkFlowType(tagCode, imei, callback);
    }

    public void uploadTestResults(String tagCode, Callback<InsuranceValidationDTO> callback)
    {
        DeviceKeys deviceKeys = new DeviceKeys(context);
        ByodService byodService = ServiceGenerator.createService(context, deviceKeys, ByodService.class);
        // The request body is whatever usage summary the current DiagnosticsSession holds, so test
        // results must already be recorded there for anything to be uploaded.
        UsageSummary usageSummary = DiagnosticsSession.get(context).getUsageResults();
        if(usageSummary != null)
        {
            byodService.uploadTestResults(tagCode, usageSummary, callback);
        }else
        {
            // With no summary the method logs and returns without sending a request or invoking
            // the callback.
            Log.e("HealthChecker", "Usage summary is null, aborting upload");
        }
    }
}
