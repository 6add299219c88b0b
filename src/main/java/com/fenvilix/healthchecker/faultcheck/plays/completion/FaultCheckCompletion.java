/*
 * Handles the completion event of a fault-check play. A forward completion raises a
 * FaultCheckEvent through the fault services controller's event hub and then completes the
 * player's navigation. A backward completion only cancels that navigation and raises no event.
 */
package com.fenvilix.healthchecker.faultcheck.plays.completion;

import android.content.Context;

import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultServicesController;
import com.fenvilix.healthchecker.faultcheck.webservices.events.FaultCheckEvent;

public class FaultCheckCompletion implements ICompleteEvent {

    @Override
    public void onEvent(Context context, IPlayer origin, boolean forward) {
        handleCompletion(context, origin, forward);
    }

    public void handleCompletion(Context context, IPlayer player, boolean forward) {
        if (forward) {
            FaultServicesController.getEvents(context)
                    .raiseEvent(FaultCheckEvent.class);
            player.nav().complete();
        } else {
            player.nav().cancel();
        }
    }
}
