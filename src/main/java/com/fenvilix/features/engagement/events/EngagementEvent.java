/*
 * Shows a pushed Message to the user. raiseEvent puts the message into a Bundle under
 * MESSAGE_BUNDLE and, 500 ms later on the main thread, raises IEngagementEvent through the hub.
 * onEvent reads it back and either posts a notification or hands it to MessageUtils.
 */
package com.fenvilix.features.engagement.events;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.events.intefaces.IEngagementEvent;
import com.fenvilix.features.engagement.utils.MessageUtils;
import com.fenvilix.framework.hub.Hub;

/**
 * Called on a push message receipt
 */
public class EngagementEvent implements IEngagementEvent {
    public static final String MESSAGE_BUNDLE = "MESSAGE";

    @Override
    public void onEvent(Context context, Bundle eventData) {
        Message message = (Message) eventData.get(MESSAGE_BUNDLE);
        if (message == null) return;
        // The comparison is case-sensitive, so only exactly "NOTI" (the field's default) becomes a
        // notification, and any other value such as "LOCKED" or "noti" goes to MessageUtils.
        if (message.displayType.equals(Message.MESSAGE_DISPLAY_TYPE_NOTIFICATION)) {
            Notification.notify(context, message);
        } else {
            MessageUtils.showMessage(context, message);
        }
    }

    public static void raiseEvent(final Context context, Message message) {
        final Bundle bundle = new Bundle();
        // Message implements Serializable, which lets the whole object travel inside the Bundle.
        bundle.putSerializable(MESSAGE_BUNDLE, message);

        // Raise the event on the main thread after a 500ms delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Hub.getInstance(context).events().raiseEvent(IEngagementEvent.class, bundle);
            }
        }, 500);
    }
}
