/*
 * A home feature whose launch runs DashBoardPlayer with a play derived from DashBoard. launch
 * always reports success. DashBoardPlay copies DashBoard's parts and config and adds a REFRESH_KEY
 * parameter. It also attaches HockeyAppPlugin when HockeyAppUtils.isHockey is true.
 */
package com.fenvilix.core;

import android.content.Context;

import com.fenvilix.core.plugins.HockeyAppPlugin;
import com.fenvilix.features.base.HomeFeatureBase;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.dashboard.plays.DashBoard;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;

/**
 * Home feature that is responsible for loading
 * the typical home page of the application.
 */
public class HomeFeature extends HomeFeatureBase {

    public HomeFeature(Context context) {
        super(context);
    }

    @Override
    public boolean launch(String... extras) {
        DashBoardPlayer.run(DashBoardPlayer.class, this.context, new DashBoardPlay().getPlay(this.context));
        // Returns true whatever run does, so the caller never falls back.
        return true;
    }

    private static class DashBoardPlay implements IPlay {

        @Override
        public Play getPlay(Context context) {
            PlayBuilder builder = PlayBuilder.Builder();

            Play play = new DashBoard().getPlay(context);

            builder.addParts(play)
                    .setConfig(play.getConfig())
                    .addParam("REFRESH_KEY", this.getClass());

            if (HockeyAppUtils.isHockey(context)) {
                // Extensions are given as classes, not instances.
                builder.addExtension(HockeyAppPlugin.class);
            }

            return builder.build();
        }

    }
}
