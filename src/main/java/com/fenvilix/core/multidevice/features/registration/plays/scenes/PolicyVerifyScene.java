/*
 * Always builds the auth code screen play, with back stack enabled and the device service
 * extension attached; unlike the other gated scenes, getPlay never returns null.
 * VerifyCompleteEvent replaces this scene with the RegistrationFlow Success checkpoint when
 * verification succeeds. On failure it sends the user home and cancels navigation.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.util.Log;

import com.fenvilix.core.multidevice.features.registration.fragments.AuthCodeFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Scene which shows the auth code screen to verify the policy.
 */
public class PolicyVerifyScene implements IPlay {
    private static final String TAG = "PolicyVerifyScene";

    @Override
    public Play getPlay(Context context) {
        Log.d(TAG, "Policy verification scene");
        // No setting or reminder is checked here, so this scene is shown every time it is reached.
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder().fragment(AuthCodeFragment.class, "Registration/AuthCodeScreen")
                        .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                        .backStack(true)
                        .extension(DeviceController.DeviceServiceExt.class)
                        .build())
                .addEvent(VerifyCompleteEvent.class)
                .build();
    }

    /**
     * Each call returns a new scene instance.
     */
    public static IPlay get() {
        return new PolicyVerifyScene();
    }

    public static class VerifyCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean result) {
            // Success hands over to the Success checkpoint through replace(), so this scene does
            // not stay underneath it.
            if (result) {
                Log.d(TAG, "VerifyCompleteEvent success");
                //Once the policy has been verified, we jump to the success screen for this workflow
                player.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Success));
            } else {
                // Unlike PhoneVerifyScene, failure always goes home without checking whether
                // skipping is allowed, and then cancels navigation.
                Hub.getInstance(context).goHome();
                player.nav().cancel();
            }
        }
    }
}
