/*
 * Adds pull-to-refresh to the page currently shown in the player's ViewPager by wrapping the view
 * named by getDecorateViewId in a SupportSwipeRefreshLayout, and passes the gesture on to the
 * subclass's onRefresh. add stores the activity weakly; getActiveView and getSwipeRefreshLayout
 * use it to look up the current page on every call, so they return null before add or once the
 * activity is gone. remove only disables the wrapper and detaches the listener, leaving the
 * wrapper in place. bind can start a refresh at once when autoStart returns true, and subclasses
 * call stop when their work finishes.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerPagerAdapter;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;

public abstract class AbstractRefreshPlugin implements SwipeRefreshLayout.OnRefreshListener, IExtension {

    /**
     * Assigned in add; null before that, which makes getPlayerActivity return null.
     */
    private WeakReference<PlayerActivity> playerWeakReference;

    @Override
    public void add(final PlayerActivity activity, Instance instance) {

        playerWeakReference = new WeakReference<PlayerActivity>(activity);

        // If the current page was wrapped before, the wrapper is simply re-enabled and rewired
        // instead of wrapping the target again.
        SupportSwipeRefreshLayout mSwipeRefreshLayout = getSwipeRefreshLayout();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        } else {
            View decorateView = getActiveView();
            if (decorateView == null) {
                return;
            }
            View target = decorateView.findViewById(getDecorateViewId());
            if (target == null) {
                return;
            }
            ViewGroup parentView = (ViewGroup)target.getParent();
            // Removing the target at a known index lets the wrapper take exactly that slot in the
            // parent.
            int index = parentView.indexOfChild(target);
            parentView.removeViewAt(index);

            mSwipeRefreshLayout = new SupportSwipeRefreshLayout(activity.getApplicationContext());
            // getSwipeRefreshLayout finds the wrapper again by this id.
            mSwipeRefreshLayout.setId(R.id.refresh_layout);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            // A pull must travel 150 pixels before a refresh fires.
            mSwipeRefreshLayout.setDistanceToTriggerSync(150);
            mSwipeRefreshLayout.addView(target);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parentView.addView(mSwipeRefreshLayout, index, params);

            // A RecyclerView target is registered so the wrapper can let the list scroll up
            // instead of starting a refresh.
            if (target instanceof RecyclerView) {
                mSwipeRefreshLayout.setInternalRecyclerView((RecyclerView)target);
            }
        }
    }

    @Override
    public void remove(final PlayerActivity activity) {
        // The wrapper stays in the view tree; a later add finds it and re-enables it.
        SwipeRefreshLayout mSwipeRefreshLayout = getSwipeRefreshLayout();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
            mSwipeRefreshLayout.setOnRefreshListener(null);
        }
    }

    @Override
    public void bind(final PlayerActivity activity, Instance instance) {
        if (autoStart(activity.getApplicationContext())) {
            SwipeRefreshLayout mSwipeRefreshLayout = getSwipeRefreshLayout();
            if (mSwipeRefreshLayout != null) {
                // Skipping when a refresh is already running keeps a repeated bind from calling
                // onRefresh twice.
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    onRefresh();
                }
            }
        }
    }

    @Override
    public IExtension.IHooks getHooks() {
        return null;
    }

    private View getActiveView() {

        PlayerActivity activity = getPlayerActivity();
        if (activity == null) {
            return null;
        }

        View decorateView = null;

        // Expects a pager with id pager backed by a PlayerPagerAdapter; the current page's
        // fragment can be null if it is not created yet.
        ViewPager pager = (ViewPager)activity.findViewById(R.id.pager);
        PlayerPagerAdapter pagerAdapter = (PlayerPagerAdapter) pager.getAdapter();
        Fragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
        if (fragment != null) {
            decorateView = fragment.getView();
        }
        return decorateView;
    }

    public SupportSwipeRefreshLayout getSwipeRefreshLayout() {
        View activeView = getActiveView();
        if (activeView == null) {
            return null;
        }
        // Searches only the current page's view, so each page has its own wrapper.
        return (SupportSwipeRefreshLayout)activeView.findViewById(R.id.refresh_layout);
    }

    /**
     * Hides the spinner on the current page's wrapper; does nothing if that page has none.
     */
    public void stop() {
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    public abstract int getDecorateViewId();

    /**
     * Returns false by default; subclasses override it to refresh as soon as bind runs.
     */
    public boolean autoStart(Context context) {
        return false;
    }

    public PlayerActivity getPlayerActivity() {
        return playerWeakReference == null ? null : playerWeakReference.get();
    }

    public class SupportSwipeRefreshLayout extends SwipeRefreshLayout {

        private RecyclerView recyclerView = null;

        public SupportSwipeRefreshLayout (Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SupportSwipeRefreshLayout (Context context) {
            super(context);
        }

        public void setInternalRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Below Ice Cream Sandwich, with no registered list, or when the list is at its top
            // (canScrollVertically(-1) is false), the normal SwipeRefreshLayout handling applies.
            // Otherwise it returns false, so the list keeps the touch and scrolls up.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) || (recyclerView == null) || !recyclerView.canScrollVertically(-1)) {
                return super.onInterceptTouchEvent(event);
            }
            return false;
        }
    }
}
