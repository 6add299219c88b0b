/*
 * Loads a device's configuration as a ConfigDTO from the v5 settings endpoint, using DeviceKeys
 * built from the stored Context. One get overload is asynchronous and one blocks, and each creates
 * a new service per call.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class GetDeviceSettingsService {


    public interface GetConfig {

        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}/settings")
        ConfigDTO getConfig(@Path("tagCode") String tagCode);

        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}/settings")
        void getConfig(@Path("tagCode") String tagCode, Callback<ConfigDTO> callback);

    }


    Context context;

    public GetDeviceSettingsService(Context context) {
        this.context = context;
    }

    /**
     * The argument order differs from the sibling services: the callback comes first, then the tag
     * code.
     */
    public void get(Callback<ConfigDTO> callback, String tagCode) {

        GetConfig ws = ServiceGenerator.createService(context, new DeviceKeys(context), GetConfig.class);

        ws.getConfig(tagCode, callback);
    }

    /**
     * Blocks the caller and throws RetrofitError on a network or HTTP failure.
     */
    public ConfigDTO get(String tagCode) throws RetrofitError {

        GetConfig ws = ServiceGenerator.createService(context, new DeviceKeys(context), GetConfig.class);

        return ws.getConfig(tagCode);
    }
}
