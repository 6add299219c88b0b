/*
 * Builds a card from the empty_mydevices_card layout with no aspect ratio, an inset of 2 on all
 * four sides, no theme and single-row layout, and returns a new card on each call.
 */
package com.fenvilix.core.multidevice.common.cards;

import android.content.Context;

import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class MyDevicesEmptyCard
{
    public ICardView getEmptyCard(Context context)
    {
        Card emptyCard = new Card<>(context, R.layout.empty_mydevices_card)
                .aspect(ICardView.Aspect.None)
                .inset(2,2,2,2)
                .theme(Theme.THEME_NONE)
                .singleRow(true);

        return emptyCard;
    }
}
