/*
 * Builds the diagnostics onboarding play while the FEATURE reminder is pending: an opening tile,
 * one middle tile per intro card title stored in RegSettings, and a final tile, all portrait and
 * swipeable. The play carries IntroCompleteEvent, the device-service extension and the
 * dark-background indicator. On completion the reminder is cleared and the registration flow
 * resumes at Start, and the player is shut down either way.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.MiddleRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.diagnostics.features.registration.fragments.DiagOnboardingFragment;
import com.fenvilix.diagnostics.features.registration.plays.DiagnosticsRegistrationFlow;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.controls.IndicatorPluginDarkBackground;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeatureScene implements IPlay {
    /**
     * Shared with BrightStarFeatureScene, so clearing it after either intro makes both getPlay
     * methods return null.
     */
    public static final String FEATURE_KEY = "FEATURE";
    private final String TAG = "DiagsFeatureScene";
    private final String INITIAL_SCREEN = "INITIAL_SCREEN";
    private final String FINAL_SCREEN ="FINAL_SCREEN";
    private final String GENERAL_SETTINGS= "General";
    private final String DIAGNOSTICS = "Diagnostics";

    @Override
    public Play getPlay(Context context) {
        return getPlay(context, IntroCompleteEvent.class);
    }

    private Play getPlay(Context context, Class<? extends ICompleteEvent> cls) {
        if (!new Reminders(context).hasReminder(FEATURE_KEY)) {
            return null;
        }

        RegSettings regSettings = new RegSettings(context);

        List<String> introCards = new ArrayList<>();

        // A null or empty setting leaves the list empty, which gives just the opening and final
        // tiles.
        if (regSettings.getIntroCards()!=null && regSettings.getIntroCards().length()>0){
            // The setting is split on commas with no trimming, so each piece is compared and shown
            // exactly as stored.
            introCards = Arrays.asList(regSettings.getIntroCards().split(","));
        }

        Log.d(TAG, "IntroCards: "+introCards);

        PlayBuilder ps = PlayBuilder.Builder();

        // The opening and final tiles both use DiagOnboardingFragment and differ only in screen
        // name and their TEXT string.
        ps.addPart(PartBuilder.Builder()
                .fragment(DiagOnboardingFragment.class, "Registration/Intro")
                .orientation(Orientation.Portrait)
                .param("TEXT", context.getString(R.string.registration__onboarding_tile_opening))
                .swipeable(true)
                .actionBarClose(false)
                .build());

        if (introCards.size() > 0){
            for (String title : introCards){
                // Example: "Camera,General,Battery" gives the tiles Opening, Camera, Battery and
                // Final, because General and Diagnostics are excluded by exact match.
                if (title.equals(GENERAL_SETTINGS) || title.equals(DIAGNOSTICS))
                    continue; //do not add hidden intro cards

                Log.d(TAG, "Adding "+title+ " Intro screen");

                // Each middle tile passes its title to MiddleRegistrationFragment as the TITLE
                // param.
                ps.addPart(PartBuilder.Builder()
                        .fragment(MiddleRegistrationFragment.class, "Registration/Middle")
                        .orientation(Orientation.Portrait)
                        .param("TITLE", title)
                        .swipeable(true)
                        .actionBarClose(false)
                        .build());
            }
        }

        ps.addPart(PartBuilder.Builder()
                .fragment(DiagOnboardingFragment.class, "Registration/Final")
                .orientation(Orientation.Portrait)
                .param("TEXT", context.getString(R.string.registration__onboarding_tile_final))
                .actionBarClose(false)
                .swipeable(true)
                .build());

        ps.addEvent(IntroCompleteEvent.class);
        ps.addExtension(DiagnosticsController.DeviceServiceExt.class);
        ps.addExtension(IndicatorPluginDarkBackground.class);

        Play e = ps.actionBarColorRes(com.fenvilix.phonevalidation.R.color.action_bar_background).build();

        return e;
    }

    /**
     * <b>DO NOT RENAME OR EDIT</b>
     */
    public static IPlay get() {
        return new FeatureScene();
    }

    public static class IntroCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            // Only a completed onboarding clears FEATURE, so an abandoned one is built again the
            // next time getPlay is asked; the run call continues the flow from the Start
            // checkpoint.
            if (completed) {
                new Reminders(context).setReminder(FEATURE_KEY, false);
                DiagnosticsRegistrationFlow.get(context).run(RegistrationFlow.CheckPoint.Start);
            }

            // Shuts the player down after either outcome.
            player.nav().shutDown();
        }
    }
}
