/*
 * Builds a play with one named portrait screen showing the generic diagnostics summary, titled
 * from string resources, with an action-bar back button and no page transition.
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
import com.fenvilix.healthchecker.ui.fragments.GenericResultsFragment;

public class GenericSummaryScene implements IPlay {
    @Override
    public Play getPlay(Context context) {

        PlayBuilder playBuilder = new PlayBuilder();

        // Always returns a play, whatever the stored state; no settings are read and no completion
        // event is attached.
        playBuilder.addPart(PartBuilder.Builder()
                .name("GenericSummaryFragment")
                .fragment(GenericResultsFragment.class, "HealthChecker/GenericSummaryFragment")
                .title(context.getString(R.string.health_checker__diagnostics_summary))
                .orientation(Orientation.Portrait)
                .actionBarBack(true)
                .transition(PagerTransition.None).build());


        return playBuilder.build();
    }
}
