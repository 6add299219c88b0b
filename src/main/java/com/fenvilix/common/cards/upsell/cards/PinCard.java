/*
 * Builds a front-themed upsell card that asks the user to set a PIN for a feature. Init fills the
 * title, subtitle, icon text and button label, and the upgrade button logs an analytics event,
 * then hands the feature to UpsellCards.runFeatureAttributes. It keeps no card state and has no
 * enabled rule.
 */
package com.fenvilix.common.cards.upsell.cards;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class PinCard implements IUpsellCard
{
    @Override
    public ICardView getCard(final Context context, final String title, final String featureName, final String subtitle, final String icoText, final ConfigFeature configFeature)
    {
        return new Card(context, R.layout.upsell_card).
                theme(Theme.THEME_CARD_FRONT).
                addInit(new ICallback()
                {
                    @Override
                    public void callback(View view, Card card)
                    {
                        // set upsell title
                        TextView titleView = (TextView)view.findViewById(R.id.title);
                        // Unlike AuthCard, the heading uses the title argument, not the feature
                        // name.
                        titleView.setText(title);

                        TextView subtitleView = (TextView)view.findViewById(R.id.subtitle);
                        subtitleView.setText(subtitle);

                        AutoResizeTextView iconTextView = (AutoResizeTextView)view.findViewById(R.id.upsell_icon_text);
                        iconTextView.setIcoText(icoText);

                        Button setPinButton = (Button)view.findViewById(R.id.upgradeButton);
                        // The button label is set to the PIN string from resources on every init,
                        // replacing any text the layout defines.
                        setPinButton.setText(view.getResources().getString(R.string.common__pin_upsell_button));
                    }
                }).
                addClickEvent(R.id.upgradeButton, new ICallback()
                {
                    @Override
                    public void callback(View textView, Card card)
                    {
                        // Calling toString on configFeature means it must be non-null, or the
                        // click throws before runFeatureAttributes runs; the event label embeds
                        // the feature's string form.
                        AnalyticsTracker.sendAnalyticsEvent(textView.getContext(), AnalyticsTracker.EventAction.BUTTON_PRESS, "Set PIN clicked on " + configFeature.toString() + " card");
                        UpsellCards.runFeatureAttributes(configFeature, textView.getContext());
                    }
                });
    }

    @Override
    public ICardView getSummaryCard(final Context context, String title, String body, int image, ConfigFeature configFeature)
    {
        // Returns null, so no summary card exists for the PIN upsell.
        return null;
    }
}
