/*
 * Builds summary-sized register or upsell cards for one feature from the heading, message,
 * position and context given at construction. The card implementation is looked up in
 * UpsellCardProvider. Each getter returns null when the settings rule the card out or no
 * implementation is registered.
 */
package com.fenvilix.common.cards.upsell;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class SummaryUpsellCards {

	private String heading;
	private String message;
	private int position;
	private Context context;

	public SummaryUpsellCards(String heading, String message, int position, Context context) {
		this.heading = heading;
		this.message = message;
		this.position = position;
		this.context = context;
	}

	public ICardView getRegisterSummaryCard(ConfigFeature feature) {
		ISettings settings = new SettingsAdapter(context);
		// A user who is already registered never gets the register card.
		if (settings.getRegistered()) {
			return null;
		}
		// An unregistered user gets the register card when the feature is AVAILABLE or any of its
		// attributes is ACCOUNT.
		if (settings.getFeatureState(feature) != ConfigFeatureState.AVAILABLE &&
				!UpsellCards.featureNeedsAccount(context, feature)) {
			return null;
		}

		IUpsellCard card = UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.REGISTER_CARD);

		if (card != null) {
			return card.getSummaryCard(context, heading, message, position, feature);
		}

		return null;
	}

	public ICardView getUpsellSummaryCard(ConfigFeature feature) {
		ISettings settings = new SettingsAdapter(context);

		// Unlike the register card, this card ignores registration and depends only on the feature
		// being AVAILABLE.
		if (settings.getFeatureState(feature) != ConfigFeatureState.AVAILABLE) {
			return null;
		}

		IUpsellCard card = UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.UPSELL_CARD);

		if (card != null) {
			return card.getSummaryCard(context, heading, message, position, feature);
		}

		return null;
	}
}
