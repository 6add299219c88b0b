/*
 * Requests the list of trade-in providers for a device from the v5 endpoint, keyed by tag code.
 * The constructor only stores the Context. Each providers call builds a service with DeviceKeys
 * from that Context and hands the request to Retrofit, which delivers the List<ProviderDto> or a
 * RetrofitError to the callback. There is no blocking variant.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class ProvidersWS {



    ////////////////////////////////////////////////////////////
    //
    // MEMBER VARS
    //
    ////////////////////////////////////////////////////////////


    private Context context;



    ////////////////////////////////////////////////////////////
    //
    // CONSTRUCTOR AND INITS
    //
    ////////////////////////////////////////////////////////////


    /**
     * Constructor
     */
    public ProvidersWS(Context context) {

        // Kept so the service and the DeviceKeys can be created on each call.
        this.context = context;
    }



    ////////////////////////////////////////////////////////////
    //
    // INTERFACE(S)
    //
    ////////////////////////////////////////////////////////////


    /**
     * Providers Services
     *
     */
    public interface ProvidersService {


        /**
         * Only a callback form is declared, so callers never block on this request.
         */
        @Headers("content-type:application/json")
        @GET("/api/v5/tradein/device/{tag_code}/providers")
        void getProviders(@Path("tag_code") String tag_code, Callback<List<ProviderDto>> callback);
    }



    ////////////////////////////////////////////////////////////
    //
    // PUBLIC METHODS
    //
    ////////////////////////////////////////////////////////////


    /**
     * Requests the list of Providers; the result is passed to the callback.
     */
    public void providers(final String tagCode, final Callback<List<ProviderDto>> callback) {

        // A new service instance is created per call, and nothing is cached between calls.
        final ProvidersService service = ServiceGenerator.createService(context, new DeviceKeys(context), ProvidersService.class);

        service.getProviders(tagCode, callback);
    }
}
