/*
 * Launch entry points that start the player as this subclass: one overload builds the default play
 * from DashBoard, the other runs a play supplied by the caller.
 */
package com.fenvilix.framework.hub.dashboard;

import android.content.Context;

import com.fenvilix.framework.hub.dashboard.plays.DashBoard;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;

/**
 * This class wraps PlayerActivity with a DashBoard Play
 * */

public class DashBoardPlayer extends PlayerActivity {

    /**
     * DrawerPlugin compares feature ids to this value ignoring case and moves the match to the end
     * of the drawer.
     */
    public static final String HOME_FEATURE = "Home";

    public static void run(Context context) {
        run(DashBoardPlayer.class, context, new DashBoard().getPlay(context));
    }

    public static void run(Context context, Play play){
        run(DashBoardPlayer.class, context, play);
    }

}
