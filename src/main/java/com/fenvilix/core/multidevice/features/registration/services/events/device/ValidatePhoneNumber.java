/*
 * Asks the server to start verification of a phone number for the device identified by the stored
 * tag code. onEvent wraps the number in a PhoneNumberDTO and posts it through
 * ValidatePhoneNumberService. The success status decides the next step: 201 raises
 * ICodeRequestedEvent so a code can be entered, and any other success status raises
 * ValidateCode.ICodeValidated directly. A failure raises IFailEvent with a message and then
 * ICodeRequestedEvent.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.phonenumber.PhoneNumberDTO;
import com.fenvilix.framework.webservices.core.v5.phonenumber.ValidatePhoneNumberService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ValidatePhoneNumber implements Events.IBackgroundEvent,
        ITypeEvent<String> {
    private String TAG = "ValidatePhoneNumber";

    final Events events;
    /**
     * Assigned in onEvent and read by the callbacks, so it must hold the application context
     * before the post is made.
     */
    Context context;

    /**
     * Interface that subscribers can subscribe to.
     */
    public interface ICodeRequestedEvent extends IEvent {
    }


    public ValidatePhoneNumber(final Events events) {
        Log.d(TAG, "ValidatePhoneNumber()");
        this.events = events;
    }

    @Override
    public void onEvent(Context context, final String phoneNumber) {
        Log.d(TAG, "onEvent()");
        this.context = context.getApplicationContext();

        final RegSettings regSettings = new RegSettings(this.context);

        PhoneNumberDTO phoneDto = new PhoneNumberDTO();
        phoneDto.setPhoneNumber(phoneNumber);

        Log.d(TAG, "regSettings.getTagCode(): " + regSettings.getTagCode());
        new ValidatePhoneNumberService(this.context).post(regSettings.getTagCode(), phoneDto, new Callback<Response>() {
            @Override
            public void success(final Response t, final Response response) {
                Log.d(TAG, "success(): " + t.getStatus());
                // For example, a 201 response leads to the code-entry step, while a 200 response
                // takes the else branch and is reported with the same event that ValidateCode
                // raises after a code is accepted.
                if (t.getStatus() == 201) {

                    Log.d(TAG, "success 201->ICodeRequestedEvent");
                    events.raiseEvent(ICodeRequestedEvent.class);
                } else {
                    Log.d(TAG, "success raiseEvent->ValidateCode.ICodeValidated.class");
                    events.raiseEvent(ValidateCode.ICodeValidated.class);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                String message = "";
                // Only NETWORK-kind errors get the generic text for their kind; HTTP and all other
                // kinds show the SMS-failure string, whatever the server returned.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {

                    message = ErrorResponse.getDefaultErrorString(ValidatePhoneNumber.this.context, error.getKind());
                } else {

                    message = ValidatePhoneNumber.this.context.getString(R.string.registration__sms_failed);
                }

                // The failure is shown, and the code entry step is still offered.
                events.raiseEvent(IFailEvent.class, message);
                events.raiseEvent(ICodeRequestedEvent.class);
            }
        });

    }

}
