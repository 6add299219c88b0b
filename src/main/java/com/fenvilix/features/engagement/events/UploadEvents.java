/*
 * Reports an engagement state change to metrics. It fills a metrics EngagementEvent with the
 * message's serverId, the given state and the current time, then raises it as an IUploadEvent.
 */
package com.fenvilix.features.engagement.events;

import android.content.Context;

import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.framework.hub.Hub;

import java.util.Date;

public class UploadEvents {

    public static void raise(Context context, Message message,
            com.fenvilix.features.metrics.events.data.EngagementEvent.State type) {
        // Fully qualified because this package has its own EngagementEvent with the same simple
        // name.
        com.fenvilix.features.metrics.events.data.EngagementEvent engagementEvent =
                new com.fenvilix.features.metrics.events.data.EngagementEvent();
        engagementEvent.engagementId = message.serverId;
        engagementEvent.type = type;
        // The time of reporting, not the message's received datetime.
        engagementEvent.timestamp = new Date();

        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, engagementEvent);
    }
}
