/*
 * Issues the asynchronous GET for a device's fault-check tests. getTestConfig builds a Retrofit
 * service signed with DeviceKeys for the held context. It passes the tag code and the caller's
 * callback straight through, so results and errors reach the caller only through that callback.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultCheckTestConfigDTO;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class FaultCheckTestConfigWS {
  private final Context context;

  public FaultCheckTestConfigWS(Context context) {
    this.context = context;
  }

  public void getTestConfig( String tagCode, Callback<List<FaultCheckTestConfigDTO>> faultCheckTestConfigDTOs) {
      ServiceGenerator.createService(context, new DeviceKeys(context), FaultCheckTestConfigWSInterface.class )
          .getTestConfigInfo( tagCode, faultCheckTestConfigDTOs );
  }

  public interface FaultCheckTestConfigWSInterface {
    /**
     * The tag code fills {tag_code}, so a code of ABC requests
     * /api/v5/faultcheck/device/ABC/tests.
     */
    @GET("/api/v5/faultcheck/device/{tag_code}/tests")
    @Headers("content-type:application/json")
    void getTestConfigInfo(@Path( "tag_code" ) String tagCode, Callback<List<FaultCheckTestConfigDTO>> faultCheckTestConfigDTOs);

  }
}
