/*
 * Fetches one user's record as a UserDTO by email, either blocking or through a callback. Requests
 * are built with UserKeys made from the Context rather than GlobalKeys, the same as the device and
 * update calls that act on an existing account.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.UserKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class ReadUserService {
    Context context;

    public ReadUserService(Context c){
        context = c;
    }

    public interface ReadUserWS {
        /**
         * Retrofit percent-encodes the email into the path, so '@' is sent as %40.
         */
        @GET("/api/v5/user/{email}")
        @Headers({"content-type:application/json"})
        UserDTO readUser(@Path("email") String email);

        @GET("/api/v5/user/{email}")
        @Headers({"content-type:application/json"})
        void readUser(@Path("email") String email, Callback<UserDTO> callback);
    }

    /**
     * Returns immediately; the UserDTO or the RetrofitError arrives through callback.
     */
    public void get(String email, Callback<UserDTO> callback) {
        ServiceGenerator
                .createService(context, new UserKeys(context), ReadUserWS.class)
                .readUser(email, callback);
    }

    /**
     * Blocking; throws RetrofitError on failure or a non-2xx status.
     */
    public UserDTO get(String email) throws RetrofitError {
        return ServiceGenerator
                .createService(context, new UserKeys(context), ReadUserWS.class)
                .readUser(email);
    }

}
