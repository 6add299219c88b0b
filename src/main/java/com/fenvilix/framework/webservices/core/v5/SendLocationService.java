/*
 * Uploads a stored location for this device as one UploadWSBase job. exec turns the UploadItem
 * back into a LocationDTO through getData, builds a service with DeviceKeys, and PUTs the location
 * under the tag code read from Hub settings. It reports the outcome as a boolean instead of
 * throwing. wifiOnly returns false.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.LocationDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public class SendLocationService extends UploadWSBase<LocationDTO> {


    ////////////////////////////////////////////////////////
    //
    // INTERFACE(S)
    //
    ////////////////////////////////////////////////////////


    public interface SendLocationWS {


        @PUT("/api/v5/device/{tagCode}/location")
        Response sendLocation(@Path("tagCode") String tagCode, @Body LocationDTO data);


        /**
         * This callback form uses UploadWSBase.Callback; exec calls only the blocking form.
         */
        @PUT("/api/v5/device/{tagCode}/location")
        void sendLocation(@Path("tagCode") String tagCode, @Body LocationDTO data, UploadWSBase.Callback<Response> callback);
    }



    ////////////////////////////////////////////////////////
    //
    // METHODS
    //
    ////////////////////////////////////////////////////////


    /**
     * Sends the location stored in the upload item.
     *
     * @return true if the location was sent, false on a request error
     */
    @Override
    public boolean exec(Context context, UploadItem requestItem) {

        // deserialize
        LocationDTO locationDTO = getData(requestItem);

        // create service
        SendLocationWS ws = ServiceGenerator.createService(context, new DeviceKeys(context), SendLocationService.SendLocationWS.class);

        // The blocking call runs on the thread that invoked exec and throws RetrofitError on a
        // network or HTTP failure.
        try {
            // send the location to the service
            ws.sendLocation(Hub.getSettings(context).getTagCode(), locationDTO);

            // Reached only when the server answered with a success status; the Response itself is
            // discarded.
            return true;
        } catch (RetrofitError e) {
            // The error is swallowed, and false is the caller's only sign of failure.
            return false;
        }

    }



    ////////////////////////////////////////////////////////
    //
    // WIFI
    //
    ////////////////////////////////////////////////////////


    /**
     * Override to specify if upload is wifi only or not.
     */
    @Override
    public boolean wifiOnly() {

        // false means the upload is not limited to Wi-Fi.
        return false;
    }
}
