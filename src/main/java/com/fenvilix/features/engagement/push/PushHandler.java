/*
 * Turns a push payload into a stored Message and acts on it. The extras become a Message, and for
 * trade-in messages the price goes into the button text and is bolded in the body. MessageDao then
 * decides what happens. An unseen serverId clears earlier messages and notifications of that type,
 * inserts the new message and raises an engagement event. A known serverId is only shown again if
 * it was already read. In both cases it then requests a redraw, stores a success outcome, and
 * sends a lock or unlock command through FakePush based on display type and message type.
 */
package com.fenvilix.features.engagement.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.events.EngagementEvent;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.features.push.FakePush;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IPushEvent;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushHandler implements IPushEvent {

    @Override
    public void onEvent(Context context, Bundle extras) {

        final String messageType = extras.getString("type");
        // A push with no type is dropped entirely, as are diagnostic pushes just below.
        if (TextUtils.isEmpty(messageType)) return;

        // Diagnostic messages are not handled here
        if (messageType.equals(Message.MESSAGE_TYPE_DIAGNOSTICS)) return;

        Message message = new Message();
        message.type = messageType;
        message.datetime = new Date();
        message.serverId = extras.getString("engagementId");
        // The action simply mirrors the type string, and subAction keeps its empty default.
        message.action = messageType;
        message.title = extras.getString("msgTitle");
        message.body = extras.getString("msgBody");

        // Without the key, displayType keeps its "NOTI" default.
        if (extras.containsKey("displayType")) {
            message.displayType = extras.getString("displayType");
        }

        if (extras.containsKey("priority")) {
            try {
                // Priority arrives as text; an unparsable or missing value is logged and priority
                // stays 0.
                message.priority = Integer.valueOf(extras.getString("priority"));
            } catch (NumberFormatException e) {
                Log.e("EngagementPush", e.toString());
            }
        }

        // Parse optional expiry date attribute
        String expiryDate = extras.getString("expiryDate");
        if (!TextUtils.isEmpty(expiryDate)) {
            // The Z pattern expects a numeric offset such as +0100; a string that fails to parse
            // is logged and leaves expiry null.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            try {
                message.expiry = format.parse(expiryDate);
            } catch (ParseException e) {
                message.expiry = null;
                Log.e("Engagement", e.toString());
            }
        }

        if (messageType.equalsIgnoreCase(Message.MESSAGE_TYPE_TRADE)) {
            String currencySymbol = "";
            String value = "";
            if (extras.containsKey("valueCurrency")) {
                try {
                    // Converts an ISO code to its symbol for the default locale; a code that is
                    // not recognised, such as "XYZ", throws and the raw string is used instead.
                    currencySymbol = Currency.getInstance(extras.getString("valueCurrency")).getSymbol();
                } catch (IllegalArgumentException exception) {
                    currencySymbol = extras.getString("valueCurrency");
                }
            }

            if (extras.containsKey("value")) {
                value = extras.getString("value");
            }

            // Missing keys leave their part empty, e.g. valueCurrency "XYZ" and value "150" give
            // "XYZ150".
            message.buttonText = currencySymbol + value;

            if (!TextUtils.isEmpty(message.body)) {
                // Only an exact occurrence of the button text is wrapped, e.g. "Offer XYZ150 now"
                // becomes "Offer <b>XYZ150</b> now".
                message.body = message.body.replace(
                        currencySymbol + value,
                        "<b>" + currencySymbol + value + "</b>"
                );
            }
        }

        MessageDao messageDao = new MessageDao(context);

        // -1 means no stored message has this serverId.
        long messageId = messageDao.messageByServerId(message.serverId);
        if (messageId == -1) {
            // cancel existing notifications of this type
            List<Message> messages = messageDao.getMessagesByType(message.type, 0);
            if (messages != null) {
                for (Message m : messages) {
                    // Stored row ids double as notification ids, so each older message's
                    // notification is cancelled before its row is deleted.
                    Notification.removeNotification(context, (int) m.id);
                }
                messageDao.deleteAllByType(message.type);
            }

            // The new row id is kept on the message so its notification can later be found by id.
            message.id = messageDao.insert(message);
            EngagementEvent.raiseEvent(context, message);
        } else {
            // The stored copy replaces the freshly parsed one, so new push fields are discarded,
            // and an unread duplicate raises nothing.
            message = messageDao.getMessage(messageId);
            if (message.read) {
                message.read = false;
                messageDao.update(message);
                EngagementEvent.raiseEvent(context, message);
            }
        }

        final Hub hub = Hub.getInstance(context);
        // A redraw is requested whether the message was new or a duplicate.
        hub.events().raiseEvent(IRedrawEvent.class);

        final Outcome outcome = new Outcome();
        // For example, type "LEASE" gives the feature "Engagement_LEASE".
        outcome.feature = "Engagement_" + message.type;
        outcome.state = Outcome.State.SUCCESS;
        outcome.setValue("ENGAGEMENT_ID", message.serverId);
        OutcomeEvent.storeOutcome(context, outcome);

        // Upper-casing lets "locked" match LOCKED.
        switch (message.displayType.toUpperCase()) {
            case Message.MESSAGE_DISPLAY_TYPE_LOCK:
                // If the message instructs to lock, then lock
                FakePush.sendCommand(context, FakePush.Command.Lock);
                break;
            default:
                // Any other display type unlocks for lease messages
                if (message.type.toUpperCase().equals(Message.MESSAGE_TYPE_LEASE)) {
                    FakePush.sendCommand(context, FakePush.Command.Unlock);
                }
                break;
        }
    }
}
