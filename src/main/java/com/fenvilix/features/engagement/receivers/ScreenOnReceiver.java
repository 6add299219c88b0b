package com.fenvilix.features.engagement.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.utils.MessageUtils;

import java.util.List;

/**
 * On a screen-on broadcast, reads the stored LEASE messages and shows the first one again through
 * MessageUtils if its priority is 1. In that case the message reappears every time the screen
 * turns on.
 */
public class ScreenOnReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        List<Message> messages = new MessageDao(context).getMessagesByType(Message.MESSAGE_TYPE_LEASE, 1);
        // With no stored lease message there is nothing to show.
        if (messages == null || messages.size() == 0) return;

        Message leaseLockMessage = messages.get(0);
        // Only priority 1 re-shows, and any other priority is ignored here.
        if (leaseLockMessage.priority == 1) {
            MessageUtils.showMessage(context, leaseLockMessage);
        }
    }
}
