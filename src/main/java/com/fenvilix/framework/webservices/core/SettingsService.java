/*
 * Sends marketing settings to the settings endpoint for the tag code, either blocking or with a
 * Retrofit callback. Both forms read the tag code from a new SettingsAdapter and build their proxy
 * through ServiceGenerator with customer keys. Two interfaces are needed because Retrofit 1
 * chooses blocking or asynchronous execution from the method signature.
 */
package com.fenvilix.framework.webservices.core;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.MarketingSettingsDto;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 *
 * Uploads the marketing settings for the device's tag code.
 */
public class SettingsService {
    Context context;

    public SettingsService(Context context) {
        this.context = context;
    }

    /**
     * Blocks the calling thread, so it must not run on Android's main thread.
     */
    public boolean put(MarketingSettingsDto dto) {
        SettingsAdapter settings = new SettingsAdapter(this.context);

        PutSettings putSettings = ServiceGenerator.createService(context,
                new CustomerKeys(context), PutSettings.class);

        Response r = putSettings.putSettings(settings.getTagCode(), dto);

        // Any status below 400 counts as success: for example, 204 returns true and 404 returns
        // false.
        return (r.getStatus() < 400);
    }

    /**
     * Returns at once, and the outcome, either a response or a RetrofitError, is delivered to cb.
     */
    public void put(MarketingSettingsDto dto, Callback<Response> cb) {
        SettingsAdapter settings = new SettingsAdapter(this.context);

        PutSettingsCallBack putSettings = ServiceGenerator.createService(context,
                new CustomerKeys(context), PutSettingsCallBack.class);

        putSettings.putSettings(settings.getTagCode(), dto, cb);
    }

    public interface PutSettings {
        @PUT("/api/device/v4/settings/{tagcode}")
        public Response putSettings(
                @Path("tagcode") String tagcode,
                @Body MarketingSettingsDto queryDTO);
    }

    /**
     * Uses the same endpoint as PutSettings. The trailing Callback parameter makes Retrofit run
     * the call asynchronously and return void.
     */
    public interface PutSettingsCallBack {
        @PUT("/api/device/v4/settings/{tagcode}")
        public void putSettings(
                @Path("tagcode") String tagcode,
                @Body MarketingSettingsDto queryDTO, Callback<Response> cb);
    }
}
