/*
 * Reads the set of devices tied to a user's email and, in the store variants, writes them to the
 * local database through Core.addDevices. Requests here are built with UserKeys made from the
 * Context, not GlobalKeys. The get methods only fetch. The store methods fetch and then persist,
 * and in the async store the caller's callback hears of success only after the devices have been
 * saved.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.UserKeys;

import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class GetUserDevicesService {
    Context context;

    public GetUserDevicesService(Context c){
        context = c;
    }

    public interface GetUserDevicesWS {
        @GET("/api/v5/user/{email}/readuserdevices")
        @Headers({"content-type:application/json"})
        Set<DeviceDTO> readUserDevices(@Path("email") String email);

        @GET("/api/v5/user/{email}/readuserdevices")
        @Headers({"content-type:application/json"})
        void readUserDevices(@Path("email") String email, Callback<Set<DeviceDTO>> callback);
    }

    /**
     * Returns all devices associated with the user
     * @param email
     * @return
     */
    public Set<DeviceDTO> get(String email) throws RetrofitError {
        // Blocking fetch; nothing is written to the database.
        return ServiceGenerator
                .createService(context, new UserKeys(context), GetUserDevicesWS.class)
                .readUserDevices(email);
    }

    /**
     * Returns all devices associated with the user
     * @param email
     * @param callback
     */
    public void get(String email, Callback<Set<DeviceDTO>> callback) {
        ServiceGenerator
                .createService(context, new UserKeys(context), GetUserDevicesWS.class)
                .readUserDevices(email, callback);
    }

    /**
     * Gets all devices associated with the user and stores them in the database
     * @param email
     * @param callback
     */
    public void store(String email, final Callback<Set<DeviceDTO>> callback) {
        // Wraps the caller's callback so that persistence happens before the caller sees the
        // result.
        ServiceGenerator
                .createService(context, new UserKeys(context), GetUserDevicesWS.class)
                .readUserDevices(email, new Callback<Set<DeviceDTO>>() {
                    @Override
                    public void success(Set<DeviceDTO> deviceDTOSet, Response response) {
                        saveDevices(deviceDTOSet, response);
                    }

                    // Runs on whatever thread Retrofit delivers callbacks on, so the database
                    // write happens there too; if addDevices throws, callback.success is never
                    // reached.
                    public void saveDevices(Set<DeviceDTO> deviceDTOSet, Response response) {
                        Core core = new Core();
                        core.addDevices(context, deviceDTOSet);
                        // The same set and Response that came from the server are passed on
                        // unchanged.
                        callback.success(deviceDTOSet, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network and HTTP errors pass straight through, and nothing is written to
                        // the database.
                        callback.failure(error);
                    }
                });
    }

    /**
     * Gets all devices associated with the user and stores them in the database.
     * NOTE: This call blocks.
     * @param email
     */
    public void store(String email) {
        // Throws RetrofitError on failure, in which case addDevices is never reached and the
        // database is left untouched.
        Set<DeviceDTO> dtos = ServiceGenerator.createService(context, new UserKeys(context), GetUserDevicesWS.class)
                .readUserDevices(email);
        // A new Core is created for each store, the same as in the async path.
        Core core = new Core();
        core.addDevices(context, dtos);
    }

}
