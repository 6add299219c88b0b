/*
 * Static helpers for engagement messages. Deleting a message also clears its notification and
 * records a DISMISSED event. Showing a message records OPENED and then routes it through
 * MessageHandler. Marketing URLs are built from the server URL and tag code in settings.
 */
package com.fenvilix.features.engagement.utils;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.events.UploadEvents;
import com.fenvilix.features.metrics.events.data.EngagementEvent;

@SuppressWarnings("unused")
public class MessageUtils {
    public static void deleteMessage(Context context, final Message message) {
        (new MessageDao(context)).delete(message.id);

        // clear the notification
        Notification.removeNotification(context, (int) message.id);

        UploadEvents.raise(context, message, EngagementEvent.State.DISMISSED);
    }

    public static void showMessage(Context context, final Message message) {
        // OPENED is recorded before routing, so it is counted even when the handler returns
        // without launching a play.
        UploadEvents.raise(context, message, EngagementEvent.State.OPENED);

        MessageHandler handler = new MessageHandler();
        handler.handleAction(context, message);
    }

    /**
     * Synchronized on the MessageUtils class, so concurrent updates made through here run one at a
     * time; other DAO calls are not covered by this lock.
     */
    public static synchronized void updateMessage(Context context, Message message) {
        (new MessageDao(context)).update(message);
    }

    public static String getMarketingUrl(Context context, Message message) {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        // With server URL S, serverId 42 and tag code T this yields "S/webportal/marketing/42/T".
        return String.format("%s/webportal/marketing/%s/%s", settingsAdapter.getServerUrl(), message.serverId, settingsAdapter.getTagCode());
    }
}
