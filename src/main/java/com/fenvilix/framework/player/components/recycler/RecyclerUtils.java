/*
 * Lets callers read and set span counts, and test for a grid, without caring whether the layout
 * manager is a GridLayoutManager or a StaggeredGridLayoutManager.
 */
package com.fenvilix.framework.player.components.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerUtils {

    public static int getSpanCount(RecyclerView.LayoutManager lm)
    {
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager)lm).getSpanCount();
        }

        if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager)lm).getSpanCount();
        }

        // Any other layout manager, or null, has no spans and yields -1, so callers check isGrid
        // first, as ItemDecoration does.
        return -1;
    }

    public static void setSpanCount(RecyclerView.LayoutManager lm, int spanCount)
    {
        if (lm instanceof GridLayoutManager) {
            ((GridLayoutManager)lm).setSpanCount(spanCount);
        } else {
            // Layout managers of other kinds are left unchanged.
            if (lm instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) lm).setSpanCount(spanCount);
            }
        }
    }

    public static boolean isGrid(RecyclerView.LayoutManager lm)
    {
        if (lm instanceof GridLayoutManager) {
            return true;
        }

        if (lm instanceof StaggeredGridLayoutManager) {
            return true;
        }

        return false;
    }

}
