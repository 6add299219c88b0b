/*
 * Chooses which upsell cards to show for a feature based on the user's registration state, and
 * launches the registration flow for a feature. getCards and getPinUpsell build their lists with
 * CardBuilder from implementations found in UpsellCardProvider, passing the title, subtitle,
 * description and action label given at construction. Both return null when no card applies. The
 * static helpers read the feature's attributes from FeatureCollection: featureNeedsAccount checks
 * for ACCOUNT, and runFeatureAttributes turns those attributes into registration scenes and plays
 * them.
 */
package com.fenvilix.common.cards.upsell;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.Attribute;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpsellCards {

	private Context context;
	private String title;
	private String subtitle;
	private String description;
	private String actionLabel;

	public UpsellCards(Context context, String title, String subtitle, String description, String actionLabel) {
		this.context = context;
		this.title = title;
		this.subtitle = subtitle;
		this.description = description;
		this.actionLabel = actionLabel;
	}

	public List<ICardView> getCards(ConfigFeature feature) {
		ISettings settings = new SettingsAdapter(context);
		ConfigFeatureState featureState;

		// A user who is not fully registered gets the register card when the feature is AVAILABLE
		// or needs an account. A fully registered user gets the upsell and auth upsell cards, but
		// only when the feature is AVAILABLE.
		if (!settings.isFullyRegistered()) {
			featureState = settings.getFeatureState(feature);
			if (featureState == ConfigFeatureState.AVAILABLE || featureNeedsAccount(context, feature)) {
				return new CardBuilder()
						.add(getRegisterCard(feature))
						.build();
			}
		}
		else {
			featureState = settings.getFeatureState(feature);
			if (featureState == ConfigFeatureState.AVAILABLE) {
				return new CardBuilder()
						.add(getUpsellCard(feature))
						.add(getAuthUpsellCard(feature))
						.build();
			}
		}
		return null;
	}

	public List<ICardView> getPinUpsell(ConfigFeature feature) {

		// Settings are read through Hub here, while getCards builds its own SettingsAdapter.
		ISettings settings = Hub.getSettings(context);

		// The PIN card is offered only to a fully registered user who has not yet acknowledged the
		// PIN.
		if (!settings.getPinAcknowledged() && settings.isFullyRegistered() ) {
			IUpsellCard card = UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.PIN_CARD);

			if (card != null) {
				return new CardBuilder().add(card.getCard(context, title, subtitle, description, actionLabel, feature))
						.build();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns null when no REGISTER_CARD implementation is registered; the upsell and auth helpers
	 * below follow the same pattern for their own types.
	 */
	private ICardView getRegisterCard(ConfigFeature feature) {
		IUpsellCard card = UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.REGISTER_CARD);

		ICardView cardView = null;
		if (card != null) {
			cardView = card.getCard(context, title, subtitle, description, actionLabel, feature);
		}

		return cardView;
	}

	private ICardView getUpsellCard(ConfigFeature feature) {
		IUpsellCard card = UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.UPSELL_CARD);

		ICardView cardView = null;
		if (card != null) {
			cardView = card.getCard(context, title, subtitle, description, actionLabel, feature);
		}

		return cardView;
	}

	private ICardView getAuthUpsellCard(ConfigFeature feature) {
		IUpsellCard card = UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.UPSELL_AUTH_CARD);

		ICardView cardView = null;
		if (card != null) {
			cardView = card.getCard(context, title, subtitle, description, actionLabel, feature);
		}

		return cardView;
	}

	/**
	 * Only a feature currently in the AVAILABLE or ENABLED state is acted on; for any other
	 * feature the method returns without doing anything.
	 */
	public static void runFeatureAttributes(ConfigFeature configFeature, Context context) {
		Set<ConfigFeatureState> configFeatureStates = new HashSet<>(2);
		configFeatureStates.add(ConfigFeatureState.AVAILABLE);
		configFeatureStates.add(ConfigFeatureState.ENABLED);
		IFeature feature = FeatureCollection.getInstance(context).getFeatureInState(configFeature.toString(),
				configFeatureStates);

		if (feature == null) {
			return;
		}

		//features without attributes run the registration scene
		PlayBuilder builder = PlayBuilder.Builder();
		if (feature.getAttributes() == null || feature.getAttributes().length == 0) {
			builder.addParts(Hub.getInstance(context).getScene("Registration", "NoPinSignUp"));
		} else {
			// Each ACCOUNT attribute adds the NoPinSignUp scene, and other attributes add nothing.
			// A feature whose attributes are all non-ACCOUNT therefore produces no parts and takes
			// the SignUp fallback.
			for (Attribute attr : feature.getAttributes()) {
				switch (attr) {
					case ACCOUNT:
						builder.addParts(Hub.getInstance(context).getScene("Registration",
								"NoPinSignUp"));
						break;
					default:
						break;
				}
			}
		}

		//don't run Player without parts - fall back to the SignUp activity
		if (builder.hasParts()) {
			PlayerActivity.run(context, builder.build());
		} else {
			Log.e("UpsellCards", "No parts found for play - launching SignUp for compat");
			Hub.getInstance(context).launch("Registration", "SignUp");
		}
	}

	/**
	 * Returns true when the feature exists and at least one of its attributes is ACCOUNT. A
	 * missing feature, or null or empty attributes, gives false. Unlike runFeatureAttributes, this
	 * method does not check the feature's state.
	 */
	public static boolean featureNeedsAccount(Context context, ConfigFeature configFeature) {
		IFeature feature = FeatureCollection.getInstance(context).getFeature(configFeature.toString());

		if (feature == null)
			return false;

		Attribute[] attributes = feature.getAttributes();
		boolean result = false;

		if (attributes != null && attributes.length > 0) {
			Attribute[] arr = attributes;
			int size = attributes.length;

			for (int i = 0; i < size; i += 1) {
				Attribute attribute = arr[i];

				switch (attribute) {
					case ACCOUNT:
						result = true;
						break;
					default:
						break;
				}
			}
		}

		return result;
	}
}
