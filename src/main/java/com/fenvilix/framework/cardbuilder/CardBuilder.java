package com.fenvilix.framework.cardbuilder;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects cards, dropping any Card whose evaluators do not all return true at the time it is
 * added.
 */
public class CardBuilder {

	List<ICardView> views;

	public CardBuilder() {
		this.views = new ArrayList<>();
	}

	public CardBuilder add(ICardView item) {
		if (item == null)
			return this;

		if (item instanceof Card) {
			Card vwh = (Card)item;

			List<IEvaluate> eval = vwh.getEvaluate();
			if (eval != null) {
				for (IEvaluate it : eval) {
					// The first false result drops the card without running the rest.
					if (!it.evaluate(vwh)) {
						// Filter it out
						return this;
					}
				}
			}
		}
		this.views.add(item);
		return this;
	}

	public CardBuilder add(List<ICardView> items) {
		if (items == null)
			return this;

		for (ICardView it: items) {
			add(it);
		}
		return this;
	}

	public List<ICardView> build() {
		return this.views;
	}

}
