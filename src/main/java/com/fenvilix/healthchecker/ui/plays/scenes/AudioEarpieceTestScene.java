/*
 * Builds a play holding the earpiece audio intro; when the play ends, its event broadcasts an
 * earpiece-test-complete action and completes navigation, or cancels navigation when the flag is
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

public class AudioEarpieceTestScene implements IPlay
{
    @Override
    public Play getPlay(Context context)
    {
        PlayBuilder playBuilder = new PlayBuilder();

        // Add some tests to the play - the tests are being organized by type
        try{playBuilder.addPart(IntroLauncher.getIntro(context, IntroType.DEVICE_AUDIO_EARPIECE));}catch(NotAvailableException e){e.printStackTrace();}


        // Make sure there are parts to the playbuilder
        if(playBuilder.hasParts())
        {
            // The completion event is registered only once the intro part has been added.
            playBuilder.addEvent(AudioEarpieceTestCompleteEvent.class);
            return playBuilder.build();
        }else{
            // If IntroLauncher threw NotAvailableException, the builder has no parts and callers
            // get null instead of a play.
            return null;
        }
    }

    /**
     * Shortcut that builds from a fresh scene instance, with the same null result when the intro
     * is unavailable.
     */
    public static Play get(Context context) { return new AudioEarpieceTestScene().getPlay(context); }

    /* Capture the completion of the tests. */
    public static class AudioEarpieceTestCompleteEvent implements ICompleteEvent
    {
        public AudioEarpieceTestCompleteEvent() { super(); }

        @Override
        public void onEvent(Context playerActivity, IPlayer player, boolean b)
        {
            // b true: broadcast, then complete; b false: cancel without any broadcast.
            if(b)
            {
                // Broadcast the earpiece test completion.
                Intent intent1 = new Intent();
                intent1.setAction("com.fenvilix.healthchecker.AUDIO_EARPIECE_TEST_COMPLETE");
                playerActivity.getApplicationContext().sendBroadcast(intent1);

                // Called after the broadcast, so the action is sent before navigation completes.
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
