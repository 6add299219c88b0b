package com.fenvilix.healthchecker.ui.plays.Events;

import android.content.Context;

import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Event fired after a launched play has finished; completes or cancels the navigation
 *
 *
 */
public class LaunchComplete implements ICompleteEvent {

    /**
     * {@inheritDoc}
     *
     * @param context  Activity context
     * @param player   Current player
     * @param complete Flag specifying if the event completed successfully
     */
    @Override
    public void onEvent(Context context, IPlayer player, boolean complete) {
        // A successful finish completes the navigation; a failed or abandoned one cancels it, so
        // callers see a distinct outcome.
        if (complete) {
            player.nav().complete();
        } else {
            player.nav().cancel();
        }
    }
}
