/*
 * Builds a play from the charging intro and attaches ChargingTestSceneCompleteEvent, which
 * broadcasts a charging-test-complete action and completes navigation, or cancels when its flag is
 * false.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

public class BatteryChargingScene implements IPlay
{
    @Override
    public Play getPlay(Context context)
    {
        PlayBuilder playBuilder = new PlayBuilder();

        // Add some parts to the play

        try
        {
            // A NotAvailableException here is printed and swallowed, leaving the builder empty.
            playBuilder.addPart(IntroLauncher.getIntro(context, IntroType.DEVICE_CHARGING));
        } catch(NotAvailableException nae) { nae.printStackTrace(); }


        // Make sure there are parts to the playbuilder
        if(playBuilder.hasParts())
        {
            playBuilder.addEvent(BatteryChargingScene.ChargingTestSceneCompleteEvent.class);
            return playBuilder.build();
        }else{
            // An empty builder yields null, so whoever calls getPlay must check for it.
            return null;
        }
    }

    /**
     * Has only the implicit no-argument constructor; the builder receives it as a class object.
     */
    public static class ChargingTestSceneCompleteEvent implements ICompleteEvent
    {
        @Override
        public void onEvent(Context playerActivity, IPlayer player, boolean b)
        {
            // With b false nothing is broadcast and navigation is cancelled.
            if(b)
            {
                // Broadcast the charging test completion.
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.CHARGING_TEST_COMPLETE");
                playerActivity.getApplicationContext().sendBroadcast(intent);

                // Completes navigation after the broadcast has been sent.
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
