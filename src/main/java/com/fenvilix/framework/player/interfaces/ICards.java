package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.io.Serializable;
import java.util.List;

/**
 * A cards is a collection of cards.
 */
public interface ICards extends Serializable{
    /**
     * Built on demand from the given context, so views are not held by the serializable object.
     */
    List<ICardView> getCards(Context context);
}
