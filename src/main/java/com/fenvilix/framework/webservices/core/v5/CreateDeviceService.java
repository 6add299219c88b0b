/*
 * Registers a device by POSTing a DeviceDTO to the v5 device endpoint and yields the
 * DeviceAccessDTO the server sends back. Both post overloads build a fresh service with GlobalKeys
 * on each call. One hands the result to a Retrofit callback and the other blocks and returns it.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public class CreateDeviceService {


    public interface PostCreateDeviceWS {


        /**
         * This synchronous form blocks the caller and throws RetrofitError on a network or HTTP
         * failure.
         */
        @POST("/api/v5/device")
        DeviceAccessDTO postCreateDevice(@Body DeviceDTO deviceDTO);

        @POST("/api/v5/device")
        void postCreateDevice(@Body DeviceDTO deviceDTO, Callback<DeviceAccessDTO> callback);

    }


    Context context;

    public CreateDeviceService(Context context){
        this.context = context;
    }

    public void post(DeviceDTO deviceDTO, Callback<DeviceAccessDTO> callback){

        PostCreateDeviceWS ws = ServiceGenerator.createService(context, new GlobalKeys(), PostCreateDeviceWS.class);

        ws.postCreateDevice(deviceDTO, callback);
    }


    public DeviceAccessDTO post(DeviceDTO deviceDTO) {

        PostCreateDeviceWS ws = ServiceGenerator.createService(context, new GlobalKeys(), PostCreateDeviceWS.class);

        return ws.postCreateDevice(deviceDTO);
    }



}
