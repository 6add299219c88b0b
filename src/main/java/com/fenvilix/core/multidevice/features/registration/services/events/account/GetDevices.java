/*
 * Asks the device service about a user's devices as a background event, using only the email from
 * the given UserDTO. Success raises a payload-free IContinueEvent to move the flow on. Failure
 * logs the server code and raises IFailEvent with a generic message.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.account;

import android.content.Context;
import android.util.Log;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.GetUserDevicesService;

import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetDevices implements Events.IBackgroundEvent, ITypeEvent<UserDTO> {

	private final Events events;
	private Context context;

	public GetDevices(Events events) {
		this.events = events;
	}

	@Override
	public void onEvent(Context context, UserDTO userDTO) {

		// The application context is kept for the failure callback, which builds its message from
		// it.
		this.context = context.getApplicationContext();
		final String email = userDTO.getEmail();

        // The service's store call takes only the email. On success nothing from the delivered
        // device set is read before continuing.
        new GetUserDevicesService(this.context).store(email, new Callback<Set<DeviceDTO>>() {
                    @Override
                    public void success(Set<DeviceDTO> deviceDTOSet, Response response) {
                        events.raiseEvent(IContinueEvent.class);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Failure in storing devices
                        Log.e("GetDevices", "Server returned code " + ErrorResponse.getErrorCode(retrofitError));
                        // No code gets its own message here. Each failure gets generic text chosen
                        // by the RetrofitError kind, and the code appears only in the log.
                        final String errorText = ErrorResponse.getDefaultErrorString(GetDevices.this.context, retrofitError.getKind());
                        events.raiseEvent(IFailEvent.class, errorText);
                    }
        });
	}

}
