/*
 * Shows the cards of an ICards or ICardProvider argument in a RecyclerView with a grid or
 * staggered grid layout, configured by the Bundle keys that Builder writes. The starting column
 * count comes from INIT_ZOOM, then MAX_COLUMNS, then the items_per_row resource. When both
 * MIN_COLUMNS and MAX_COLUMNS are present, a pinch changes the count within that range, and a
 * count per orientation survives recreation through saved state. The provider learns the column
 * count and width before the first draw and after each zoom. The adapter is attached to the player
 * on resume and its tasks stop on pause.
 */
package com.fenvilix.framework.player.components;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.fenvilix.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.recycler.CardAdapter;
import com.fenvilix.framework.player.components.recycler.CardProviderWrapper;
import com.fenvilix.framework.player.components.recycler.ItemDecoration;
import com.fenvilix.framework.player.components.recycler.RecyclerUtils;
import com.fenvilix.framework.player.components.recycler.TouchSupport;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.ICards;

public class CardFragment extends PlayerBaseFragment {
    public static final String LAYOUT = "LAYOUT";
    public static final String MAX_COLUMNS = "COLUMNS";
    public static final String MIN_COLUMNS = "MIN_COLUMNS";
    public static final String RETAIN_INSTANCE = "RETAIN_INSTANCE";
    public static final String BACKGROUND = "BACKGROUND";
    public static final String TAG = "CardFragment";
    public static final String GRID_TYPE = "GRID_TYPE";
    public static final String DRAG = "DRAG";
    public static final String CARDS = "CARDS";
    public static final String INIT_ZOOM = "INIT_ZOOM";

    /**
     * hasZoomColumns treats -1 as an absent MIN_COLUMNS or MAX_COLUMNS.
     */
    public static final int DEFAULT_VALUE = -1;

    private CardAdapter adapter;
    private RecyclerView recyclerView;
    private int orientation;
    /**
     * These hold the last column count for each orientation, restored from and saved to the
     * instance state.
     */
    private int portraitColumns;
    private int landscapeColumns;

    public enum GridType {
        GRID,
        STAGGERED_GRID
    }

    /**
     * Each option is stored as a part param under the keys above, and those params become the
     * fragment's arguments.
     */
    public static class Builder extends PartBuilder {
        public Builder() {
            add(CardFragment.class);
        }

        public Builder cards(ICards cards) {
            param(CardFragment.CARDS, cards);
            return this;
        }

        /**
         * Both card overloads use the same key. onCreateView chooses how to build the adapter by
         * the runtime type of the value.
         */
        public Builder cards(ICardProvider cards) {
            param(CardFragment.CARDS, cards);
            return this;
        }

        public Builder columns(int maxColumns) {
            param(CardFragment.MAX_COLUMNS, maxColumns);
            return this;
        }

        /**
         * Setting both bounds here is what turns on pinch zoom and the saving of the column count.
         */
        public Builder zoom(int minColumns, int maxColumns, int startColumns) {
            param(CardFragment.MIN_COLUMNS, minColumns);
            param(CardFragment.MAX_COLUMNS, maxColumns);
            param(CardFragment.INIT_ZOOM, startColumns);
            return this;
        }

        public Builder background(int background) {
            param(CardFragment.BACKGROUND, background);
            return this;
        }

        public Builder retainInstance(boolean retain) {
            param(CardFragment.RETAIN_INSTANCE, retain);
            return this;
        }

        public Builder gridType(CardFragment.GridType gridType) {
            // Stored as the ordinal and mapped back with values()[...], so reordering GridType
            // changes what saved parts mean.
            param(CardFragment.GRID_TYPE, gridType.ordinal());
            return this;
        }

        public Builder layout(int layout) {
            param(CardFragment.LAYOUT, layout);
            return this;
        }

        public Builder drag(boolean value) {
            param(CardFragment.DRAG, value);
            return this;
        }

        @Override
        public CardFragment.Builder title(String title) {
            return (Builder) super.title(title);
        }
    }

    public static Builder Builder() { return new Builder(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retention changes only when the key is present.
        if (getArguments().containsKey(RETAIN_INSTANCE)) {
            setRetainInstance(getArguments().getBoolean(RETAIN_INSTANCE));
        }

        // A retained fragment is not re-created on configuration changes, so onCreate does not run
        // again and an adapter built earlier survives into the next onCreateView.
        adapter = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout can be overridden but must contain a RecyclerView with id recyclerView.
        View v = inflater.inflate(getArguments().getInt(LAYOUT, R.layout.fragment_recycler_view), container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        if (getArguments().containsKey(BACKGROUND)) {
            recyclerView.setBackgroundColor(getArguments().getInt(BACKGROUND));
        }

        orientation = readOrientation(context);
        int columns;
        if (getArguments().containsKey(INIT_ZOOM)) {
            columns = getArguments().getInt(INIT_ZOOM);
            // An INIT_ZOOM of -1 falls back to the items_per_row resource.
            if (columns == -1) columns = context.getResources().getInteger(R.integer.items_per_row);
        } else {
            // Without INIT_ZOOM, a MAX_COLUMNS of 4 gives 4 columns. With neither key, the
            // resource value is used.
            columns = getArguments().getInt(MAX_COLUMNS, context.getResources().getInteger(R.integer.items_per_row));
        }

        // The saved keys end in the Configuration orientation value, 1 for portrait and 2 for
        // landscape. For example, with saved portrait 3 and landscape 0, a landscape restore keeps
        // the default because 0 is not positive, then stores it. Without zoom nothing was saved,
        // getInt gives 0, and the default applies.
        if (savedInstanceState != null) {
            portraitColumns = savedInstanceState.getInt("CURRENT_COLUMNS_1");
            landscapeColumns = savedInstanceState.getInt("CURRENT_COLUMNS_2");
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columns = (portraitColumns > 0) ? portraitColumns : columns;
                portraitColumns = columns;
            } else {
                columns = (landscapeColumns > 0) ? landscapeColumns : columns;
                landscapeColumns = columns;
            }
        }

        Object cards = getArguments().get(CARDS);
        if (cards != null) {
            // An adapter already exists only when it survived from an earlier view, so it is just
            // re-attached to the current player.
            if (adapter != null) {
                adapter.attach(getPlayer());
            } else {
                // A plain ICards is wrapped so that both kinds reach CardAdapter as an
                // ICardProvider.
                if (cards instanceof ICardProvider) adapter = getCardAdapter((ICardProvider)cards);
                else if (cards instanceof ICards) adapter = getCardAdapter(new CardProviderWrapper((ICards)cards));
            }
            recyclerView.setAdapter(adapter);
        }
        RecyclerView.LayoutManager layoutManager = getLayoutManager(columns);
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    CardAdapter adapter = (CardAdapter) recyclerView.getAdapter();
                    // A card marked single-row spans every column, and all other cards take one
                    // column.
                    if ((adapter != null) && (adapter.getItemCount() >= position) && adapter.getCardView(position).getSingleRow()) {
                        return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                    }
                    return 1;
                }
            });
            // Caching span indexes avoids recomputing them for every layout pass.
            gridLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemDecoration(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setOnTouchListener(createTouchListener());
        recyclerView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Before the first draw, pass the column count and column width to the provider
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        int spanCount = RecyclerUtils.getSpanCount(layoutManager);
                        if (adapter != null) {
                            // For example, a width of 1080 with 3 spans sends a column width of
                            // 360.
                            adapter.getProvider().change(spanCount, layoutManager.getWidth() / spanCount);
                        }
                        // The listener removes itself, so the provider is told only once here.
                        // Later changes come from the zoom handler.
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

        // Drag support is added only when DRAG is present and true.
        if (getArguments().containsKey(DRAG) && getArguments().getBoolean(DRAG)) {
            TouchSupport.setDragSupport(recyclerView);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Re-attaching on resume points a surviving adapter at the current player before its
            // data refreshes.
            adapter.attach(getPlayer());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
         if (adapter != null) {
             // The adapter's tasks are stopped whenever the fragment pauses.
             adapter.stopTasks();
         }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only when zoom is enabled. The third put overwrites the entry for the current
        // orientation with the live span count, so a portrait span of 4 stores CURRENT_COLUMNS_1 =
        // 4.
        if (hasZoomColumns()) {
            outState.putInt("CURRENT_COLUMNS_1", portraitColumns);
            outState.putInt("CURRENT_COLUMNS_2", landscapeColumns);
            outState.putInt("CURRENT_COLUMNS_" + orientation,
                    RecyclerUtils.getSpanCount(recyclerView.getLayoutManager()));
        }
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter may outlive this view when the instance is retained, so it is detached from
        // the old RecyclerView.
        recyclerView.setAdapter(null);
    }

    /**
     * Public so that a subclass can supply its own adapter.
     */
    public CardAdapter getCardAdapter(ICardProvider cardProvider) {
        return new CardAdapter(getPlayer(), cardProvider);
    }

    public RecyclerView.LayoutManager getLayoutManager(int spanCount) {
        // Without GRID_TYPE the layout is a vertical staggered grid.
        CardFragment.GridType gridType = CardFragment.GridType.STAGGERED_GRID;
        if (getArguments().containsKey(CardFragment.GRID_TYPE)) {
            gridType = CardFragment.GridType.values()[getArguments().getInt(CardFragment.GRID_TYPE)];
        }
        switch (gridType) {
            case GRID:
                return new GridLayoutManager(context, spanCount);
            default:
                return new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        }
    }
    private int readOrientation(Context context) {
        // Sets the orientation field as well as returning it.
        return orientation = context.getResources().getConfiguration().orientation;
    }
    private boolean hasZoomColumns() {
        int minColumns = getArguments().getInt(MIN_COLUMNS, DEFAULT_VALUE);
        int maxColumns = getArguments().getInt(MAX_COLUMNS, DEFAULT_VALUE);
        return (minColumns != DEFAULT_VALUE && maxColumns != DEFAULT_VALUE);
    }
    private View.OnTouchListener createTouchListener() {
        // Without both bounds no listener is installed, and ordinary touch handling applies.
        if (!hasZoomColumns()) return null;

        return new View.OnTouchListener() {
            ScaleGestureDetector detector = new ScaleGestureDetector(
                    context,
                    new ScaleGestureDetector.OnScaleGestureListener() {
                        float startScale;
                        int minColumns;
                        int maxColumns;
                        {
                            // The bounds are read once, when the listener is created.
                            minColumns = getArguments().getInt(MIN_COLUMNS);
                            maxColumns = getArguments().getInt(MAX_COLUMNS);
                        }

                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            // Returning false keeps the detector accumulating, so the factor read
                            // in onScaleEnd covers the whole gesture.
                            return false;
                        }

                        @Override
                        public boolean onScaleBegin(ScaleGestureDetector detector) {
                            startScale = detector.getScaleFactor();
                            return true;
                        }

                        @Override
                        public void onScaleEnd(ScaleGestureDetector detector) {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            // A negative difference is a pinch inward and adds a column; anything
                            // else removes one, within the bounds. For example, start 1.0 and end
                            // 0.7 give -0.3, and with 3 of at most 5 columns the count becomes 4.
                            float scale = detector.getScaleFactor() - startScale;
                            int spanCount = RecyclerUtils.getSpanCount(layoutManager);
                            // RecyclerUtils reports -1 for a layout manager whose span it cannot
                            // read, and the gesture is then ignored.
                            if (spanCount == -1) {
                                return;
                            }
                            if (scale < 0) {
                                if (spanCount < maxColumns) {
                                    RecyclerUtils.setSpanCount(layoutManager, ++spanCount);
                                }
                            } else {
                                if (spanCount > minColumns) {
                                    RecyclerUtils.setSpanCount(layoutManager, --spanCount);
                                }
                            }
                            // After relayout, the provider gets the new count and column width,
                            // just as it did before the first draw.
                            layoutManager.requestLayout();
                            ((CardAdapter) recyclerView.getAdapter()).getProvider().change(
                                    spanCount, layoutManager.getWidth() / spanCount);
                        }
                    }
            );

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Touches are consumed only while a scale is in progress, so ordinary scrolling
                // still reaches the list.
                if (detector.isInProgress()) {
                    return true;
                }
                return false;
            }
        };
    }
}
