/*
 * Deletes one recorded state of a device through a v5 DELETE whose path carries the tag code, the
 * state name and the state's timestamp. Both delete overloads take the state name and Date from a
 * StateDTO, format the Date as text and send the request with DeviceKeys. The raw Retrofit
 * Response is either returned or passed to the callback.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.StateDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Headers;
import retrofit.http.Path;

public class RemoveDeviceStatesService {

    Context context;

    public RemoveDeviceStatesService(Context context){
        this.context = context;
    }


    public interface RemoveDeviceStatesWS {

        @Headers("content-type:application/json")
        @DELETE("/api/v5/device/{tagCode}/state/{state}/{timestamp}")
        Response removeDeviceStates(@Path("tagCode") String tagCode, @Path("state") String state, @Path("timestamp") String timestamp);

        @Headers("content-type:application/json")
        @DELETE("/api/v5/device/{tagCode}/state/{state}/{timestamp}")
        void removeDeviceStates(@Path("tagCode") String tagCode, @Path("state") String state, @Path("timestamp") String timestamp, Callback<Response> responseCallback);

    }




    public void delete(String tagCode, StateDTO stateDTO, Callback<Response> responseCallback){


        RemoveDeviceStatesWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), RemoveDeviceStatesWS.class);

        String state = stateDTO.getState();

        Date timeStamp = stateDTO.getTimeStamp();

        // The pattern gives year-month-day, a literal T, hours:minutes:seconds.milliseconds and a
        // literal Z, so 14:05:09 plus 7 ms becomes 14:05:09.007. A fresh SimpleDateFormat on each
        // call means no formatter is shared across threads. stateDTO and its timestamp must be
        // non-null.
        ws.removeDeviceStates(tagCode, state, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(timeStamp), responseCallback);

    }




    public Response delete(String tagCode, StateDTO stateDTO) throws RetrofitError{


        RemoveDeviceStatesWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), RemoveDeviceStatesWS.class);

        String state = stateDTO.getState();

        Date timeStamp = stateDTO.getTimeStamp();

        // Blocks until the server answers, and a failure throws RetrofitError instead of
        // returning.
        return ws.removeDeviceStates(tagCode, state, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(timeStamp));

    }

}
