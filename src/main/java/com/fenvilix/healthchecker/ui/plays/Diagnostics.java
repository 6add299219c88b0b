/*
 * Builds the diagnostics results play, which is one portrait screen with a back button, plus a
 * Buddy menu item when that option is enabled in settings. If the test launcher is not configured,
 * no play is built and getPlay returns null.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.fonts.FontAwesome;
import com.fenvilix.framework.player.data.MenuEntry;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.DiagnosticsResultFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;

public class Diagnostics implements IPlay {

    @Override
    public Play getPlay(Context context) {

        try {

            // Its return value is unused; it matters only by throwing NotAvailableException, which
            // jumps to the catch below and ends in null.
            TestLauncher.isConfigured(context);

            final DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);

            PlayBuilder playBuilder = new PlayBuilder();

            playBuilder.addPart(PartBuilder.Builder()
                    .fragment(DiagnosticsResultFragment.class, DeviceHealthFeature.ID + "/DiagnosticsResults")
                    .actionBarBack(true)
                    .orientation(Orientation.Portrait)
                    .build());

            // The menu item is added only when enabled, and the test itself is launched when the
            // item is tapped, not while the play is being built.
            if (diagnosticsSettingsAdapter.isBuddyEnabled()){
                playBuilder.addMenuItem("Buddy", FontAwesome.Icon.faw_camera, new MenuEntry.IMenuExecute() {
                    @Override
                    public void execute(IPlayer player) {
                        try {
                            // Uses the player's application context at tap time; if the test is
                            // not available, the stack trace is printed and nothing else happens
                            // here.
                            TestLauncher.launchTest(player.getApplicationContext(), TestType.DEVICE_BUDDY_BUDDY);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            return playBuilder.build();

        } catch (NotAvailableException nae) {}

        return null;
    }
}
