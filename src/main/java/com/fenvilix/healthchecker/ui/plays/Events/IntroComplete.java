package com.fenvilix.healthchecker.ui.plays.Events;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Event fired after an introduction has completed and launches the corresponding test play
 *
 *
 */
public class IntroComplete implements ICompleteEvent {

    /**
     * {@inheritDoc}
     *
     * @param context  Activity context
     * @param player   Current player
     * @param complete Flag specifying if the event completed successfully
     */
    @Override
    public void onEvent(Context context, IPlayer player, boolean complete) {
        // Only a successful completion advances the flow; any other outcome cancels the whole
        // navigation rather than moving on.
        if (complete) {
            Log.d("HealthChecker", "IntroComplete event called");
            // Advances from the first entry on the navigation stack, not the current one, so the
            // step after the introduction is reached.
            player.nav().getStack().first().goNext();
        } else {
            player.nav().cancel();
        }


    }
}
