/*
 * Posts a GoogleAccessDTO to the Google user endpoint and gets back a UserAccessDTO, the same
 * result type that CreateUserService returns, whereas GoogleAuthService returns an AccessTokenDTO
 * for the same kind of DTO. Each call builds a fresh proxy through ServiceGenerator with
 * GlobalKeys.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.POST;

public class GoogleSignInService {
    Context context;

    public GoogleSignInService(Context c){
        context = c;
    }

    public interface GoogleSignInWS {
        @POST("/api/v5/googleuser")
        UserAccessDTO signIn(@Body GoogleAccessDTO googleDTO);

        @POST("/api/v5/googleuser")
        void signIn(@Body GoogleAccessDTO googleDTO, Callback<UserAccessDTO> cb);
    }

    /**
     * Blocking; throws RetrofitError on a network failure or a non-2xx response.
     */
    public UserAccessDTO post(GoogleAccessDTO googleDTO) throws RetrofitError {
        return ServiceGenerator
                .createService(context, new GlobalKeys(), GoogleSignInWS.class)
                .signIn(googleDTO);
    }

    /**
     * Returns at once; the UserAccessDTO or the RetrofitError arrives through callback.
     */
    public void post(GoogleAccessDTO googleDTO, Callback<UserAccessDTO> callback) {
        ServiceGenerator
                .createService(context, new GlobalKeys(), GoogleSignInWS.class)
                .signIn(googleDTO, callback);
    }

}
