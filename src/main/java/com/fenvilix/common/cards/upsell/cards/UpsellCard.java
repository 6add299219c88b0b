/*
 * Builds the first face of a feature upsell card, plus its summary card. The full card stores an
 * UpsellState under "UPSELL_" plus the feature, the same key AuthCard uses, and is enabled only
 * while that state is in UPSELL_VIEW. Its upgrade button switches the state to AUTH_VIEW and
 * raises a redraw event, handing over to AuthCard. The summary card is enabled while the feature's
 * state in the settings is AVAILABLE, and its button starts the "NoPinSignUp" scene of
 * "Registration" in PlayerActivity.
 */
package com.fenvilix.common.cards.upsell.cards;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellState;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;

public class UpsellCard implements IUpsellCard
{
    @Override
    public ICardView getCard(final Context context, final String title, final String body, final String subtitle, final String icoText, final ConfigFeature configFeature)
    {
        // Read once when the card is built and captured by init, so the subtitle follows the
        // setting as it was at build time.
        final boolean isAuthType = Hub.getSettings(context).getUpsellCardType().equals(UpsellType.AUTH);

        return new Card(context, R.layout.upsell_card).
                theme(Theme.THEME_CARD_BACK).
                state(UpsellState.class, "UPSELL_" + configFeature, new UpsellState()).
                enabled(new IEvaluate()
                {
                    @Override
                    public boolean evaluate(Card card)
                    {
                        UpsellState upsellState = (UpsellState) card.getState();
                        // AuthCard's rule is the reverse, so for one feature at most one of the
                        // two faces is enabled at a time.
                        return upsellState.cardView == UpsellState.CardView.UPSELL_VIEW;
                    }
                }).
                addInit(new ICallback()
                {
                    @Override
                    public void callback(View view, Card card)
                    {
                        // set upsell title
                        TextView titleView = (TextView)view.findViewById(R.id.title);
                        titleView.setText(title);

                        // set upsell text based on upsell type setting
                        TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
                        if (isAuthType)
                        {
                            // set upsell info description
                            subtitleView.setText(subtitle);
                        }
                        else
                        {
                            // set the generic upsell explanation text
                            subtitleView.setText(view.getContext().getString(R.string.common__upsell_explanation));
                        }

                        // set the text in the ico icon
                        AutoResizeTextView iconTextView = (AutoResizeTextView)view.findViewById(R.id.upsell_icon_text);
                        iconTextView.setIcoText(icoText);

                    }
                }).
                addClickEvent(R.id.upgradeButton, new ICallback()
                {
                    @Override
                    public void callback(View view, Card card)
                    {
                        UpsellState upsellState = (UpsellState) card.getState();
                        // The state object is changed in place and then set back, so the card
                        // stores the new value before the redraw.
                        upsellState.cardView = UpsellState.CardView.AUTH_VIEW;
                        card.setState(upsellState);

                        // Raised after setState so anything redrawn reads AUTH_VIEW; AuthCard's
                        // cancel button does the reverse with UPSELL_VIEW.
                        Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
                    }
                });
    }

    @Override
    public ICardView getSummaryCard(final Context context, String title, String body, int image, final ConfigFeature configFeature)
    {
        // The settings object is fetched once, but getFeatureState is called again on every
        // evaluation, so the enabled result follows later changes to the feature state.
        final ISettings settings = Hub.getSettings(context);

        return new SummaryCard(context).
                title(title).
                body(body).
                image(image).
                summaryCardState(SummaryCardState.NOT_CONFIGURED).
                notifColor(R.color.ordinary_notif_color).
                enabled(new IEvaluate()
                {
                    @Override
                    public boolean evaluate(Card card)
                    {
                        // Any feature state other than AVAILABLE disables the summary card.
                        return settings.getFeatureState(configFeature) == ConfigFeatureState.AVAILABLE;
                    }
                }).
                addClickEvent(R.id.card_button, new ICallback()
                {
                    @Override
                    public void callback(View view, Card card)
                    {
                        // Uses the context passed to getSummaryCard, not the clicked view's, both
                        // to find the Hub and to start the player.
                        PlayerActivity.run(context, Hub.getInstance(context).getScene("Registration", "NoPinSignUp"));
                    }
                });
    }
}
