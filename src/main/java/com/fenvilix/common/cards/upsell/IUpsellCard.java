/*
 * Contract for an upsell card type: it builds a full card from a title, subtitle, description and
 * action label, or a summary card from a heading, message and position, each tied to a
 * ConfigFeature.
 */
package com.fenvilix.common.cards.upsell;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.framework.hub.interfaces.ICardView;

public interface IUpsellCard {
	ICardView getCard(Context context, String title, String subtitle, String description, String actionLabel,
	                  ConfigFeature feature);

	ICardView getSummaryCard(Context context, String heading, String message, int position,
	                         ConfigFeature feature);
}
