/*
 * Shows the splash screen until the customerSettingsGot flag in the shared preferences file is
 * true; once it is, getPlay returns null and the splash is skipped. SplashCompleteEvent launches
 * the Registration feature's FEATUREINTROSCENE scene on success. Otherwise it lets the player move
 * to its next scene.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvilix.core.multidevice.features.registration.fragments.SplashFragment;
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
 * Scene which will show the splash screen until the customer settings have been got.
 */
public class SplashScene implements IPlay {

    private static final String TAG = "SplashScene";

    public SplashScene() {
    }

    @Override
    public Play getPlay(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The file name and key must match wherever
        // customerSettingsGot is written.
        SharedPreferences preferences = context.getSharedPreferences("SuperheroPrefsFile", 0);
        // The default of false means a missing key still shows the splash. Only an explicit true
        // skips it.
        if(preferences != null && preferences.getBoolean("customerSettingsGot", false)) {
            return null;
        }
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder().fragment(SplashFragment.class, "Registration/SplashScreen")
                        .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                        .build())
                .addEvent(SplashCompleteEvent.class)
                .build();
    }

    public static IPlay get() {
        return new SplashScene();
    }


    public static class SplashCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean result) {

            if (result) {
               //this will launch into the feature intro scene
                player.nav().launch(Hub.getInstance(context).getScene("Registration", "FEATUREINTROSCENE"));
            } else {
                // On failure the player just advances, skipping the feature intro.
                player.nav().goNext();
            }
        }
    }
}
