/*
 * Builds a three-card intro play, with DiagIntroPlugin as its indicator and the diagnostics
 * device-service extension, but only while the reminder under FeatureScene.FEATURE_KEY is still
 * pending. Each card carries the terms-and-conditions text. Finishing the intro clears that
 * reminder and resumes the registration flow at the Start checkpoint, and in every case the player
 * is shut down afterwards.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.diagnostics.features.registration.plays.DiagIntroPlugin;
import com.fenvilix.diagnostics.features.registration.plays.DiagnosticsRegistrationFlow;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.intro.Intro;
import com.fenvilix.framework.intro.IntroView;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class BrightStarFeatureScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        // The public entry fixes the completion event to IntroCompleteEvent; the private overload
        // takes the event class as a parameter.
        return getPlay(context, IntroCompleteEvent.class);
    }

    private Play getPlay(Context context, Class<? extends ICompleteEvent> cls) {
        // Returning null means there is nothing to show once the reminder is cleared, either by
        // this scene or by FeatureScene, since both use the same key.
        if (!new Reminders(context).hasReminder(FeatureScene.FEATURE_KEY)) {
            return null;
        }

        // The first card has no partName and uses the logo; the next two share the nav title and
        // use diagnostics images.
        Play s = Intro.Builder(context)
                .add(IntroView.Builder(context)
                        .setApplyIconTint(false)
                        .setIntroSubTitle(context.getString(com.fenvilix.R.string.health_checker__tagline))
                        .body(context.getString(com.fenvilix.R.string.registration__get_started))
                        .showTAndCsText(true)
                        .tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
                        .image(com.fenvilix.R.drawable.ic_logo)
                        .build())
                .add(IntroView.Builder(context)
                        .setApplyIconTint(false)
                        .partName(context.getString(com.fenvilix.R.string.registration__intro_screen_nav_title))
                        .setIntroSubTitle(context.getString(com.fenvilix.R.string.registration__feature_diagnostics_trade_title))
                        .body(context.getString(com.fenvilix.R.string.registration__feature_diagnostics_trade))
                        .showTAndCsText(true)
                        .tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
                        .image(R.drawable.ic_intro_diagnostics)
                        .build())
                .add(IntroView.Builder(context)
                        .setApplyIconTint(false)
                        .partName(context.getString(com.fenvilix.R.string.registration__intro_screen_nav_title))
                        .setIntroSubTitle(context.getString(com.fenvilix.R.string.registration__feature_diagnostics_get_cash))
                        .body(context.getString(com.fenvilix.R.string.registration__feature_diagnostics_questions))
                        .showTAndCsText(true)
                        .tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
                        .image(R.drawable.diagnostics_wallet)
                        .build())
                .indicator(DiagIntroPlugin.class)
                .screenName("Registration/Intro")
                .build(cls);

        // The built intro is wrapped in a second play so the device-service extension and action
        // bar colour can be added around it.
        PlayBuilder ps = new PlayBuilder();
        ps.play(s);

        Play d= ps.addExtension(DiagnosticsController.DeviceServiceExt.class).actionBarColorRes(com.fenvilix.phonevalidation.R.color.action_bar_background).build();
        return d;
    }

    /**
     * <b>DO NOT RENAME OR EDIT</b>
     */
    public static IPlay get() {
        // Hands out a new instance on each call; the scene has no fields, so nothing carries over
        // between calls.
        return new BrightStarFeatureScene();
    }

    public static class IntroCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            // Only a completed intro clears the reminder and moves on; an unfinished one leaves
            // the reminder set, so the intro can be offered again.
            if (completed) {
                new Reminders(context).setReminder(FeatureScene.FEATURE_KEY, false);
                DiagnosticsRegistrationFlow.get(context).run(RegistrationFlow.CheckPoint.Start);
            }

            // Runs for both outcomes, so the player closes whether or not the intro was finished.
            player.nav().shutDown();
        }
    }
}
