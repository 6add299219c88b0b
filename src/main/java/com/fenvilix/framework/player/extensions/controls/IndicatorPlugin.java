/*
 * Overlays a dot page indicator at the bottom centre of the activity's coordinator layout and
 * keeps it in step with the pager. add creates a CircleIndicator with id indicator, which remove
 * and bind look up again. bind sets the dot count from the pager adapter and the current dot from
 * the instance's position. Subclasses choose the style passed to the indicator by overriding
 * isDarkBackground.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.framework.player.widgets.CircleIndicator;

public class IndicatorPlugin implements IExtension {

    @Override
    public void add(final PlayerActivity activity, final Instance instance) {
        final ViewGroup main = (ViewGroup)activity.findViewById(R.id.coordinator_layout);
        if (main == null) {
            return;
        }

        CircleIndicator indicator = null;

        if (isDarkBackground()) {
            indicator = new CircleIndicator(activity, null, true);
        } else {
            indicator = new CircleIndicator(activity, null, false);
        }
        indicator.setId(R.id.indicator);

        main.addView(indicator);

        // The params are read only after addView, because that is when the coordinator layout
        // gives the child its CoordinatorLayout.LayoutParams.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)indicator.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.bottomMargin = indicatorFromBottom(activity);
    }

    /**
     * Reads the integer resource default_circle_bottom_margin and converts it to pixels with
     * DimensionUtils.toPx; subclasses may override it for another offset.
     */
    public int indicatorFromBottom(Context context) {
        return DimensionUtils.toPx(
                context,
                context.getResources().getInteger(R.integer.default_circle_bottom_margin));
    }

    @Override
    public void remove(final PlayerActivity activity) {
        // The indicator is left in place while activity.nav() reports that it is closing.
        if (activity.nav().isClosing()) {
            return;
        }
        ViewGroup main = (ViewGroup)activity.findViewById(R.id.coordinator_layout);
        if (main == null) {
            return;
        }
        View indicator = main.findViewById(R.id.indicator);
        if (indicator != null) {
            main.removeView(indicator);
        }
    }

    @Override
    public void bind(final PlayerActivity activity, Instance instance) {

        ViewGroup main = (ViewGroup)activity.findViewById(R.id.coordinator_layout);
        if (main == null) {
            return;
        }
        View view = main.findViewById(R.id.indicator);
        if (view == null) {
            return;
        }

        ViewPager pager = (ViewPager)main.findViewById(R.id.pager);
        // The page count comes from the pager found inside the same coordinator layout.
        int count = pager.getAdapter().getCount();

        CircleIndicator indicator = (CircleIndicator)view;
        indicator.setCount(count);
        indicator.setCurrent(instance.position);
        // The indicator shows only with two or more pages; INVISIBLE keeps its space. With 1 page
        // it is hidden, and with 3 pages it shows 3 dots.
        indicator.setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public IHooks getHooks() {
        return null;
    }

    public boolean isDarkBackground() {
        return false;
    }
}
