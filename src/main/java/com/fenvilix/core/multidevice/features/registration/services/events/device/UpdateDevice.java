/*
 * Sends an updated device record to the server and keeps the local copy in step. onEvent rebuilds
 * a DeviceDTO through RegisterUtils from the incoming name, carries over the phone number and tag
 * code, and puts it under that tag code. On success the stored DTO is updated or, if none was
 * stored, stored anew; the device phone number is then saved and IDeviceUpdatedEvent is raised.
 * Failures raise IFailEvent.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateDevice implements Events.IBackgroundEvent, ITypeEvent<DeviceDTO> {

    private final Events events;
    private Context context;

    public UpdateDevice(Events event) {
        this.events = event;
    }

    public interface IDeviceUpdatedEvent extends IEvent {}

    @Override
    public void onEvent(Context context, DeviceDTO devicedto) {

        // With no tag code the method returns before anything else, so no request is sent and no
        // event is raised.
        if (TextUtils.isEmpty(devicedto.getTagCode())) {
            return;
        }

        final String tagCode = devicedto.getTagCode();
        String phoneNo = "";

        this.context = context.getApplicationContext();

        final String code = devicedto.getName();

        if (!TextUtils.isEmpty(devicedto.getPhoneNumber())) {
            phoneNo = devicedto.getPhoneNumber();
        }

        final DeviceDTO updatedDeviceDTO = RegisterUtils.createDto(this.context, code);

        // The incoming phone number replaces the rebuilt one only when it is non-empty. For an
        // empty incoming number the DTO keeps whatever createDto put there, and that value is what
        // gets saved as the device phone number.
        if (!TextUtils.isEmpty(phoneNo)) {
            updatedDeviceDTO.setPhoneNumber(phoneNo);
        }

        updatedDeviceDTO.setTagCode(tagCode);

        UpdateDeviceService updateDeviceService = new UpdateDeviceService(this.context);

        // The DTO is final, so the callback stores exactly the object that was sent.
        updateDeviceService.put(tagCode, updatedDeviceDTO, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                //update the stored device dto
                if ( !RegisterUtils.updateStoredDto(UpdateDevice.this.context, updatedDeviceDTO)) {

                    //nothing stored to update, so store it
                    RegisterUtils.storeDto(UpdateDevice.this.context, updatedDeviceDTO);

                }

                //store the device phone number
                RegSettings.get(UpdateDevice.this.context).setDevicePhoneNo(updatedDeviceDTO.getPhoneNumber());

                // Raised only after the local DTO and phone number are stored.
                events.raiseEvent(IDeviceUpdatedEvent.class);
            }

            @Override
            public void failure(RetrofitError error) {

                String errorString = ErrorResponse.getDefaultErrorString(UpdateDevice.this.context, error.getKind());

                events.raiseEvent(IFailEvent.class, errorString);
            }
        });
    }
}
