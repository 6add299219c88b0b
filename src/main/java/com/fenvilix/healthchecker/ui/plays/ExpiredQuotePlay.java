/*
 * Builds a play with a single named portrait screen telling the user their quote has expired. It
 * has no page transition and is closed through an action-bar close button rather than back.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.trade.ExpiredQuoteFragment;

public class ExpiredQuotePlay implements IPlay {
    @Override
    public Play getPlay(Context context) {

        PlayBuilder playBuilder = new PlayBuilder();

        // Unlike the colour selection and insurance plays in this package, no completion event is
        // attached here.
        playBuilder.addPart(PartBuilder.Builder()
                .name("QuoteExpiredFragment")
                .fragment(ExpiredQuoteFragment.class, "HealthChecker/QuoteExpired")
                .title(context.getString(R.string.health_checker__expired_quote_screen_title))
                .orientation(Orientation.Portrait)
                .actionBarClose(true)
                .transition(PagerTransition.None).build());


        return playBuilder.build();
    }
}
