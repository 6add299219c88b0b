/*
 * Produces a single-screen hello play, portrait and with no pager transition, only while the
 * INTRO2 reminder is pending. When the screen completes, the reminder is cleared and the hub is
 * asked to launch "Registration"; the player is stopped in either case.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.diagnostics.features.registration.fragments.HelloFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class HelloScene implements IPlay {
    public static final String INTRO_KEY = "INTRO2";

    @Override
    public Play getPlay(Context context) {
        // Once StartCompleteEvent has cleared INTRO2, getPlay returns null and the hello screen is
        // not offered again.
        if (!new Reminders(context).hasReminder(INTRO_KEY)) {
            return null;
        }

        Play s = PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(HelloFragment.class, "Registration/HelloScreen")
                        .title(null)
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .build())
                .addEvent(StartCompleteEvent.class)
                .build();

        return s;
    }

    /**
     * <b>DO NOT RENAME OR EDIT</b>
     */
    public static IPlay get() {
        return new HelloScene();
    }

    public static class StartCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            if (completed) {
                new Reminders(context).setReminder(INTRO_KEY, false);
                // An incomplete run skips this launch and keeps the reminder, so the hello screen
                // is built again later.
                Hub.getInstance(context).launch("Registration");
            }

            // Unlike the feature scenes, which call nav().shutDown(), this event stops the player
            // directly.
            player.stop();
        }
    }
}
