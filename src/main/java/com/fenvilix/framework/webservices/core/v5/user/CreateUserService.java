/*
 * Posts a new user's DTO to the user-creation endpoint and gets back a UserAccessDTO, either
 * blocking or through a callback. No email goes in the path here; the DTO body alone carries the
 * user's data. Each call builds a new proxy through ServiceGenerator with the stored Context and a
 * fresh GlobalKeys.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.POST;

    public class CreateUserService {
        Context context;

        public CreateUserService(Context c){
            context = c;
        }

        public interface CreateUserWS {
            @POST("/api/v5/user")
            UserAccessDTO createUser(@Body UserDTO dto);

            @POST("/api/v5/user")
            void createUser(@Body UserDTO dto, Callback<UserAccessDTO> callback);
        }

        /**
         * Asynchronous variant: returns immediately and reports the UserAccessDTO or RetrofitError
         * through the callback.
         */
        public void post(UserDTO dto, Callback<UserAccessDTO> callback) {
            ServiceGenerator
                    .createService(context, new GlobalKeys(), CreateUserWS.class)
                    .createUser(dto, callback);
        }

        /**
         * Blocking variant: throws RetrofitError on a network failure or a non-2xx response.
         */
        public UserAccessDTO post(UserDTO dto) throws RetrofitError {
            return ServiceGenerator
                    .createService(context, new GlobalKeys(), CreateUserWS.class)
                    .createUser(dto);
        }
    }
