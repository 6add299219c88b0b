/*
 * Lets users drag cards in a RecyclerView in all four directions, with swiping turned off, and
 * reorders a list to match a move. Each move is first offered to the adapter's provider, and the
 * adapter is told of the move only if the provider accepts it. The adapter must be a CardAdapter.
 */
package com.fenvilix.framework.player.components.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

public class TouchSupport {

    public static void setDragSupport(RecyclerView recyclerView) {
        final ItemTouchHelper.Callback callback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int sourcePosition = source.getAdapterPosition();
                int targetPosition = target.getAdapterPosition();

                CardAdapter cardAdapter = (CardAdapter)recyclerView.getAdapter();
                // A refused move returns false, so ItemTouchHelper leaves the items where they
                // are.
                if (cardAdapter.getProvider().onItemMove(sourcePosition, targetPosition)) {
                    recyclerView.getAdapter().notifyItemMoved(sourcePosition, targetPosition);
                    return true;
                }

                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder dragged, int swipeDir) {
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public static void swap(int fromPosition, int toPosition, List<?> list)
    {
        // Moves one element by adjacent swaps, so the items in between shift one place: moving 1
        // to 4 in [a, b, c, d, e] gives [a, c, d, e, b]. Equal positions change nothing.
        if (fromPosition < toPosition) {
            for (int loop = fromPosition; loop < toPosition; loop++) {
                Collections.swap(list, loop, loop + 1);
            }
        } else {
            for (int loop = fromPosition; loop > toPosition; loop--) {
                Collections.swap(list, loop, loop - 1);
            }
        }
    }
}
