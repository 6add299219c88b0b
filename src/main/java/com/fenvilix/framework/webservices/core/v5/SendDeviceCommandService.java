/*
 * Sends a CommandDTO to a device by POSTing it as the JSON body to the v5 command endpoint for the
 * tag code. Both post overloads build the service with UserKeys rather than DeviceKeys. The result
 * is the raw Retrofit Response, either returned or passed to the callback.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.CommandDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.UserKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class SendDeviceCommandService {


    public interface SendDeviceCommandWS {

        /**
         * Returning Response leaves the body unparsed, so callers read the status and body
         * themselves.
         */
        @POST("/api/v5/device/{tagCode}/command")
        Response sendDeviceCommand(@Path("tagCode") String tagCode, @Body CommandDTO body);

        @POST("/api/v5/device/{tagCode}/command")
        void sendDeviceCommand(@Path("tagCode") String tagCode, @Body CommandDTO body, Callback<Response> callback);
    }


    Context context;

    public SendDeviceCommandService(Context context){
        this.context = context;
    }

    public void post(String tagCode, CommandDTO commandDTO, Callback<Response> callback){

        SendDeviceCommandWS ws = ServiceGenerator.createService(context, new UserKeys(context), SendDeviceCommandWS.class);

        ws.sendDeviceCommand(tagCode, commandDTO, callback);
    }

    /**
     * Blocks the caller and throws RetrofitError on a network or HTTP failure.
     */
    public Response post(String tagCode, CommandDTO commandDTO) throws RetrofitError {

        SendDeviceCommandWS ws = ServiceGenerator.createService(context, new UserKeys(context), SendDeviceCommandWS.class);

        return ws.sendDeviceCommand(tagCode, commandDTO);
    }

}
