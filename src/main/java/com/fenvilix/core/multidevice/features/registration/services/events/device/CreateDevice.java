/*
 * Registers this device with the server under the given code and stores what the server hands
 * back. onEvent builds a DeviceDTO from the code through RegisterUtils and posts it. On success
 * the callback writes the returned tag code into that DTO, then stores the marketing name, the DTO
 * itself, the colour options as JSON and the device key and secret, and raises
 * IDeviceCreatedEvent. Failures raise IFailEvent with a message for the Retrofit error kind.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelColourOption;
import com.fenvilix.framework.webservices.core.v5.CreateDeviceService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateDevice implements Events.IBackgroundEvent, ITypeEvent<String> {

    final Events events;
    Context context;

    public CreateDevice(Events event) {
        this.events = event;
    }

    public interface IDeviceCreatedEvent extends IEvent {}

    @Override
    public void onEvent(Context context, final String code) {

        this.context = context.getApplicationContext();

        // Declared final so the callback can fill in the tag code on this same object before it is
        // stored.
        final DeviceDTO device = RegisterUtils.createDto(this.context, code);

        CreateDeviceService deviceService = new CreateDeviceService(this.context);

        deviceService.post(device, new Callback<DeviceAccessDTO>() {
            @Override
            public void success(DeviceAccessDTO deviceAccessDTO, Response response) {

                // Must come before storeDto, otherwise the stored copy would lack the tag code
                // assigned by the server.
                device.setTagCode(deviceAccessDTO.getTagCode());
                //need to store the marketing name here!
                SettingsAdapter settingsAdapter = new SettingsAdapter(CreateDevice.this.context.getApplicationContext());
                settingsAdapter.setMarketingName(deviceAccessDTO.getMarketingName());

                RegisterUtils.storeDto((CreateDevice.this.context), device);

                //now check that there is a colour list to be stored
                List<ModelColourOption> colourList = deviceAccessDTO.getModelColourOptionList();

                //store the colour list as JSON if it's there
                if (colourList != null && !colourList.isEmpty()) {

                    // The TypeToken carries the generic list type, so Gson serialises the elements
                    // as ModelColourOption. A null or empty list skips this step and leaves any
                    // previously stored colour list as it was.
                    String json = new Gson().toJson(colourList,  new TypeToken<List<ModelColourOption>>(){}.getType());
                    settingsAdapter.setDeviceColourList(json);
                }

                //store the new device access token
                KeysAdapter keysAdapter = new KeysAdapter(CreateDevice.this.context);
                // Key and secret are stored before the created event, so handlers of that event
                // can already use the new device credentials.
                keysAdapter.setDeviceKey(deviceAccessDTO.getAccessTokenDTO().getKey());
                keysAdapter.setDeviceSecret(deviceAccessDTO.getAccessTokenDTO().getSecret());

                events.raiseEvent(IDeviceCreatedEvent.class);
            }

            @Override
            public void failure(RetrofitError error) {

                String errorString = ErrorResponse.getDefaultErrorString(CreateDevice.this.context, error.getKind());
                events.raiseEvent(IFailEvent.class, errorString);
            }
        });
    }
}
