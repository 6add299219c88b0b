/*
 * Adapts an ICardProvider to a RecyclerView, taking the item count and each card from the
 * provider. getItemViewType records the first position behind each view type, and
 * onCreateViewHolder needs that record to pick the card that builds a view for the type. Binding
 * sets full span for single-row cards in staggered grids and hands Card instances the player and
 * the holder's view. Recycling passes the view back to the card last bound to it.
 */
package com.fenvilix.framework.player.components.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    /**
     * Maps each view type to the first adapter position seen with it, since onCreateViewHolder
     * receives only the type.
     */
    private SparseIntArray viewTypePositions;
    /**
     * The weak reference does not keep the player alive, and get() returns null once the player is
     * collected; that null is then passed on to cards.
     */
    private WeakReference<IPlayer> playerRef;
    private ICardProvider provider;

    public CardAdapter(IPlayer player, ICardProvider cardProvider)
    {
        playerRef = new WeakReference<>(player);
        provider = cardProvider;
        viewTypePositions = new SparseIntArray();
        attach(player);
    }

    public void attach(IPlayer player)
    {
        playerRef = new WeakReference<>(player);
        // Lets the provider set itself up for this player; CardProviderWrapper loads its card list
        // here, so this must run before any count or getCard call.
        provider.init(player, CardAdapter.this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // For a type first seen at position 3, card 3 builds the view, and later cards of the same
        // type reuse such holders.
        int position = viewTypePositions.get(viewType);
        ICardView card = provider.getCard(position);
        return new ViewHolder(card.getView(parent), card);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        if (position < 0) return;
        ICardView cardView = provider.getCard(position);
        boolean singleRow = cardView.getSingleRow();
        // The holder may have been created for another card, so it is pointed at the card now
        // bound, which onViewRecycled later notifies.
        holder.card = cardView;

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Full span applies only to staggered grids, where a single-row card then takes the whole
        // row; other layouts skip this step.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(singleRow);
        }

        if (cardView instanceof Card) {
            ((Card)cardView).setPlayer(playerRef.get()).setView(holder.itemView).stopTask().bind();
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder)
    {
        super.onViewRecycled(holder);
        if (holder.card != null) {
            if (holder.card instanceof Card) ((Card)holder.card).recycled(holder.itemView);
        }
    }

    @Override
    public int getItemCount()
    {
        return provider.count();
    }

    @Override
    public int getItemViewType(int position)
    {
        ICardView cardView = provider.getCard(position);
        int type;
        // Cards with the same layout id share a type and so reuse holders; other views get their
        // position as their type, so no two of them share one.
        if (cardView instanceof Card) {
            type = ((Card)cardView).getLayoutId();
        } else {
            type = position;
        }

        int tmp = viewTypePositions.get(type, -1);
        // Only the first position for a type is stored; later positions of that type never replace
        // it.
        if (tmp == -1) {
            viewTypePositions.put(type, position);
        }
        return type;
    }

    public ICardView getCardView(int position)
    {
        return provider.getCard(position);
    }

    public void stopTasks()
    {
        ICardView cardView;
        // count() is read on every pass, so the loop covers the provider's current list.
        for (int loop = 0; loop < provider.count(); loop++) {
            cardView = provider.getCard(loop);
            if (cardView instanceof Card) {
                ((Card)cardView).stopTask();
            }
        }
    }

    public ICardProvider getProvider()
    {
        return provider;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The card last bound to this view, set at creation and replaced on every bind.
         */
        ICardView card;

        public ViewHolder(View itemView, ICardView card)
        {
            super(itemView);
            this.card = card;
        }
    }
}
