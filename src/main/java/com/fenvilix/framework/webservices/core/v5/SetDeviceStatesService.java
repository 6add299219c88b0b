/*
 * Writes a device's states by PUTting a list of StateDTO as the JSON body to the v5 state endpoint
 * for a tag code, using DeviceKeys. The callback overload returns immediately and passes the raw
 * Response or a RetrofitError to the callback. The two-argument overload blocks and returns the
 * Response or throws.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.StateDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public class SetDeviceStatesService {

    public interface SetDeviceStatesWS {

        @PUT("/api/v5/device/{tagCode}/state")
        Response setDeviceStates(@Path("tagCode") String tagCode, @Body List<StateDTO> stateDTOs);

        @PUT("/api/v5/device/{tagCode}/state")
        void setDeviceStates(@Path("tagCode") String tagCode, @Body List<StateDTO> stateDTOs, Callback<Response> responseCallback);

    }

    Context context;

    public SetDeviceStatesService(Context context){
        this.context = context;
    }


    /**
     * The whole list goes in one request, and an empty list is still sent as an empty JSON array.
     */
    public void put(String tagCode, List<StateDTO> listOfState, Callback<Response> responseCallback){

        SetDeviceStatesWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), SetDeviceStatesWS.class);

        ws.setDeviceStates(tagCode, listOfState, responseCallback);
    }

    /**
     * Runs on the calling thread until the server answers.
     */
    public Response put(String tagCode, List<StateDTO> listOfState) throws RetrofitError{

        SetDeviceStatesWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), SetDeviceStatesWS.class);

        return ws.setDeviceStates(tagCode, listOfState);
    }

}
