/*
 * Downloads the device configuration for the stored tag code and applies it. onEvent reads the tag
 * code from the hub settings and requests the config. On success the callback runs ConfigParser,
 * marks the device activated, and raises the hub-wide IActivationEvent and then
 * IConfigReceivedEvent on the registration events. On failure it raises IFailEvent with a message
 * for the Retrofit error kind.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.v5.GetDeviceSettingsService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReadDeviceConfig implements Events.IBackgroundEvent, IEvent {

    private final Events events;
    private Context context;

    public ReadDeviceConfig(Events event) {
        this.events = event;
    }

    public interface IConfigReceivedEvent extends IEvent {}

    @Override
    public void onEvent(Context context) {

        this.context = context.getApplicationContext();

        String tagcode = Hub.getSettings(this.context).getTagCode();

        GetDeviceSettingsService getDeviceSettingsService = new GetDeviceSettingsService(this.context);

        // The tag code is passed after the callback, as this service's get takes it as its last
        // argument.
        getDeviceSettingsService.get(new Callback<ConfigDTO>() {
            @Override
            public void success(ConfigDTO configDTO, Response response) {

                //we attempt to parse the config here
                ConfigParser parser = new ConfigParser(ReadDeviceConfig.this.context);

                // This parse call takes no handler, so the activation below follows as soon as
                // parse returns.
                parser.parse(configDTO);

                //mark as activated and raise the activation event
                Hub.getSettings(ReadDeviceConfig.this.context).setActivated(true);

                // The activation event goes to the hub instance's event bus, while the received
                // event below goes to the events passed to the constructor.
                Hub.getInstance(ReadDeviceConfig.this.context).events().raiseEvent(IActivationEvent.class);

                //once that's done, we can then continue with the tasks we have to do.
                events.raiseEvent(IConfigReceivedEvent.class);
            }

            @Override
            public void failure(RetrofitError error) {

                String errorString = ErrorResponse.getDefaultErrorString(ReadDeviceConfig.this.context, error.getKind());

                events.raiseEvent(IFailEvent.class, errorString);
            }
        }, tagcode);
    }
}
