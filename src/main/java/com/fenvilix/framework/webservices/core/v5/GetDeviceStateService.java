/*
 * Reads the list of states recorded for a device from the v5 state endpoint using DeviceKeys. The
 * callback overload delivers the List<StateDTO> asynchronously, while the single-argument overload
 * blocks and returns it or throws RetrofitError. SetDeviceStatesService PUTs to the same path, and
 * RemoveDeviceStatesService deletes single entries below it.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.StateDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class GetDeviceStateService {

    public interface GetDeviceStateWS {

        /**
         * Gson expects a JSON array here, since the return type is a List.
         */
        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}/state")
        List<StateDTO> deviceState(@Path("tagCode") String tagCode);

        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}/state")
        void deviceState(@Path("tagCode") String tagCode, Callback<List<StateDTO>> callback);

    }

    Context context;

    public GetDeviceStateService(Context context){
        this.context = context;
    }

    public void get(String tagCode, Callback<List<StateDTO>> callback){

        GetDeviceStateWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), GetDeviceStateWS.class);

        ws.deviceState(tagCode, callback);
    }

    public List<StateDTO> get(String tagCode) throws RetrofitError {

        GetDeviceStateWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), GetDeviceStateWS.class);

        return ws.deviceState(tagCode);
    }

}
