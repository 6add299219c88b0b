/*
 * Fetches the list of commands for a device, addressed by tag code, from the v5 commands endpoint
 * using DeviceKeys. The callback overload queues the request and returns at once. The
 * single-argument overload blocks and returns the list or throws RetrofitError. Each call builds
 * its own service from the stored Context.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.CommandDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class GetDeviceCommandsService {




    public interface DeviceCommandsWS {

        /**
         * Gson maps a JSON array in the response body onto List<CommandDTO>.
         */
        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}/commands")
        List<CommandDTO> getDeviceCommands(@Path("tagCode") String tagCode);

        @Headers("content-type:application/json")
        @GET("/api/v5/device/{tagCode}/commands")
        void getDeviceCommands(@Path("tagCode") String tagCode, Callback<List<CommandDTO>> callback);
    }


    /**
     * Passed to ServiceGenerator and to DeviceKeys on every call.
     */
    Context context;

    public GetDeviceCommandsService(Context context){
        this.context = context;
    }

    public void get(String tagCode, Callback<List<CommandDTO>> callback){

        DeviceCommandsWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), DeviceCommandsWS.class);

        ws.getDeviceCommands(tagCode, callback);
    }


    public List<CommandDTO> get(String tagCode) throws RetrofitError{

        DeviceCommandsWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), DeviceCommandsWS.class);

        return ws.getDeviceCommands(tagCode);
    }


}
