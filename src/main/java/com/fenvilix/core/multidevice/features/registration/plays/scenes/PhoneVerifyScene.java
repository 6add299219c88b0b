/*
 * Plays the phone validation flow only when RegSettings has phone validation switched on;
 * otherwise getPlay returns null. The wrapped play gets the device service extension, and its
 * completion events are replaced by VerifyCompleteEvent. On success the event does one of two
 * things. It copies the verified number into the auth code and raises progress and
 * subscription-creation events through DeviceController, or it replaces the scene with the Success
 * checkpoint. On failure it cancels navigation, going home first only when skipping is allowed.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.util.Log;

import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.phonevalidation.PhoneValidationPlay;

/**
 * Scene which will optionally show the Phone validation flow based on settings.  If configured,
 * the successfully verified number is used as the auth code for the device.
 */
public class PhoneVerifyScene implements IPlay {
    private static final String TAG = "PhoneVerifyScene";

    @Override
    public Play getPlay(Context context) {
        RegSettings settings = new RegSettings(context);
        if(settings.isPhoneValidationOn()) {
            // clearEvents comes before addEvent, so VerifyCompleteEvent is not removed along with
            // the events carried in from the phone-validation play. Swapping the two calls would
            // leave this scene with no completion handler.
            return PlayBuilder.Builder()
                    .play(new PhoneValidationPlay(settings.usePhoneAsAuthCode()).getPlay(context))
                    .addExtension(DeviceController.DeviceServiceExt.class)
                    .clearEvents()
                    .addEvent(VerifyCompleteEvent.class)
                    .build();
        }

        return null;
    }

    public static IPlay get() {
        return new PhoneVerifyScene();
    }

    public static class VerifyCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean result) {
            // The application context is used because it is also passed to DeviceController, whose
            // events outlive this callback.
            RegSettings settings = new RegSettings(context.getApplicationContext());
            if (result) {
                Log.d(TAG, "VerifyCompleteEvent success");
                //If the phone number is to be used as the auth code then set it and
                //raise the subscription events instead of going to the success screen.
                if(settings.usePhoneAsAuthCode() && settings.isPhoneVerified()) {
                    settings.setAuthCode(settings.getDevicePhoneNo());
                    // This branch does not touch player navigation; the raised device events
                    // decide what happens next.
                    DeviceController.events(context.getApplicationContext())
                            .raiseEvent(IProgressEvent.class)
                            .raiseEvent(CreateSubscription.class);
                } else {
                    player.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Success));
                }

            } else {
                // Going home depends on the skip setting, but cancel() runs in every failure case.
                if (settings.isSkipAllowed()) {
                    Hub.getInstance(context).goHome();
                }
                player.nav().cancel();
            }
        }
    }
}
