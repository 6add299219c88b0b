/*
 * Builds a play made of the microphone intro part and reports how that play ends. getPlay asks
 * IntroLauncher for the intro. On NotAvailableException it prints the trace and, with no parts
 * added, returns null. Otherwise MicrophoneTestCompleteEvent is attached. Its onEvent sends a
 * completion broadcast and completes navigation when the action flag is true, or cancels
 * navigation when it is false.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

public class MicrophoneTestScene implements IPlay {

    // PUBLIC ----------------------------------------
    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();

        try {
            Part introPart = IntroLauncher.getIntro(context, IntroType.DEVICE_AUDIO_MICROPHONE);

            playBuilder.addPart(introPart);
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        // Checked outside the try, so an unavailable intro falls through to the null return.
        // Callers of get must handle null.
        if (playBuilder.hasParts()) {
            playBuilder.addEvent(MicrophoneTestCompleteEvent.class);
            return playBuilder.build();
        } else {
            return null;
        }
    }

    public static Play get(Context context) {
        MicrophoneTestScene microphoneTestScene = new MicrophoneTestScene();
        return microphoneTestScene.getPlay(context);
    }

    public static class MicrophoneTestCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean action) {
            if (action) {
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.MICROPHONE_TEST_COMPLETE");
                // The broadcast is sent before complete() is called on the navigator.
                context.getApplicationContext().sendBroadcast(intent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
