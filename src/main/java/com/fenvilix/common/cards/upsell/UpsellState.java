/*
 * Serializable card state that records which upsell view a card shows, defaulting to UPSELL_VIEW.
 */
package com.fenvilix.common.cards.upsell;

import java.io.Serializable;

public class UpsellState implements Serializable {
	public enum CardView {
		UPSELL_VIEW,
		AUTH_VIEW
	}

	public CardView cardView = CardView.UPSELL_VIEW;
}
