/*
 * Links this device to the user's email on the server, once. If RegSettings already records the
 * link, success is raised straight away. Otherwise the stored email is posted with the device tag
 * code from the hub settings. The callback then either marks the link as set and raises
 * IDeviceAttachedToUserEvent, or raises IFailEvent with a message for the error kind.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.core.v5.SetDeviceUserService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AttachDeviceToUser implements Events.IBackgroundEvent, IEvent {

    private final Events events;
    private Context context;

    public AttachDeviceToUser(Events event) {
        this.events = event;
    }

    /**
     * Raised on every path that ends with the device counted as attached: the shortcut, a
     * successful post and the 301 error code.
     */
    public interface IDeviceAttachedToUserEvent extends IEvent {}

    @Override
    public void onEvent(Context context) {

        this.context = context.getApplicationContext();

        final RegSettings settings = new RegSettings(this.context);

        if ( settings.isDeviceUserSet()) {
            //just raise success event
            events.raiseEvent(IDeviceAttachedToUserEvent.class);
        } else {
            String email = settings.getEmail();

            SetDeviceUserDTO dto = new SetDeviceUserDTO();

            dto.setEmail(email);

            SetDeviceUserService setDeviceUserService = new SetDeviceUserService(this.context);

            final ISettings settings1 = Hub.getSettings(this.context);

            setDeviceUserService.post(settings1.getTagCode(), dto, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    // Storing the flag first means a later run takes the shortcut branch and sends
                    // no request.
                    settings.setDeviceUserSet(true);
                    events.raiseEvent(IDeviceAttachedToUserEvent.class);
                }

                @Override
                public void failure(RetrofitError error) {

                    // The error code is read from the error response. Code 301 is handled the same
                    // as success, and any other code falls through to a generic failure message.
                    String errorCode = ErrorResponse.getErrorCode(error);

                    //a 301 error still counts as the device being attached
                    if (errorCode.equalsIgnoreCase("301")) {

                        settings.setDeviceUserSet(true);
                        events.raiseEvent(IDeviceAttachedToUserEvent.class);
                    } else {

                        // The message depends only on the Retrofit error kind, not on the server's
                        // error code.
                        String errorString = ErrorResponse.getDefaultErrorString(AttachDeviceToUser.this.context, error.getKind());
                        events.raiseEvent(IFailEvent.class, errorString);
                    }
                }
            });
        }
    }
}
