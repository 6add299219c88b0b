/*
 * Serializable, position-indexed source of card views tied to a player and a RecyclerView adapter,
 * with hooks for moving, dismissing and swapping items.
 */
package com.fenvilix.framework.player.interfaces;

import android.support.v7.widget.RecyclerView;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.io.Serializable;

public interface ICardProvider extends Serializable{
    int count();
    ICardView getCard(int position);
    void init(IPlayer player, RecyclerView.Adapter adapter);
    boolean onItemMove(int fromPosition, int toPosition);
    boolean onItemDismiss(int fromPosition);
    void change(int fromPosition, int toPosition);
}
