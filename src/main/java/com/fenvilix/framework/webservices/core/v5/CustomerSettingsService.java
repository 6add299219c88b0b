/*
 * Reads the settings of a customer brand for one product code from the v5 customer endpoint. Each
 * get builds a new service configured with GlobalKeys. The callback overload returns at once and
 * delivers the CustomerSettingsDTO or a RetrofitError to the callback, while the two-argument
 * overload blocks and returns the DTO or throws.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class CustomerSettingsService {


    public interface CustomerSettingsWS {

        /**
         * brandId and productCode are placed into the path, so both must be non-null, because
         * Retrofit rejects a null path value.
         */
        @Headers("content-type:application/json")
        @GET("/api/v5/customer/{brandId}/settings/{productCode}")
        CustomerSettingsDTO customerSettings(@Path("brandId") String brandId, @Path("productCode") String productCode);

        @Headers("content-type:application/json")
        @GET("/api/v5/customer/{brandId}/settings/{productCode}")
        void customerSettings(@Path("brandId") String brandId, @Path("productCode") String productCode, Callback<CustomerSettingsDTO> callback);
    }


    Context context;

    public CustomerSettingsService(Context context){
        this.context = context;
    }

    public void get(String brandId, String productCode, Callback<CustomerSettingsDTO> callback){

        CustomerSettingsWS ws = ServiceGenerator.createService(context, new GlobalKeys(), CustomerSettingsWS.class);

        ws.customerSettings(brandId, productCode, callback);
    }


    /**
     * Runs on the calling thread until the server answers.
     */
    public CustomerSettingsDTO get(String brandId, String productCode) throws RetrofitError{

        CustomerSettingsWS ws = ServiceGenerator.createService(context, new GlobalKeys(), CustomerSettingsWS.class);

        return ws.customerSettings(brandId, productCode);
    }


}
