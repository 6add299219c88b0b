/*
 * Builds a play from the touch-screen intro part and reports how that play ends. The intro is
 * given the touch-test title and a back button in one chain, then added. On NotAvailableException
 * the trace is printed and getPlay returns null. Otherwise TouchTestSceneCompleteEvent is
 * attached. Its onEvent broadcasts a completion action and completes navigation when the action
 * flag is true, or cancels navigation when it is false.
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
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

public class TouchTestScene implements IPlay {

    // PUBLIC ----------------------------------------
    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();

        try {
            // title and actionBarBack are called directly on getIntro's result, so they run only
            // when getIntro returns without throwing.
            Part introPart = IntroLauncher.getIntro(context, IntroType.DEVICE_TOUCH)
                .title(context.getString(R.string.health_checker__touch_screen_test_title))
                .actionBarBack(true);

            playBuilder.addPart(introPart);

            if (playBuilder.hasParts()) {
                playBuilder.addEvent(TouchTestSceneCompleteEvent.class);
                return playBuilder.build();
            } else {
                return null;
            }
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        // Reached only after NotAvailableException, since both branches inside the try return.
        return null;
    }

    public static Play get(Context context) {
        TouchTestScene touchTestScene = new TouchTestScene();
        return touchTestScene.getPlay(context);
    }

    public static class TouchTestSceneCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean action) {
            if (action) {
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.TOUCH_TEST_COMPLETE");
                context.getApplicationContext().sendBroadcast(intent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
