/*
 * Builds a play with a single portrait screen for capturing the device IMEI, titled with the
 * identity-settings string and shown with no page transition.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.ImeiCaptureFragment;

public class ImeiCapturePlay implements IPlay {

    @Override
    public Play getPlay(Context context) {

       PlayBuilder playBuilder = new PlayBuilder();
       // Back is turned off in the action bar, and unlike the colour selection play, no completion
       // event is attached.
       playBuilder.addPart(PartBuilder.Builder()
        .fragment(ImeiCaptureFragment.class, "ImeiCapture")
        .actionBarBack(false)
        .title(context.getString(R.string.health_checker__identity_settings_title))
        .orientation(Orientation.Portrait)
        .transition(PagerTransition.None).build());

        return playBuilder.build();
    }
}
