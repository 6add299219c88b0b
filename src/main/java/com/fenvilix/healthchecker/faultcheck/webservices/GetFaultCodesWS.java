/*
 * Asks a Retrofit service for one brand's fault codes. The service is signed with GlobalKeys
 * rather than per-device keys. getFaultCodes passes the brand id and the caller's callback
 * straight through, so the request runs asynchronously and only that callback sees the outcome.
 * FaultCodesWS is the caller shown here.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultCodeDTO;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class GetFaultCodesWS {
  private Context context;

  public GetFaultCodesWS(Context context) {
    this.context = context;
  }

  public void getFaultCodes( String brand, Callback<List<FaultCodeDTO>> responseCallback ) {
    ListFaultCodesService listFaultCodesService = ServiceGenerator.createService(context, new GlobalKeys(), ListFaultCodesService.class);
    listFaultCodesService.listFaultCodes( brand, responseCallback );
  }

  public interface ListFaultCodesService {
  @GET("/api/v5/faultcheck/customer/{brand_id}/codes")
  @Headers("content-type:application/json")
  void listFaultCodes( @Path("brand_id") String brandId, Callback<List<FaultCodeDTO>> responseCallback );

  @GET("/api/v5/faultcheck/customer/{brand_id}/codes")
  @Headers("content-type:application/json")
  Callback<List<FaultCodeDTO>> listFaultCodes( @Path("brand_id") String brandId );
 }
}
