/*
 * Exchanges a GoogleAccessDTO for the app's own AccessTokenDTO at the Google authentication
 * endpoint, either blocking or through a callback. Requests use GlobalKeys, like email and
 * password authentication, and each call builds a new proxy through ServiceGenerator. The DTO is
 * sent whole as the request body, with no path parameters.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.POST;

public class GoogleAuthService {
    Context context;

    public GoogleAuthService(Context c){
        context = c;
    }

    public interface GoogleAuthWS {
        @POST("/api/v5/googleuser/authenticate")
        AccessTokenDTO authenticate(@Body GoogleAccessDTO googleDTO);

        @POST("/api/v5/googleuser/authenticate")
        void authenticate(@Body GoogleAccessDTO googleDTO, Callback<AccessTokenDTO> callback);
    }

    /**
     * Blocking; throws RetrofitError when the request fails or the server answers outside 2xx.
     */
    public AccessTokenDTO post(GoogleAccessDTO googleAccessDTO) throws RetrofitError {
        return ServiceGenerator
                .createService(context, new GlobalKeys(), GoogleAuthWS.class)
                .authenticate(googleAccessDTO);
    }

    /**
     * Returns immediately; the token or the error is delivered to callback.
     */
    public void post(GoogleAccessDTO googleAccessDTO, Callback<AccessTokenDTO> callback) {
        ServiceGenerator
                .createService(context, new GlobalKeys(), GoogleAuthWS.class)
                .authenticate(googleAccessDTO, callback);
    }

}
