/*
 * Requests the record stored for this device's tag code with a Retrofit GET to
 * /api/device/v4/{tagCode}. get() builds a client through ServiceGenerator with CustomerKeys,
 * reads the tag code from SettingsAdapter, and returns the raw Response.
 */
package com.fenvilix.common.InhanceHttpV2.implementations;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public class GetPhoneNoService
{
    private Context context;

    public GetPhoneNoService(Context context)
    {
        this.context = context;
    }

    public Response get()
    {
        GetPhoneNo getPhoneNo = ServiceGenerator
                .createService(context, new CustomerKeys(context), GetPhoneNo.class);
        SettingsAdapter settings = new SettingsAdapter(context);
        String tagCode = settings.getTagCode();

        // The call's response is returned to the caller.
        return getPhoneNo.getPhoneNo(tagCode);

    }

    public interface GetPhoneNo
    {
        /**
         * With a Response return type, Retrofit runs the call synchronously on the calling thread,
         * so get() blocks until the reply arrives.
         */
        @GET("/api/device/v4/{tagCode}")
        Response getPhoneNo(@Path("tagCode") String tagCode);
    }

}
