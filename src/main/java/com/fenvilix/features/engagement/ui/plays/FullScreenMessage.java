/*
 * Defines the play that hosts FullScreenMessageFragment as its single part. The part closes from
 * the action bar, uses no pager transition and no action-bar padding. The play sets the screen
 * name Engagement/FullScreenMessage and a transparent action bar.
 */
package com.fenvilix.features.engagement.ui.plays;

import android.content.Context;

import com.fenvilix.features.engagement.ui.fragments.FullScreenMessageFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;

public class FullScreenMessage implements IPlay {
    @Override
    public Play getPlay(Context context) {
        // With just one part there are no pages to move between, and the transparent, unpadded
        // action bar lies over the fragment's own layout.
        return PlayBuilder.Builder()
                .addParts(PartListBuilder.Builder()
                        .add(PartBuilder.Builder()
                                .add(FullScreenMessageFragment.class)
                                .actionBarClose(true)
                                .transition(PagerTransition.None)
                                .padActionBar(false).build())
                        .build())
                .screenName("Engagement/FullScreenMessage")
                .actionBarColorRes(android.R.color.transparent)
                .build();
    }
}
