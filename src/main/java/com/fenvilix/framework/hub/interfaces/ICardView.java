package com.fenvilix.framework.hub.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.hub.types.Inset;

import java.io.Serializable;

/**
 * Serializable because card definitions are held by serializable builders and pages.
 */
public interface ICardView extends Serializable {

    /* Aspect of card specifies how big the card will be */
    enum Aspect implements Serializable {
        /**
         * No fixed aspect; the card takes the size its view needs.
         */
        None,
        /**
         * The card is limited to a square at most.
         */
        Square
    }

    /* Inset of card specifies the spacing around the card */
    Inset getInset();

    /* Card's maximum aspect, Cards can be square or smaller in space */
    Aspect getAspect();

    /* Returns view to display in Feature Thumbnail */
    View getView(final ViewGroup container);

    /* Whether to display this card in a new row in the Staggergridlayoutmanager (and thus take up two columns). */
    boolean getSingleRow();
}
