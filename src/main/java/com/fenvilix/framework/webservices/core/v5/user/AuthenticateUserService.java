/*
 * Sends a user's credentials to the authenticate endpoint and gets back an access token, either
 * blocking or through a callback. Each call builds a fresh proxy of the Retrofit interface through
 * ServiceGenerator, passing the stored Context and a new GlobalKeys object, so the class keeps no
 * state beyond that Context.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class AuthenticateUserService {
    Context context;

    public AuthenticateUserService(Context c){
        context = c;
    }

    public interface PostAuthenticateWS {
        @POST("/api/v5/user/{email}/authenticate")
        AccessTokenDTO postRegister(@Path("email") String email, @Body UserDTO dto);

        @POST("/api/v5/user/{email}/authenticate")
        void postRegister(@Path("email") String email, @Body UserDTO dto, Callback<AccessTokenDTO> callback);
    }

    /**
     * Blocks the calling thread and throws RetrofitError on a network failure or a non-2xx answer;
     * dto must not be null because its email is read before any request is made.
     */
    public AccessTokenDTO post(UserDTO dto) throws RetrofitError {
        return ServiceGenerator
                .createService(context, new GlobalKeys(), PostAuthenticateWS.class)
                .postRegister(dto.getEmail(), dto);
    }

    /**
     * Returns at once; the token or the RetrofitError is delivered to callback.
     */
    public void post(UserDTO dto, Callback<AccessTokenDTO> callback) {
        ServiceGenerator
                .createService(context, new GlobalKeys(), PostAuthenticateWS.class)
                .postRegister(dto.getEmail(), dto, callback);
    }

}
