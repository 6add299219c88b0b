/*
 * Posts a device-lookup request to the accounts endpoint and returns the server's parsed response.
 * The Retrofit interface is built by ServiceGenerator with customer keys.
 */
package com.fenvilix.framework.webservices.core;

import android.content.Context;

import com.fenvilix.common.InhanceHttpV2.dto.GetDevicesResponse;
import com.fenvilix.framework.webservices.core.dto.GetDevicesDto;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;

import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.POST;

public class GetDevicesService {
    Context context;

    public GetDevicesService(Context context) {
        this.context = context;
    }

    /**
     * A new service proxy is created on each call. Network and HTTP failures reach the caller as
     * the declared RetrofitError.
     */
    public GetDevicesResponse post(GetDevicesDto dto) throws RetrofitError {
        PostGetDevices postGetDevices = ServiceGenerator.createService(context,
                new CustomerKeys(context), PostGetDevices.class);

        return postGetDevices.postGetDevices(dto);
    }

    public interface PostGetDevices {
        @POST("/api/accounts/v1/getDevicesForUserByTagCode")
        GetDevicesResponse postGetDevices(@Body GetDevicesDto dto);
    }
}
