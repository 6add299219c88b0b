/*
 * Asks the server to start a password reset for an email and hands back the raw Retrofit Response
 * instead of a parsed DTO. The request carries no real payload: the shared EmptyBody.INSTANCE is
 * passed as the TypedOutput body in both variants. Proxies are built per call through
 * ServiceGenerator with GlobalKeys.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.EmptyBody;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedOutput;

public class ForgotPasswordService {
    Context context;

    public ForgotPasswordService(Context c){
        context = c;
    }

    public interface ForgotPasswordWS {
        @POST("/api/v5/user/{email}/forgotPassword")
        Response forgotPassword(@Path(value="email", encode=false) String email, @Body TypedOutput output);

        @POST("/api/v5/user/{email}/forgotPassword")
        void forgotPassword(@Path(value="email", encode=false) String email, @Body TypedOutput output,
                     Callback<Response> callback);
    }

    /**
     * Asynchronous; success means only that the status was 2xx, because the Response is handed
     * over without any body parsing.
     */
    public void post(String email, Callback<Response> callback) {
        ServiceGenerator
                .createService(context, new GlobalKeys(), ForgotPasswordWS.class)
                .forgotPassword(email, EmptyBody.INSTANCE, callback);
    }

    /**
     * Blocking; throws RetrofitError on failure or on a non-2xx status.
     */
    public Response post(String email) throws RetrofitError {
        return ServiceGenerator
                .createService(context, new GlobalKeys(), ForgotPasswordWS.class)
                .forgotPassword(email, EmptyBody.INSTANCE);
    }
}
