/*
 * Builds the SMS code entry play and handles its end. getPlay returns null when phone validation
 * is off. Otherwise it returns one portrait part backed by VerifyCodeFragment, with the device and
 * phone service extensions, and CodeVerifyCompleteEvent as its completion event. On success the
 * event swaps the current play for the Success checkpoint's hub scene. On failure it stops the
 * player.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.util.Log;

import com.fenvilix.core.multidevice.features.registration.fragments.VerifyCodeFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.PhoneFlowController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class CodeVerifyScene implements IPlay
{
    private static final String TAG = "CodeVerifyScene";

    @Override
    public Play getPlay(Context context)
    {

            RegSettings settings = new RegSettings(context);

            // Returns null instead of an empty play when validation is off, so callers get no play
            // at all.
            if (!settings.isPhoneValidationOn()) {
                Log.d(TAG, "Phone validate() is disabled");
                return null; // do not show this scene when phone number doesn't need to be validate()
            }

            return PlayBuilder.Builder()
                    .addPart(PartBuilder.Builder()
                            .fragment(VerifyCodeFragment.class, "Registration/SMSCodeScreen")
                            .title(null)
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.None)
                            .extension(DeviceController.DeviceServiceExt.class) // must integrate with Device Management service
                            .extension(PhoneFlowController.PhoneServiceExt.class)
                            .build())
                    .addEvent(CodeVerifyCompleteEvent.class)
                    .build();
    }


    public static IPlay get()
    {
        return new CodeVerifyScene();
    }


    public static class CodeVerifyCompleteEvent implements ICompleteEvent
    {
        @Override
        public void onEvent(Context context, IPlayer player, boolean shouldAdvance)
        {
            Log.d(TAG, "ICompleteEvent()");
            //With this code the user should never come back here after the code is verified
            if (shouldAdvance)
            {
                Log.d(TAG, "ICompleteEvent() success");
                // getSceneForCheckPoint also stores Success as the checkpoint. Success has no case
                // in run's switch, so a later run() would send the user home through default.
                player.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Success));

            }
            else
            {
                Log.d(TAG, "ICompleteEvent() player.stop()");
                // Not advancing stops the player rather than cancelling the play.
                player.stop();
            }
        }
    }
}
