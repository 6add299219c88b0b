/*
 * Builds a themeless card that wires a dismiss button and loads a message's marketing page into an
 * embedded web view. The card only stores its settings at first, and the init callback runs later
 * against the view inflated from the given layout id. Each widget lookup is guarded, so a layout
 * without that widget still works. Dismissing clears the notification, deletes the stored message
 * through MessageUtils and raises a redraw event, so the hub rebuilds the card list without it.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.utils.MessageUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.components.webview.WebClient;

/**
 * Creates the card that shows a marketing banner message
 */
@SuppressWarnings("unused")
public class BannerCardView {
    /**
     * Returns a Card view that displays an expanded Banner message as a webview
     *
     * @param context
     * @param viewId
     * @param message
     * @return
     */
    public ICardView getCard(final Context context, int viewId, final Message message) {
        // Nothing is inflated here; theme, aspect and the init callback are recorded and applied
        // once the card view for viewId exists.
        Card card = new Card<Card>(context, viewId)
                .theme(Theme.THEME_NONE)
                .aspect(ICardView.Aspect.None)
                .addInit(new ICallback() {
                    @SuppressLint("SetJavaScriptEnabled")
                    @Override
                    public void callback(View view, Card cdv) {
                        // The dismiss button is looked up by id, and if the layout has none the
                        // card simply cannot be dismissed from here.
                        final Button button = (Button) view.findViewById(R.id.dismiss_button);
                        if (button != null) {
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Notification ids are the message id narrowed to int, the
                                    // same conversion EngagementCards and MessageUtils use when
                                    // clearing them.
                                    Notification.removeNotification(context, (int) message.id);
                                    MessageUtils.deleteMessage(view.getContext(), message);
                                    // Raising IRedrawEvent after the delete lets listeners rebuild
                                    // cards from storage, which no longer holds this message.
                                    Hub.getInstance(view.getContext()).events().raiseEvent(IRedrawEvent.class);
                                }
                            });
                        }

                        if (message == null) {
                            return;
                        }

                        // Without a web view in the layout the card keeps only its dismiss button
                        // and loads nothing.
                        WebView webView = (WebView) view.findViewById(R.id.webview);
                        if (webView == null) {
                            return;
                        }

                        webView.setWebViewClient(new WebClient(true));
                        webView.setVerticalScrollBarEnabled(false);
                        // A wide viewport with overview mode zooms the page out to fit its width,
                        // so a banner designed wider than the card is shown whole.
                        webView.getSettings().setLoadWithOverviewMode(true);
                        webView.getSettings().setUseWideViewPort(true);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setAppCacheEnabled(true);
                        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one,
                        // before going to the network, so a banner seen once can show offline but
                        // may be stale.
                        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                        // The URL combines the configured server URL, the message's serverId and
                        // the tag code; see MessageUtils.getMarketingUrl.
                        webView.loadUrl(MessageUtils.getMarketingUrl(context, message));
                    }
                });

        return card;
    }
}
