/*
 * Builds a full-width card showing a nested RecyclerView that scrolls cards horizontally, plus
 * helpers that add standard spacing or one-item-per-fling paging to any RecyclerView. The card
 * provider travels as the "CARDS" parameter and is read back in the init callback. That callback
 * creates a CardAdapter around the card's player.
 */
package com.fenvilix.framework.player.components.recycler;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;

public class RecyclerCard {

    public static Card getCard(Context context, ICardProvider data)
    {
        return getCard(context, R.layout.card_recycler_view, data);
    }

    public static Card getCard(Context context, int layoutId, ICardProvider data)
    {
        return new Card<>(context, layoutId)
                .aspect(ICardView.Aspect.None)
                .theme(Theme.THEME_NONE)
                .singleRow(true)
                .param("CARDS", data)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
                        // Layout settings are applied only while the view has no adapter yet; on
                        // later runs the view keeps the settings it already has.
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setLayoutManager(new LinearLayoutManager(card.getContext(), LinearLayoutManager.HORIZONTAL, false));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setItemViewCacheSize(10);
                        }
                        // A new adapter is set on every run, so the provider is initialised again
                        // with the card's current player.
                        recyclerView.setAdapter(new CardAdapter(card.getPlayer(), (ICardProvider)card.getParam("CARDS")));
                    }
                });
    }

    public static void stdDecorator(Context context, RecyclerView recyclerView)
    {
        recyclerView.addItemDecoration(new ItemDecoration(context));
    }

    public static void emulatePager(RecyclerView recyclerView)
    {
        // SnapHelper.attachToRecyclerView throws if another fling listener is already set, so any
        // earlier one is cleared first.
        recyclerView.setOnFlingListener(null);
        new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // Moves exactly one item from the snapped view, in the direction of the fling,
                // whatever its speed.
                View centerView = findSnapView(layoutManager);
                if (centerView == null)
                    return RecyclerView.NO_POSITION;

                int position = layoutManager.getPosition(centerView);
                int targetPosition = -1;
                // Zero velocity counts as forward, and when both axes can scroll the vertical
                // result wins.
                if (layoutManager.canScrollHorizontally()) {
                    if (velocityX < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                if (layoutManager.canScrollVertically()) {
                    if (velocityY < 0) {
                        targetPosition = position - 1;
                    } else {
                        targetPosition = position + 1;
                    }
                }

                final int firstItem = 0;
                final int lastItem = layoutManager.getItemCount() - 1;
                // Keeps the target in range: at the last of 10 items a forward fling gives 10,
                // clamped to 9; with no items the result is -1.
                targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));
                return targetPosition;
            }
        }.attachToRecyclerView(recyclerView);
    }
}
