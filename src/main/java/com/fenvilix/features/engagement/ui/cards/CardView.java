/*
 * Builds the simple engagement card that shows a message's text with launch and dismiss buttons.
 * The card stores its settings first, and the init callback fills the inflated view later,
 * skipping any widget the layout lacks. Launch clears the notification and routes the message
 * through MessageUtils.showMessage, leaving it in storage. Dismiss clears the notification,
 * deletes the message and raises a redraw so the card disappears.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.themes.FlatButton;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.utils.MessageUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;

/**
 * Creates the simple card that shows a text message with launch and dismiss buttons
 */
@SuppressWarnings("unused")
public class CardView {

    /**
     * Returns the simple Card view that can be used by the Card Builder
     *
     * @param context
     * @param viewId
     * @param message
     * @return
     */
    public ICardView getCard(final Context context, int viewId, final Message message) {

        // Settings are only recorded here; the callback below runs once the layout for viewId has
        // been inflated.
        Card<Card> card = new Card<Card>(context, viewId)
                .theme(Theme.THEME_NONE)
                .aspect(ICardView.Aspect.None)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // With no message the view stays as inflated, with no text and no button
                        // listeners.
                        if (message == null) {
                            return;
                        }

                        TextView tvBody = (TextView) view.findViewById(R.id.body);
                        if (tvBody != null) {
                            String body = "";
                            // A null or empty body falls back to the title. fromHtml followed by
                            // toString drops the markup, so "<b>Sale</b> now" is shown as the
                            // plain text "Sale now".
                            if (!TextUtils.isEmpty(message.body)) {
                                body = Html.fromHtml(message.body).toString();
                            } else {
                                body = Html.fromHtml(message.title).toString();
                            }

                            tvBody.setText(body);
                        }

                        FlatButton button = (FlatButton) view.findViewById(R.id.launch_button);
                        if (button != null) {
                            // The launch button is tinted charcoal grey from resources whatever
                            // colour the layout gives it.
                            button.setBackgroundColor(context.getResources().getColor(R.color.charcoal_grey));
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Launching clears the notification but keeps the message.
                                    // showMessage records an OPENED event and then picks a play
                                    // from the message's action.
                                    Notification.removeNotification(context, (int) message.id);
                                    MessageUtils.showMessage(context, message);
                                }
                            });
                        }

                        Button dismissButton = (Button) view.findViewById(R.id.dismiss_button);
                        if (dismissButton != null) {
                            dismissButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Dismissing follows the banner card: the notification is
                                    // cleared, deleteMessage removes the stored row and records
                                    // DISMISSED, and the redraw event rebuilds the list without
                                    // this card.
                                    Notification.removeNotification(context, (int) message.id);
                                    MessageUtils.deleteMessage(view.getContext(), message);
                                    Hub.getInstance(view.getContext()).events().raiseEvent(IRedrawEvent.class);
                                }
                            });
                        }
                    }
                });

        return card;
    }
}
