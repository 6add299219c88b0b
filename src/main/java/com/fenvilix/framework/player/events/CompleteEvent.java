/*
 * On completion, stops the player and sends the hub to its home screen, whatever the isComplete
 * flag says.
 */
package com.fenvilix.framework.player.events;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class CompleteEvent implements ICompleteEvent {

    @Override
    public void onEvent(Context context, IPlayer type, boolean isComplete) {
        type.stop();
        Hub.getInstance(context).goHome();
    }
}
