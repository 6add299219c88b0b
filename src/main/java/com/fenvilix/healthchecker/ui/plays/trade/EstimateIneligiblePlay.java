/*
 * Builds a one-screen play that shows IneligibleEstimateFragment under the trade-summary title, in
 * portrait, with no action-bar back button and the standard pager transition. Unlike the test
 * scenes, it attaches no completion event and never returns null.
 */
package com.fenvilix.healthchecker.ui.plays.trade;

import android.content.Context;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.ui.fragments.trade.IneligibleEstimateFragment;

public class EstimateIneligiblePlay implements IPlay {

    // PUBLIC ----------------------------------------
    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        PartBuilder partBuilder = PartBuilder.Builder();

        // The second fragment argument is DeviceHealthFeature.ID with "/IneligibleEstimateScreen"
        // appended, so its value follows any change to that ID.
        playBuilder.addPart(partBuilder.fragment(IneligibleEstimateFragment.class,
            DeviceHealthFeature.ID + "/IneligibleEstimateScreen")
            .title(context.getString(R.string.health_checker__trade_summary))
            .actionBarBack(false)
            .orientation(Orientation.Portrait)
            .transition(PagerTransition.Standard)
            .build());

        return playBuilder.build();
    }
}
