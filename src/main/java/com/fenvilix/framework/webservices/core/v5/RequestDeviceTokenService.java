/*
 * Requests an access token for a device, by tag code, from the v5 tokens endpoint. Its service is
 * built with GlobalKeys instead of DeviceKeys. The callback overload queues the request, and the
 * single-argument overload blocks and returns the AccessTokenDTO or throws RetrofitError.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class RequestDeviceTokenService {

    public interface RequestDeviceTokenWS {

        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}/tokens")
        AccessTokenDTO requestDeviceToken(@Path("tagCode") String tagCode);

        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}/tokens")
        void requestDeviceToken(@Path("tagCode") String tagCode, Callback<AccessTokenDTO> callback);

    }

    Context context;

    public RequestDeviceTokenService(Context context){
        this.context = context;
    }

    /**
     * A new service is created for each call, so nothing is reused between requests.
     */
    public void get(String tagCode, Callback<AccessTokenDTO> callback){

        RequestDeviceTokenWS ws = ServiceGenerator.createService(context, new GlobalKeys(), RequestDeviceTokenWS.class);

        ws.requestDeviceToken(tagCode, callback);
    }

    /**
     * Runs on the calling thread until the response arrives.
     */
    public AccessTokenDTO get(String tagCode) throws RetrofitError {

        RequestDeviceTokenWS ws = ServiceGenerator.createService(context, new GlobalKeys(), RequestDeviceTokenWS.class);

        return ws.requestDeviceToken(tagCode);
    }
}
