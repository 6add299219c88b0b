/*
 * Puts a scrollable tab strip at the top of the main_content container and links it to the pager,
 * so each page gets a tab. add inserts the strip built by getTabs at index 0, and remove finds it
 * again by the id tab_control. bind sets the action bar title from the instance's config.
 * IconTabLayout splits pipe-marked titles as tabs are added.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.utils.DimensionUtils;

public class TabStripPlugin implements IExtension {

    @Override
    public void add(final PlayerActivity activity, final Instance instance) {

        ViewGroup main = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).findViewById(R.id.main_content);
        if (main == null) {
            return;
        }
        // Index 0 puts the strip before the container's other children.
        main.addView(getTabs(activity), 0);
    }

    @Override
    public void remove(final PlayerActivity activity) {
        ViewGroup main = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).findViewById(R.id.main_content);
        if (main == null) {
            return;
        }
        View tabs = main.findViewById(R.id.tab_control);
        if (tabs != null) {
            main.removeView(tabs);
        }
    }

    @Override
    public void bind(final PlayerActivity activity, Instance instance) {
        if (activity == null) {
            return;
        }
        activity.setActionBarTitle(instance.getConfig().getTitle());
    }

    @Override
    public IHooks getHooks() {
        return null;
    }

    private TabLayout getTabs(PlayerActivity activity) {
        TabLayout tabLayout = new IconTabLayout(activity);
        tabLayout.setId(R.id.tab_control);
        tabLayout.setBackgroundColor(ResourcesCompat.getColor(activity.getResources(), R.color.sliding_tab_background_color, activity.getTheme()));
        tabLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.setSelectedTabIndicatorColor(ResourcesCompat.getColor(activity.getResources(), R.color.sliding_tab_color, activity.getTheme()));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The indicator line is 3 units converted to pixels by DimensionUtils.toPx.
        tabLayout.setSelectedTabIndicatorHeight(DimensionUtils.toPx(activity, 3));
        int tabTextColor = ResourcesCompat.getColor(activity.getResources(), R.color.tab_or_list_item_color, activity.getTheme());
        // Using one colour for normal and selected text leaves the indicator line as the only mark
        // of the current tab.
        tabLayout.setTabTextColors(tabTextColor, tabTextColor);
        // setupWithViewPager creates one tab per adapter page from its title, and each tab goes
        // through IconTabLayout.addTab.
        tabLayout.setupWithViewPager((ViewPager) ((ViewGroup)activity.findViewById(android.R.id.content)).findViewById(R.id.pager));

        return tabLayout;
    }

    /** Tab titles of the form "text|iconResId" get split into title and icon. */
    class IconTabLayout extends TabLayout {

        public IconTabLayout(Context context) {
            super(context);
        }

        @Override
        public void addTab(Tab tab, boolean setSelected) {
            String text = (String)tab.getText();
            if (text != null && text.contains("|")) {
                // split takes a regular expression, so the pipe is escaped. "Home|42" gives the
                // title "Home" and icon resource 42, and anything after a second pipe is ignored.
                String[] texts = text.split("\\|");
                tab.setText(texts[0]);
                // The part after the pipe must be numeric; otherwise Integer.valueOf throws
                // NumberFormatException.
                tab.setIcon(Integer.valueOf(texts[1]));
            }
            // Every tab reaches the base class, whether or not its title was split.
            super.addTab(tab, setSelected);
        }
    }
}
