/*
 * Builds a one-page play that shows the registration success fragment, but only while a reminder
 * stored under SUCCESS_KEY is present; otherwise getPlay returns null. When the play completes,
 * RegSuccessEvent runs: on success it writes false to that reminder and launches the
 * "Registration" hub feature, and in every case it stops the player. The static get() hands
 * callers a new scene as an IPlay.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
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

public class RegSuccessScene implements IPlay {

    /**
     * Reminder key that getPlay checks and RegSuccessEvent sets to false after a successful
     * finish.
     */
    public static final String SUCCESS_KEY = "REG_SUCCESS";

    @Override
    public Play getPlay(Context context) {

        Reminders reminders = new Reminders(context);

        // No reminder means nothing to show, so the scene yields no play at all.
        if(!reminders.hasReminder(SUCCESS_KEY)) return null;

        // The single part is portrait, has no title or pager transition, and is kept off the back
        // stack; the completion event is passed as a class.
        PlayBuilder playBuilder = PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(RegistrationSuccessFragment.class, "Registration/RegistrationSuccessScreen")
                        .title(null)
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .backStack(false)
                        .build())
                .addEvent(RegSuccessEvent.class);

        return playBuilder.build();
    }

    public static IPlay get(){
        return new RegSuccessScene();
    }

    public static class RegSuccessEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            // Only a successful finish updates the reminder and opens Registration; a failed
            // finish skips both.
            if(success) {
                Reminders reminders = new Reminders(context);
                reminders.setReminder(SUCCESS_KEY, false);
                Hub.getInstance(context).launch("Registration");
            }
            // Sits outside the success check, so the player stops for both outcomes.
            player.stop();
        }
    }
}
