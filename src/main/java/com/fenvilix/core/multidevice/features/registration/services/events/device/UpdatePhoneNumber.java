/*
 * Pushes this device's details to the server as an update keyed by the stored tag code, then
 * mirrors the result locally. onEvent keeps the application context, builds a DeviceDTO from the
 * stored nickname, sets the tag code on it and hands it to UpdateDeviceService.put with a
 * callback. On success the DTO is saved locally, its phone number is copied into RegSettings and
 * IPhoneNoUpdatedEvent is raised. On failure, a default message for the Retrofit error kind is
 * raised as IFailEvent.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdatePhoneNumber implements Events.IBackgroundEvent, IEvent {

  private final Events events;
  /**
   * Written on every onEvent call, and the callbacks read this field rather than a local, so a
   * second onEvent on the same instance replaces the context that pending callbacks see.
   */
  private Context context;

  /**
   * Interface that subscribers can subscribe to.
   */
  public interface IPhoneNoUpdatedEvent extends IEvent {
  }

  public UpdatePhoneNumber(final Events events) {
    this.events = events;
  }

  @Override
  public void onEvent(final Context context) {
    this.context = context.getApplicationContext();

    final RegSettings regSettings = new RegSettings(this.context);

    final String tagCode = regSettings.getTagCode();

    final DeviceDTO updatedDeviceDTO = RegisterUtils.createDto(this.context, regSettings.getDeviceNickName());

    updatedDeviceDTO.setTagCode(tagCode);

    /*
     * Update phone number on the server
     */
    new UpdateDeviceService(this.context).put(tagCode, updatedDeviceDTO, new Callback<Response>() {
      @Override
      public void success(final Response response, final Response response2) {

        // When updateStoredDto returns false, the DTO goes to storeDto instead, so a failed update
        // still leads to a store attempt.
        if (!RegisterUtils.updateStoredDto(UpdatePhoneNumber.this.context, updatedDeviceDTO)) {
          RegisterUtils.storeDto(UpdatePhoneNumber.this.context, updatedDeviceDTO);
        }

        /*
         * Update local store for updated phone number.
         */
        RegSettings.get(UpdatePhoneNumber.this.context).setDevicePhoneNo(updatedDeviceDTO.getPhoneNumber());

        events.raiseEvent(IPhoneNoUpdatedEvent.class);
      }

      @Override
      public void failure(final RetrofitError retrofitError) {
        // Only the error kind picks the text here; the server's own error code is not inspected,
        // unlike in ValidateCode.
        final String message = ErrorResponse.getDefaultErrorString(UpdatePhoneNumber.this.context, retrofitError.getKind());

        events.raiseEvent(IFailEvent.class, message);
      }
    });

  }
}
