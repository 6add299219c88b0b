/*
 * Builds a one-page play showing TermsFragment with the TermsController.TermsExt extension
 * attached. The play is offered only when the TERMS_KEY reminder is present and the SDK settings
 * do not yet record the terms as accepted; otherwise getPlay returns null. On completion,
 * TermsComplete writes false to that reminder and launches the "Registration" feature if the play
 * succeeded, then stops the player either way. get() returns a new scene for callers that take an
 * IPlay.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.diagnostics.features.registration.fragments.TermsFragment;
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
 * Controls the Terms and conditions registration page.
 */
public class TermsScene implements IPlay {

    /**
     * Reminder key read by getPlay and set to false by TermsComplete after success.
     */
    public static final String TERMS_KEY = "TERMS2";

    @Override
    public Play getPlay(Context context) {

        Reminders reminders = new Reminders(context);
        ISettings sdkSettings = Hub.getSettings(context);

        // Either condition alone suppresses the page: a missing reminder or terms already accepted
        // both give null.
        if (!reminders.hasReminder(TERMS_KEY) || sdkSettings.getTermsAccepted()) return null;

        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(TermsFragment.class, "Registration/TsAndCsScreen")
                        .title(null)
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .extension(TermsController.TermsExt.class)
                        .build())
                .addEvent(TermsComplete.class)
                .build();
    }

    public static IPlay get(){
        return new TermsScene();
    }

    public static class TermsComplete implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {

            // Only acceptance (a successful finish) updates the reminder and moves on to
            // Registration.
            if (success) {
                Reminders reminders = new Reminders(context);
                reminders.setReminder(TERMS_KEY, false);

                Hub.getInstance(context).launch("Registration");
            }
            // Runs whatever the outcome, so the player always stops.
            player.stop();

        }
    }




}
