/*
 * Builds a Card for the given layout with no aspect and no theme, whose init callback draws the
 * supplied icon into the layout's image view at 60dp with 10dp padding, tinted with the default
 * theme color.
 */
package com.fenvilix.framework.hub.dashboard.cards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

public class FeatureCard {

    public static Card getCard(final Context context, int view, final IIcon icon) {
        return new Card(context, view).aspect(ICardView.Aspect.None).theme(Theme.THEME_NONE).addInit(new ICallback() {
            @Override
            public void callback(View view, Card card) {
                // The layout passed as view must contain R.id.image; otherwise findViewById
                // returns null and the next line throws.
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                imageView.setImageDrawable(new IconicsDrawable(view.getContext(), icon).sizeDp(60).paddingDp(10).colorRes(R.color.default_theme_color));
            }
        });
    }
}
