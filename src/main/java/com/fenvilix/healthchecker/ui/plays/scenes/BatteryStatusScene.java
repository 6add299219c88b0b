/*
 * Builds a one-part play that shows BatteryStatusTestFragment in portrait with the action bar back
 * option on, and registers an event that broadcasts a battery-status-complete action and completes
 * navigation, or cancels it.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryStatusTestFragment;

public class BatteryStatusScene implements IPlay
{

    @Override
    public Play getPlay(Context context)
    {
        PlayBuilder playBuilder = new PlayBuilder();

        // Add the test to the play
        playBuilder.addPart(
                PartBuilder.Builder()
                .fragment(BatteryStatusTestFragment.class, "Test")
                .orientation(Orientation.Portrait)
                .actionBarBack(true)
                .build())
                .addEvent(BatteryStatusScene.BatteryStatusTestCompleteEvent.class);

        // Built without a hasParts check: the single part is added unconditionally, so there is no
        // null branch here.
        return playBuilder.build();
    }

    /**
     * Referenced by the builder only as a class; it has just the implicit no-argument constructor.
     */
    public static class BatteryStatusTestCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context playerActivity, IPlayer player, boolean b)
        {
            // b false skips the broadcast and cancels navigation.
            if(b)
            {
                // Broadcast the battery test completion.
                Intent intent1 = new Intent();
                intent1.setAction("com.fenvilix.healthchecker.BATTERY_STATUS_TEST_COMPLETE");
                playerActivity.getApplicationContext().sendBroadcast(intent1);

                // Navigation completes only after the broadcast is sent.
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
