/*
 * Serializable source of one card view, built on demand from a Context.
 */
package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.io.Serializable;

public interface ICard extends Serializable {
    ICardView getCard(Context context);
}
