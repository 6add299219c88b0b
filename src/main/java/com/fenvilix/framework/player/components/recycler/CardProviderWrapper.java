/*
 * Serves a list of cards taken from an ICards container as an ICardProvider. The list is fetched
 * in init using the player's application context, so getCard and count need init to have run
 * first; CardAdapter's constructor does this. Drag moves reorder the list in place, while
 * dismissal is refused.
 */
package com.fenvilix.framework.player.components.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.List;

public class CardProviderWrapper implements ICardProvider {

    ICards container;
    List<ICardView> cards;
    Context context;

    public CardProviderWrapper(ICards container)
    {
        this.container = container;
    }

    @Override
    public void init(IPlayer player, RecyclerView.Adapter adapter)
    {
        context = player.getApplicationContext();
        // Each init call fetches the list again, replacing any order left by earlier drags.
        cards = container.getCards(context);
    }

    @Override
    public void change(int oldPosition, int newPosition)
    {
    }

    @Override
    public ICardView getCard(int position)
    {
        return cards.get(position);
    }

    @Override
    public int count()
    {
        return cards.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition)
    {
        // Moves the card to its new slot and keeps the others in order; returning true lets the
        // caller notify the adapter.
        TouchSupport.swap(fromPosition, toPosition, cards);
        return true;
    }

    @Override
    public boolean onItemDismiss(int position)
    {
        return false;
    }
}
