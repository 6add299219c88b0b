/*
 * Requests an access token for a device by tag code through the v5 authenticate endpoint, using
 * the UserKeys key set rather than device keys. Only an asynchronous form exists: get returns
 * immediately, and the AccessTokenDTO or a RetrofitError reaches the callback.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.UserKeys;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class GetDeviceAccessService {


    public interface GetDeviceAccessWS {

        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}/authenticate")
        void getDeviceAccess(@Path("tagCode") String tagCode, Callback<AccessTokenDTO> callback);
    }


    Context context;

    public GetDeviceAccessService(Context context){
        this.context = context;
    }

    /**
     * A new service is built on every call.
     */
    public void get(String tagCode, Callback<AccessTokenDTO> callback){

        GetDeviceAccessWS ws = ServiceGenerator.createService(context, new UserKeys(context), GetDeviceAccessWS.class);

        ws.getDeviceAccess(tagCode, callback);
    }
}
