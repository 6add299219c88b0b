/*
 * Builds a single registration success screen titled with the app name and without back stack.
 * RegSuccessEvent sends the user home when the screen completes successfully and stops the player
 * in every case. No condition is checked, so the scene is always shown when reached.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.fragments.RegistrationSuccessFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.R;

/**
 * Scene which shows a success screen for successful registration. Once it completes
 * the user is sent to the home screen.
 */
public class RegSuccessScene implements IPlay {

    public static final String SUCCESS_KEY = "REG_SUCCESS";

    @Override
    public Play getPlay(Context context) {

        // The title comes from the app name resource, not null as in most other scenes.
        // backStack(false) keeps this screen from being returned to.
        return PlayBuilder.Builder()
                .addPart(
                        PartBuilder.Builder()
                                .fragment(RegistrationSuccessFragment.class, "Registration/RegistrationSuccessScreen")
                                .title(context.getString(R.string.app_name))
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.None)
                                .backStack(false)
                                .build())
                .addEvent(RegSuccessEvent.class)
                .build();
    }

    /**
     * Each call returns a new scene instance.
     */
    public static IPlay get() {
        return new RegSuccessScene();
    }

    public static class RegSuccessEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean result) {
            // Going home happens only on success. A false result just stops the player and leaves
            // the user where the player returns them.
            if (result) {
                //On success, this scene will send the user home
                Hub.getInstance(context).goHome();
            }
            // Runs for both results, so this scene always ends the play.
            player.stop();

        }
    }
}
