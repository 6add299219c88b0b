/*
 * Builds an optional trade-in summary card from values held by `TradeManager`. The method returns
 * null unless the DeviceHealth feature is enabled and either a trade-in value or an estimate is
 * available. When a card is built, tapping its button plays `TradeFlow`.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

public class TradeInCards {

    public static ICardView getTradeInSummaryCard(final Context context) {

        ICardView cardView = null;
        String message = null;

        ConfigFeatureState featureState = Hub.getSettings(context).getFeatureState(ConfigFeature.DeviceHealth);
        // Only the exact state `ENABLED` passes. Every other state returns the still-null card,
        // which is stricter than the `!= DISABLED` checks the feature cards use.
        if (featureState != ConfigFeatureState.ENABLED) {
            return cardView;
        }

        // Use TradeManager to get the trade in value or estimate.
        // If neither is present, no card is shown.
        // If present, create message saying what the value is
        if (!TextUtils.isEmpty(TradeManager.getInstance(context).getPrimaryValueText())) {

            // A value is preferred over an estimate. Example: an empty value text with a non-empty
            // estimate skips this branch and formats the estimate message instead. Both formats
            // receive the marketing name, the amount, and an empty string as a third argument.
            message = String.format(context.getString(R.string.common__engm_trdin_1_title), Hub.getSettings(context).getMarketingName(),
                    TradeManager.getInstance(context).getPrimaryValueText(), "");
        } else if (!TextUtils.isEmpty(TradeManager.getInstance(context).getPrimaryEstimate())) {
            message = String.format(context.getString(R.string.health_checker__tradeinestimate_title), Hub.getSettings(context).getMarketingName(),
                    TradeManager.getInstance(context).getPrimaryEstimate(), "");
        }

        // When neither a value nor an estimate is present, `message` stays null, no card is built,
        // and the method returns null.
        if (!TextUtils.isEmpty(message)) {
            cardView = new SummaryCard(context).title(context.getString(R.string.trade_in__tradein_card_title)).body(message).notifColor(R.color.ordinary_notif_color)
                    .summaryCardState(SummaryCardState.SETUPCOMPLETE).image(R.drawable.ic_diagnostics_card)
                    .buttonText(context.getString(R.string.common__launch)).addClickEvent(R.id.card_button, new ICallback() {
                        @Override
                        public void callback(final View view, final Card card) {
                            PlayerActivity.run(card.getContext(), (new TradeFlow()).getPlay(card.getContext()));
                        }
                    });
        }

        return cardView;

    }
}
