/*
 * Sends a user's DTO with HTTP PUT to the path for the given email and returns the raw Response.
 * The email is a separate argument and is not read from the DTO, so the path and the body can name
 * different values. Proxies are built per call with UserKeys made from the Context.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.UserKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public class UpdateUserService {
    Context context;

    public UpdateUserService(Context c){
        context = c;
    }

    public interface UpdateUserWS {
        @PUT("/api/v5/user/{email}")
        Response updateUser(@Path("email") String email, @Body UserDTO dto);

        @PUT("/api/v5/user/{email}")
        void updateUser(@Path("email") String email, @Body UserDTO dto, Callback<Response> callback);
    }

    /**
     * Despite its name this issues a PUT, not a POST; it returns at once and reports through
     * callback.
     */
    public void post(String email, UserDTO dto, Callback<Response> callback) {
        ServiceGenerator
                .createService(context, new UserKeys(context), UpdateUserWS.class)
                .updateUser(email, dto, callback);
    }

    /**
     * Blocking; throws RetrofitError on failure, and otherwise returns the Response without
     * parsing its body.
     */
    public Response post(String email, UserDTO dto) throws RetrofitError {
        return ServiceGenerator
                .createService(context, new UserKeys(context), UpdateUserWS.class)
                .updateUser(email, dto);
    }

}
