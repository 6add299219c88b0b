/*
 * Drives the insurance path: getPlay shows the assessment screen if tests have already been run,
 * and the insurance entry screen otherwise. getGlassTestOnlyPlay and getAllTestsPlay wrap a
 * DeviceTests scene from the hub, so finishing that scene triggers InsuranceFlowCompleteEvent. On
 * a pass, that event records in settings that the user ran tests and launches the assessment play,
 * whose AssessmentCompleteEvent shuts the player down; on a fail, it cancels. The stored flag is
 * what lets a later getPlay call go straight to the assessment.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.insurance.AssessmentFragment;
import com.fenvilix.healthchecker.ui.fragments.insurance.InsuranceFlowFragment;

public class InsuranceFlow implements IPlay {
    @Override
    public Play getPlay(Context context) {

        PlayBuilder playBuilder = new PlayBuilder();

        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

        // Set to true by InsuranceFlowCompleteEvent after a passed test run; once set, this branch
        // returns the assessment screen and the insurance entry screen is not built.
        if (settingsAdapter.hasUserRanTests()) {

            // This assessment part matches the one built in InsuranceFlowCompleteEvent, so a
            // change to either should be made to both to keep the two routes showing the same
            // screen.
            playBuilder.clearEvents()
                    .addPart(PartBuilder.Builder()
                            .name("AssessmentFragment")
                            .fragment(AssessmentFragment.class, DeviceHealthFeature.ID + "/AssessmentFragment")
                            .extension(DrawerPlugin.class)
                            .orientation(Orientation.Portrait)
                            .title(context.getString(R.string.health_checker__assessment))
                            .build())
                    .addEvent(AssessmentCompleteEvent.class);

            return playBuilder.build();
        }

        playBuilder.addPart(PartBuilder.Builder()
                .fragment(InsuranceFlowFragment.class, DeviceHealthFeature.ID + "/InsuranceFlow")
                .title(context.getString(R.string.hub__app_name))
                .actionBarBack(false)
                .extension(DrawerPlugin.class)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.Standard)
                .build());

        return playBuilder.clearEvents().build();
    }

    public Play getGlassTestOnlyPlay(Context context){

        PlayBuilder playBuilder = new PlayBuilder();

        Hub hub = Hub.getInstance(context);

        // clearEvents runs after play(...), so it acts on whatever the DeviceTests scene brought
        // in, and InsuranceFlowCompleteEvent is the only event added afterwards.
        playBuilder.play(hub.getScene("DeviceTests", "GLASSTESTONLY"))
        .clearEvents()
        .addEvent(InsuranceFlowCompleteEvent.class);

        return playBuilder.build();
    }

    public Play getAllTestsPlay(Context context) {

        PlayBuilder playBuilder = new PlayBuilder();

        Hub hub = Hub.getInstance(context);

        playBuilder.play(hub.getScene("DeviceTests", "ALLTESTS"))
        .clearEvents()
        .addEvent(InsuranceFlowCompleteEvent.class);

        return playBuilder.build();
    }

    public static class InsuranceFlowCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean passed) {

            if(passed) {

                DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
                // The flag is written before the assessment is launched, so a later getPlay goes
                // directly to the assessment.
                settingsAdapter.setUserRanTests(true);

                final PlayBuilder playBuilder = new PlayBuilder();
                playBuilder.clearEvents()
                        .addPart(PartBuilder.Builder()
                                .name("AssessmentFragment")
                                .fragment(AssessmentFragment.class, DeviceHealthFeature.ID + "/AssessmentFragment")
                                .extension(DrawerPlugin.class)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__assessment))
                                .build())
                        .addEvent(AssessmentCompleteEvent.class);

                player.nav().launch(playBuilder.build());
                return;
            }

            player.nav().cancel();
        }
    }

    public static class AssessmentCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean passed) {
            // The passed flag is ignored, and the player is shut down whether or not the
            // assessment passed.
            player.nav().shutDown();
        }
    }
}
