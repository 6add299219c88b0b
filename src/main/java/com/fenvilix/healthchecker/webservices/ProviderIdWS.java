/*
 * Asks the server, asynchronously, whether a provider id is valid for a given tag code.
 * verifyProviderId builds a Retrofit service on each call, with device keys made from the stored
 * context, and hands the result or error to the caller's callback.
 */
package com.fenvilix.healthchecker.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.webservices.dto.ProviderIdValidDto;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class ProviderIdWS {

    private Context context;

    public ProviderIdWS(Context context) {
        this.context = context;
    }

    public void verifyProviderId(String tagCode, String pid, Callback<ProviderIdValidDto> providerIdValidDtoCallback) {

        ProviderIdService service = ServiceGenerator.createService(context, new DeviceKeys(context), ProviderIdService.class);
        service.verifyPID(tagCode, pid, providerIdValidDtoCallback);
    }

    public interface ProviderIdService {
        /**
         * Both arguments are substituted as path segments of the GET URL, and no request body is
         * sent.
         */
        @GET("/api/v5/tradein/client/{tag_code}/verify/{pid}")
        @Headers("content-type:application/json")
        void verifyPID(@Path("tag_code") String tagCode, @Path("pid") String pid, Callback<ProviderIdValidDto> providerIdValidDtoCallback);
    }
}
