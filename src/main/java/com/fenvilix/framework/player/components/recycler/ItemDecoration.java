/*
 * Sets the space around each card from the card's own Inset, or a default one. Linear layouts take
 * the inset directly. Grid layouts first replay all earlier cards to find the column the card
 * lands in, then split the horizontal insets across columns.
 */
package com.fenvilix.framework.player.components.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;

public class ItemDecoration extends RecyclerView.ItemDecoration {

    private Inset defaultInset;

    public ItemDecoration(Context context)
    {
        defaultInset = Inset.getDefault(context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no offsets.
        if (position < 0) return;

        CardAdapter adapter = (CardAdapter)parent.getAdapter();
        ICardView cardView = adapter.getCardView(position);

        if (!RecyclerUtils.isGrid(lm)) {
            Inset inset = cardView.getInset();
            if (inset == null) inset = defaultInset;

            outRect.top = inset.getTop();
            // Only position 0 gets a left inset.
            outRect.left = (position == 0 ? inset.getLeft() : 0);
            outRect.right = inset.getRight();
            outRect.bottom = inset.getBottom();

            return;
        }

        int count = 0;
        int spanCount = RecyclerUtils.getSpanCount(lm);
        for(int loop = 0; loop < position; loop++) {
            if (adapter.getCardView(loop).getSingleRow()) {
                // A single-row card rounds the slot count up to the next row start, then fills a
                // whole row: with 3 spans and count 2 this gives 3 + 3 = 6.
                count = ((count + spanCount - 1) / spanCount) * spanCount + spanCount;
            } else {
                count++;
            }
        }

        // A single-row card also starts on a new row itself: with 3 spans, count 2 becomes 3, so
        // spanIndex is 0.
        if (cardView.getSingleRow()) count = ((count + spanCount - 1) / spanCount) * spanCount;
        int spanIndex = count % spanCount;
        Inset inset = cardView.getInset();
        if (inset == null) inset = defaultInset;

        // With inset 12 and 3 spans, columns 0, 1 and 2 get left 12, 8, 4 and right 4, 8, 12, so
        // each gap between columns adds up to 12.
        outRect.left   = inset.getLeft() - ((inset.getLeft() * spanIndex) / spanCount);
        outRect.right  = ((spanIndex + (cardView.getSingleRow() ? spanCount : 1)) * inset.getRight()) / spanCount;
        // Only cards in the first row get a top inset.
        if (count < spanCount) {
            outRect.top = inset.getTop();
        }
        outRect.bottom = inset.getBottom();
    }
}
