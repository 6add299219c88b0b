/*
 * Pings the server for a device identified by its tag code and returns a PingResponseDTO. The
 * constructor keeps a SettingsAdapter. The callback overload passes the ping URL from those
 * settings to ServiceGenerator together with the device's DeviceKeys. The blocking overload calls
 * the ServiceGenerator variant without a URL argument.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.PingResponseDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class DevicePingService {


    public interface DevicePingWS {

        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}/ping")
        PingResponseDTO devicePing(@Path("tagCode") String tagCode);

        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}/ping")
        void devicePing(@Path("tagCode") String tagCode, Callback<PingResponseDTO> callback);
    }


    /**
     * Created once in the constructor and read on each asynchronous get for the ping URL.
     */
    ISettings settings;
    Context context;

    public DevicePingService(Context context){
        this.context = context;

        settings = new SettingsAdapter(context);
    }

    public void get(String tagCode, Callback<PingResponseDTO> callback){

        DevicePingWS ws = ServiceGenerator.createService(context, settings.getPingUrl(), new DeviceKeys(context), DevicePingWS.class);

        ws.devicePing(tagCode, callback);
    }


    /**
     * Blocks the caller and throws RetrofitError on failure.
     */
    public PingResponseDTO get(String tagCode) throws RetrofitError{

        DevicePingWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), DevicePingWS.class);

        return ws.devicePing(tagCode);
    }


}
