/*
 * Builds the view of one card from the ICard in the CARD argument and binds the card when the
 * fragment is selected. A CARD_SELECTED flag on the player's shared scratch pad records selection,
 * so a card whose view is created after selection binds at once.
 */
package com.fenvilix.framework.player.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.ICard;

/**
 * Shows a single card as a fragment.
 */
public class CardWrapperFragment extends PlayerBaseFragment {
    public static final String CARD = "CARD";
    public static final String KEY = "CARD_SELECTED";

    View cardView;
    Card card;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments().containsKey(CARD)) {
            // Without a CARD argument, or with a null value, no view is returned.
            ICard cardProvider = (ICard)getArguments().get(CARD);

            if (cardProvider != null) {
                card = (com.fenvilix.framework.cardbuilder.Card) cardProvider.getCard(context);
                cardView = card.setPlayer(getPlayer()).getView(container);

                // If selection happened before this view existed, the card is bound now.
                if (getPlayer().getScratchPad().containsKey(KEY)) {
                    card.bind();
                }
                return cardView;
            }
        }

        return null;
    }

    @Override
    public void selected() {
        // The flag is set before super.selected so that it is already visible to whatever that
        // call reaches.
        getPlayer().getScratchPad().put(KEY, true);
        super.selected();
        if (card != null) card.bind();
    }

    @Override
    public void unSelected() {
        super.unSelected();
        // The flag is cleared on unselect so that later views are not bound early.
        getPlayer().getScratchPad().removeKey(KEY);
    }
}
