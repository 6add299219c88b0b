/*
 * Reads a device's record as a DeviceDTO from the v5 device endpoint, addressed by tag code and
 * using DeviceKeys. The two get overloads build a fresh service each time. The callback one
 * returns immediately and reports through the callback; the other blocks and returns the DTO.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class ReadDeviceService {


    public interface ReadDeviceWS {

        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}")
        DeviceDTO readDevice(@Path("tagCode") String tagCode);

        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}")
        void readDevice(@Path("tagCode") String tagCode, Callback<DeviceDTO> callback);

    }

    /**
     * Used to build DeviceKeys and the service on every call.
     */
    Context context;


    public ReadDeviceService(Context context) {
        this.context = context;
    }


    public void get(String tagCode, Callback<DeviceDTO> callback) {

        ReadDeviceWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), ReadDeviceWS.class);

        ws.readDevice(tagCode, callback);
    }


    /**
     * Throws RetrofitError on a network failure or a non-2xx response.
     */
    public DeviceDTO get(String tagCode) throws RetrofitError {

        ReadDeviceWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), ReadDeviceWS.class);

        return ws.readDevice(tagCode);
    }

}
