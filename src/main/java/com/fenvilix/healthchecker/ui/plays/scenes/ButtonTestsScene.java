/*
 * Builds a play from four button tests, volume up, volume down, power and home, in that order, and
 * attaches an event that broadcasts a button-tests-complete action and completes navigation, or
 * cancels it.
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
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;

public class ButtonTestsScene implements IPlay
{
    @Override
    public Play getPlay(Context context)
    {
        PlayBuilder playBuilder = new PlayBuilder();

        // Add some tests to the play - the tests are being organized by type

        try
        {
            // One try covers all four calls: if power throws NotAvailableException, the volume up
            // and down parts are already added, home is skipped, and the play is built from those
            // two.
            playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_UP))
                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN))
                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_POWER))
                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_HOME));
        } catch(NotAvailableException nae) { nae.printStackTrace(); }

        // Make sure there are parts to the playbuilder
        if(playBuilder.hasParts())
        {
            // The event is registered only when at least one test part made it in.
            playBuilder.addEvent(ButtonTestsScene.ButtonTestsCompleteEvent.class);

            return playBuilder.build();
        }else{
            // Null when no parts were added, for example when volume up threw first.
            return null;
        }

    }

    public static Play get(Context context)
    {
        // Builds from a fresh scene on each call, so the result can be null too.
        return new ButtonTestsScene().getPlay(context);
    }

    /* Capture the completion of the tests. */
    public static class ButtonTestsCompleteEvent implements ICompleteEvent
    {
        public ButtonTestsCompleteEvent() { super(); }

        @Override
        public void onEvent(Context playerActivity, IPlayer player, boolean b)
        {
            // false cancels with no broadcast; true broadcasts and then completes.
            if(b)
            {
                // Broadcast the button tests completion.
                Intent intent1 = new Intent();
                intent1.setAction("com.fenvilix.healthchecker.BUTTON_TESTS_COMPLETE");
                playerActivity.getApplicationContext().sendBroadcast(intent1);

                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
