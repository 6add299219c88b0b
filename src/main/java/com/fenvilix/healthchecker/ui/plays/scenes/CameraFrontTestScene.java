/*
 * Builds a play made of the front-camera intro part and reports how that play ends. getPlay asks
 * IntroLauncher for the intro. If that throws NotAvailableException, the trace is printed, the
 * builder stays empty and getPlay returns null. Otherwise CameraFrontTestCompleteEvent is attached
 * to the play. Its onEvent either broadcasts a completion action and completes navigation, or
 * cancels navigation, depending on the action flag.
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

public class CameraFrontTestScene implements IPlay {

    // PUBLIC ----------------------------------------
    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();

        try {
            Part introPart = IntroLauncher.getIntro(context, IntroType.DEVICE_CAMERA_FRONT);

            playBuilder.addPart(introPart);
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        // The emptiness check sits after the try block, so the failing path and the normal path
        // both arrive here. Callers of get must expect null.
        if (playBuilder.hasParts()) {
            playBuilder.addEvent(CameraFrontTestCompleteEvent.class);
            return playBuilder.build();
        } else {
            return null;
        }
    }

    public static Play get(Context context) {
        CameraFrontTestScene cameraFrontTestScene = new CameraFrontTestScene();
        return cameraFrontTestScene.getPlay(context);
    }

    public static class CameraFrontTestCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean action) {
            if (action) {
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.CAMERA_FRONT_TEST_COMPLETE");
                context.getApplicationContext().sendBroadcast(intent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
