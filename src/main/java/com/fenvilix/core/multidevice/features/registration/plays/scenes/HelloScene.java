/*
 * Builds a one-screen play that shows HelloFragment, but only while the INTRO2 reminder is set;
 * otherwise getPlay returns null and no play is offered. StartCompleteEvent and getPlay share that
 * reminder through Reminders. A successful completion clears the reminder, launches the
 * Registration feature and stops the player.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.HelloFragment;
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
 * Scene which shows the Hello screen once and then navigates to the Registration feature.
 */
public class HelloScene implements IPlay {

    /**
     * getPlay reads this key and StartCompleteEvent clears it, so both sides must keep using the
     * same value.
     */
    public static final String INTRO_KEY = "INTRO2";

    @Override
    public Play getPlay(Context context) {
        Reminders reminders = new Reminders(context);
        // A null play means this scene has nothing to show, so the player can move past it.
        if (!reminders.hasReminder(INTRO_KEY)) {
            return null;
        }

        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder().fragment(HelloFragment.class, "Registration/HelloScreen")
                        .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                        .build())
                .addEvent(StartCompleteEvent.class)
                .build();
    }

    /**
     * Each call returns a new instance, so no state is kept between plays.
     */
    public static IPlay get() {
        return new HelloScene();
    }

    public static class StartCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean result) {
            // On a false result the reminder stays set, so the hello screen is offered again the
            // next time getPlay runs.
            if (result) {
                Reminders reminders = new Reminders(context);
                reminders.setReminder(INTRO_KEY, false);
                Hub.getInstance(context).launch("Registration");
            }
            // Runs for both results, so the player always stops once this scene completes.
            player.stop();
        }
    }
}
