/*
 * Fetches the customer API key and secret for the brand ID held in SettingsAdapter and stores them
 * through KeysAdapter. The single get() builds the service with GlobalKeys, runs the request on
 * the calling thread and writes both values once the response has arrived.
 */
package com.fenvilix.framework.webservices.core.v2;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.io.Serializable;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class RequestCustomerKeyService {

    Context context;

    public RequestCustomerKeyService(Context context) {
        this.context = context;
    }

    interface RequestCustomerKeyServiceWS {

        @Headers("accept:application/json")
        @GET("/services/rest/client/v2/getCustomerDetails/{brandId}")
        CustomerKeys2 requestCustomerKeys(@Path("brandId") String brandId);

    }

    /**
     * Gson target for the response, with ApiKey and ApiKeySecret mapped onto the two public
     * fields.
     */
    private class CustomerKeys2 implements Serializable {

        @SerializedName("ApiKey")
        public String apiKey;

        @SerializedName("ApiKeySecret")
        public String apiKeySecret;

    }

    public void get() throws RetrofitError {

        RequestCustomerKeyServiceWS ws = ServiceGenerator.createService(context, new GlobalKeys(), RequestCustomerKeyServiceWS.class);

        KeysAdapter adapter = new KeysAdapter(context);

        // Blocks until the response arrives. A network or HTTP error throws RetrofitError here,
        // before the adapter is written, so the stored keys stay as they were.
        CustomerKeys2 customerKeys = ws.requestCustomerKeys(new SettingsAdapter(context).getBrandId() );

        adapter.setCustomerKey(customerKeys.apiKey);
        adapter.setCustomerSecret(customerKeys.apiKeySecret);
    }

}
