/*
 * Handles a push message by decoding its "cmd" value through FakePush.getCommand. When the decoded
 * command is "F", it enqueues a location update. Nothing happens unless the user has agreed to
 * location use.
 */
package com.fenvilix.features.location.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.features.location.v5.UpdateLocationService;
import com.fenvilix.features.push.FakePush;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IPushEvent;

public class PushHandler implements IPushEvent {

    @Override
    public void onEvent(Context context, Bundle data) {
        ISettings settings = Hub.getSettings(context);
        if(!settings.getLocationAgreed()){
            return;
        }

        String commandEncoded = data.getString("cmd");
        String command = FakePush.getCommand(context, commandEncoded);

        // Only the "F" command triggers work; any other decoded command is ignored.
        if(command.equals("F")){
            UpdateLocationService.enqueueWork(context, new Intent(context, UpdateLocationService.class));
        }
    }
}
