/*
 * Builds a play holding the all-buttons device test intro, with back navigation in the action bar
 * and ButtonTestsScene's completion event, or returns null when that intro is unavailable.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.scenes.ButtonTestsScene;

public class ButtonTestWithIntroScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();
        Log.d("ButtonTestScene", "ButtonTestWithIntroScene used");
        try {
            // If IntroLauncher throws NotAvailableException the stack trace is printed and the
            // builder stays empty, which the hasParts check turns into a null result.
            builder.addPart(IntroLauncher.getIntro(context, IntroType.DEVICE_BUTTON_ALL).actionBarBack(true));
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        if (builder.hasParts()) {
            builder.addEvent(ButtonTestsScene.ButtonTestsCompleteEvent.class);
            return builder.build();
        }

        return null;
    }
}
