/*
 * Uploads a device model description to the server for the device's tag code, through a Retrofit
 * interface built by ServiceGenerator with customer keys. The tag code is read from the
 * SettingsAdapter on each put, so a change to it between calls is picked up.
 */
package com.fenvilix.framework.webservices.core;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.DeviceModel;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public class DeviceModelService {
    Context context;
    SettingsAdapter settingsAdapter;

    public DeviceModelService(Context context) {
        this.context = context;
        this.settingsAdapter = new SettingsAdapter(context);

    }

    /**
     * Uses the given SettingsAdapter instead of creating one, so the caller decides where the tag
     * code comes from.
     */
    public DeviceModelService(Context context, SettingsAdapter settingsAdapter) {
        this.context = context;
        this.settingsAdapter = settingsAdapter;

    }

    public int put(DeviceModel deviceModel) {
        PutDeviceModel putDeviceModel = ServiceGenerator.createService(context,
                new CustomerKeys(context), PutDeviceModel.class);

        // Returns the HTTP status of the response and leaves it to the caller to decide which
        // codes count as success.
        return putDeviceModel.putDeviceModel(settingsAdapter.getTagCode(), deviceModel).getStatus();
    }

    public interface PutDeviceModel {
        @PUT("/api/device/v4/{tagCode}/model")
        Response putDeviceModel(
                @Path("tagCode") String tagCode,
                @Body DeviceModel deviceModel);
    }
}
