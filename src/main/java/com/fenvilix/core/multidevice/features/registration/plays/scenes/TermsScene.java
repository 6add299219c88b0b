/*
 * Shows the terms screen with the terms controller extension only while the TERMS2 reminder is set
 * and the settings do not yet record the terms as accepted. Otherwise getPlay returns null.
 * TermsComplete, on success, clears the reminder, marks both location and terms as agreed, and
 * relaunches Registration. It stops the player in every case.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.TermsFragment;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class TermsScene implements IPlay {

    /**
     * getPlay and TermsComplete share this key, so both must use the same value.
     */
    public static final String TERMS_KEY = "TERMS2";

    @Override
    public Play getPlay(Context context) {
        // If we don't need to accept the terms, skip it altogether
        Reminders reminders = new Reminders(context);
        // Settings are read before the reminder check but used only after it.
        ISettings settings = Hub.getSettings(context);
        // A cleared reminder skips the terms even if the settings say they were never accepted.
        if (!reminders.hasReminder(TERMS_KEY)) {
            return null;
        }

        // Both checks must pass for the screen to appear. If the terms are already accepted, the
        // screen is skipped even when the reminder is still set.
        if (settings.getTermsAccepted()) {
            return null;
        }

        return PlayBuilder.Builder().addPart(PartBuilder.Builder().fragment(TermsFragment.class, "Registration/TsAndCsScreen")
                .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                .extension(TermsController.TermsExt.class)
                .build())
                .addEvent(TermsComplete.class)
                .build();
    }

    public static IPlay get() {
        return new TermsScene();
    }

    public static class TermsComplete implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean result) {
            if (result) {
                Reminders reminders = new Reminders(context);
                reminders.setReminder(TERMS_KEY, false);
                // Accepting the terms also records location consent, so both flags become true
                // together.
                Hub.getSettings(context).setLocationAgreed(true).setTermsAccepted(true);
                Hub.getInstance(context).launch("Registration");
            }
            // Runs for both results. On rejection the reminder and flags stay unchanged, so the
            // terms are shown again later.
            player.stop();
        }
    }

}
