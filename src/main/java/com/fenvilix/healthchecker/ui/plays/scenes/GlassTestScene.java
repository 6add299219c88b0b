/*
 * Builds a play from the glass-selector intro part, retitled for screen damage, and reports how
 * that play ends. Before it is added, the part gets a back button and action-bar padding. A null
 * part or a NotAvailableException leaves no play, and getPlay then returns null. Otherwise
 * GlassTestSceneCompleteEvent is attached. On a positive action it broadcasts a completion action
 * before completing navigation; on a negative one it cancels navigation.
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

public class GlassTestScene implements IPlay {

    // PUBLIC ----------------------------------------
    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();

        try {
            Part introPart = IntroLauncher.getIntro(context, IntroType.DEVICE_GLASS_SELECTOR);

            // Only a non-null intro is decorated and added, so a null result leaves the builder
            // empty and leads to the null return below.
            if (introPart != null) {
                playBuilder.addPart(introPart.title(context.getString(R.string.health_checker__screen_damage_title))
                    .actionBarBack(true)
                    .padActionBar(true));
            }

            if (playBuilder.hasParts()) {
                playBuilder.addEvent(GlassTestSceneCompleteEvent.class);
                return playBuilder.build();
            } else {
                return null;
            }
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        // Reached only after NotAvailableException, since every path inside the try returns.
        return null;
    }

    public static Play get(Context context) {
        GlassTestScene glassTestScene = new GlassTestScene();
        return glassTestScene.getPlay(context);
    }

    public static class GlassTestSceneCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean action) {
            if (action) {
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.GLASS_TEST_COMPLETE");
                context.getApplicationContext().sendBroadcast(intent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
