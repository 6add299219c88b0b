/*
 * Pages through a fixed list of views the caller supplies. Each view is added to the pager's
 * container when its page is shown and removed when it is paged out, and the view itself serves as
 * the page key.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ResultsHeaderAdapter extends PagerAdapter {

    public ResultsHeaderAdapter(ArrayList<View> views) {
        this.views = views;
    }

    /**
     * Public and mutable; because getItemPosition always returns POSITION_NONE,
     * notifyDataSetChanged rebuilds every page from this list.
     */
    public ArrayList<View> views;

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem (ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return(view==object);
    }

    // Ensures positions are reset
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
