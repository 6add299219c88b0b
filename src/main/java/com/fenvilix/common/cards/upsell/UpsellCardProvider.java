/*
 * Static registry that maps each UpsellCardType to its IUpsellCard. The static block fills all
 * four types when the class loads, and put can later replace an entry.
 */
package com.fenvilix.common.cards.upsell;

import com.fenvilix.common.cards.upsell.cards.AuthCard;
import com.fenvilix.common.cards.upsell.cards.PinCard;
import com.fenvilix.common.cards.upsell.cards.RegisterCard;
import com.fenvilix.common.cards.upsell.cards.UpsellCard;

import java.util.HashMap;

public class UpsellCardProvider {

	private static volatile HashMap<UpsellCardType, IUpsellCard> cards = new HashMap<>();

	public enum UpsellCardType {
		UPSELL_CARD,
		UPSELL_AUTH_CARD,
		REGISTER_CARD,
		PIN_CARD
	}

	static {
		//register new cards here
		put(UpsellCardType.UPSELL_AUTH_CARD, new AuthCard());
		put(UpsellCardType.UPSELL_CARD, new UpsellCard());
		put(UpsellCardType.REGISTER_CARD, new RegisterCard());
		put(UpsellCardType.PIN_CARD, new PinCard());
	}

	//add a card
	public static void put(UpsellCardType type, IUpsellCard card) {
		cards.put(type, card);
	}

	//get a card
	public static IUpsellCard get(UpsellCardType type) {
		// A type with no entry yields null, which every caller checks before use.
		if (cards.containsKey(type)) {
			return cards.get(type);
		} else {
			return null;
		}
	}
}
