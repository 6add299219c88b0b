/*
 * Turns stored engagement messages into cards. Messages without a type are skipped. Expired ones
 * are deleted along with their notification, and each remaining message becomes a card. The type
 * chooses the layout: MARKT gets the web-view banner card and any other type gets the simple text
 * card.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.List;

/**
 * `Card` builder for Engagement messages
 */

@SuppressWarnings("unused")
public class EngagementCards {

    /**
     * Returns the list of cards for the stored messages, removing expired ones
     */
    public List<ICardView> getCards(final Context context) {
        final MessageDao messageDao = new MessageDao(context);
        // A null list from the DAO is passed on as a null card list, not an empty one.
        final List<Message> messages = messageDao.getMessages(0);
        if (messages == null) {
            return null;
        }

        CardBuilder builder = new CardBuilder();
        for (Message message : messages) {

            // Untyped messages get no card but are left in storage.
            if (message.type == null) {
                continue;
            }

            // Expiry is compared in epoch milliseconds and only when set. An expiry of 1000
            // against a current time of 1001 deletes the message; an expiry equal to the current
            // time keeps it.
            if (message.expiry != null && ((message.expiry.getTime()) < System.currentTimeMillis())) {
                messageDao.delete(message.id);

                // clear the notification
                Notification.removeNotification(context, (int)message.id);
                continue;
            }

            builder.add(createCard(context, message));
        }

        return builder.build();
    }

    /**
     * Returns a card of the correct type
     *
     * @param context
     * @param message 
     */
    private ICardView createCard(final Context context, final Message message) {
        // The type is uppercased, so "markt" and "Markt" also match MARKT; every other value,
        // including unknown ones, falls to the default text card.
        switch (message.type.toUpperCase()) {
            case "MARKT":
                return (new BannerCardView()).getCard(context, R.layout.eng_banner_message, message);

            default:
                return (new CardView()).getCard(context, R.layout.eng_card_message, message);
        }
    }
}
