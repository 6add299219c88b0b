/*
 * Builds a paged dashboard card that lists summary cards in a recycler view, with a circle
 * indicator marking the current page. SummaryProvider supplies the summary cards sorted by state,
 * plus a hash of their content and order. The card's init callback restores the last scrolled
 * position from the player's scratch pad only when that hash still matches, and a scroll listener
 * saves the position and hash back. A WifiCheckTask is registered through task() with a value of
 * 5000, and it raises a redraw event whenever Wi-Fi availability changes.
 */
package com.fenvilix.core.multidevice.common.cards;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilix.core.multidevice.player.plays.MyDashBoard;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.components.recycler.CardAdapter;
import com.fenvilix.framework.player.components.recycler.RecyclerCard;
import com.fenvilix.framework.player.components.recycler.TouchSupport;
import com.fenvilix.framework.player.data.ScratchPad;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.player.widgets.CircleIndicator;
import com.fenvilix.healthchecker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityCards
{
    /**
     * Returns null when the dashboard has no cards, so callers must handle a missing card.
     * Otherwise the views are wired up in the init callback each time the card is initialised.
     */
    public static Card getCard(Context context)
    {
        // No cards?

        if (MyDashBoard.getAllSummaryCards().getCards(context).size() == 0)
        {
            return null;
        }

        Card card = RecyclerCard.getCard(context, new SummaryProvider())
                .task(new WifiCheckTask(context), 5000)
                .addInit(new ICallback()
                {
                    @Override
                    public void callback(View v, Card card)
                    {
                        // Both views are looked up in the card's inflated layout, and either may
                        // be missing.
                        final CircleIndicator indicator = (CircleIndicator)v.findViewById(R.id.circle_indicator);
                        RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.recyclerView);

                        // If this not right don't try running in case of exception

                        if (recyclerView != null && indicator != null && recyclerView.getAdapter() != null)
                        {
                            int cardCount = recyclerView.getAdapter().getItemCount();

                            // With 0 or 1 cards there is nothing to page through, so the indicator
                            // is hidden and neither the restore step nor the scroll listener is
                            // set up.
                            if (cardCount < 2)
                            {
                                // Hide the indicator and return

                                indicator.setVisibility(View.INVISIBLE);

                                return;
                            }

                            indicator.setCount(cardCount);
                            indicator.setRadius(10);
                            indicator.setVisibility(View.VISIBLE);

                            // The scratch pad belongs to the player rather than to this view, so
                            // the values saved by the scroll listener below are read back here
                            // when the card is initialised again.
                            ScratchPad scratchPad = card.getPlayer().getScratchPad();

                            if (scratchPad.containsKey("ACTIVITY_CURRENT_POS"))
                            {
                                // The scroll listener writes both keys together, so when the
                                // position key is present the hash key is expected as well.
                                int position = (Integer)scratchPad.get("ACTIVITY_CURRENT_POS");
                                int hash = (Integer)scratchPad.get("ACTIVITY_CURRENT_POS_HASH");

                                SummaryProvider summaryProvider = (SummaryProvider) ((CardAdapter) recyclerView.getAdapter()).getProvider();

                                // The saved position is applied only if it is in range and the
                                // card set is unchanged. For example, position 3 saved earlier is
                                // ignored when only 3 cards are shown now, and so is any position
                                // saved before a card's content or order changed, because the hash
                                // then differs.
                                if (position < cardCount && hash == summaryProvider.getHash())
                                {
                                    recyclerView.scrollToPosition(position);
                                    indicator.setCurrent(position);
                                }
                            }

                            // Add our custom behaviour to the recycler view to emulate a
                            // more traditional paging experience and stop part way between cards.

                            RecyclerCard.emulatePager(recyclerView);

                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
                            {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                                {
                                    // The last visible item is treated as the current page, and it
                                    // is read on every scroll state change, not only when
                                    // scrolling stops.
                                    int position = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                                    indicator.setCurrent(position);

                                    IPlayer player = card.getPlayer();

                                    // Without a player there is nowhere to save the position, so
                                    // only the indicator is updated.
                                    if (player != null)
                                    {
                                        ScratchPad pad = player.getScratchPad();
                                        SummaryProvider summaryProvider = (SummaryProvider) ((CardAdapter)recyclerView.getAdapter()).getProvider();

                                        pad.put("ACTIVITY_CURRENT_POS", position);
                                        pad.put("ACTIVITY_CURRENT_POS_HASH", summaryProvider.getHash());
                                    }
                                }
                            });
                        }
                    }
                });

        return card;
    }

    /**
     * Supplies the recycler view's items from a list filled in by init, so count, getCard and
     * getHash can only be used after init has run.
     */
    private static class SummaryProvider implements ICardProvider
    {
        List<SummaryCard> cards;

        @Override
        public void init(IPlayer player, RecyclerView.Adapter adapter)
        {
            cards = getTemplates(player.getApplicationContext());
        }

        @Override
        public void change(int fromPosition, int toPosition) { }

        @Override
        public ICardView getCard(int position)
        {
            return cards.get(position);
        }

        @Override
        public int count()
        {
            return cards.size();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition)
        {
            // Dragging reorders the in-memory list, which also changes getHash, so a position
            // saved before the move will not be restored.
            TouchSupport.swap(fromPosition, toPosition, cards);

            return true;
        }

        @Override
        public boolean onItemDismiss(int position)
        {
            // The dismiss is reported as not handled, and the list is left unchanged.
            return false;
        }

        /**
         * Keeps only the SummaryCard instances from the dashboard, styles each one for this
         * carousel and sorts them. Other card types are dropped, so the result can be empty even
         * when the dashboard has cards.
         */
        List<SummaryCard> getTemplates(Context context)
        {
            List<ICardView> all = MyDashBoard.getAllSummaryCards().getCards(context);

            // Create a new list of just SummaryCards

            List<SummaryCard> summaryCards = new ArrayList<>();

            for (int index = 0; index < all.size(); index++)
            {
                ICardView card = all.get(index);

                if (card instanceof SummaryCard)
                {
                    SummaryCard summaryCard = (SummaryCard)card;

                    // These calls configure the same SummaryCard objects that the dashboard list
                    // returns; no copies are made.
                    summaryCard
                        .decor(R.layout.activity_card_decor)
                        .aspect(ICardView.Aspect.None)
                        .widthPercentage(0)
                        .addInit(new ICallback()
                        {
                            @Override
                            public void callback(View v, Card card)
                            {
                                CardView cardView = (CardView) v.findViewById(com.fenvilix.phonevalidation.R.id.card_view);

                                if (cardView != null)
                                {
                                    // Compat padding makes CardView reserve room for its shadow on
                                    // every platform level, so neighbouring cards do not clip it.
                                    cardView.setUseCompatPadding(true);
                                }
                            }
                        });

                    summaryCards.add(summaryCard);
                }
            }

            if (!summaryCards.isEmpty())
            {
                // Order by ascending state value.

                Collections.sort(summaryCards, new Comparator<SummaryCard>()
                {
                    @Override
                    public int compare(SummaryCard lhs, SummaryCard rhs)
                    {
                        // Subtracting the states gives the negative, zero or positive result that
                        // compare requires. For example, states 1 and 3 give -2, which puts the
                        // card with state 1 first. Collections.sort is stable, so cards with equal
                        // states keep their dashboard order.
                        return lhs.getSummaryCardState().getState() - rhs.getSummaryCardState().getState();
                    }
                });
            }

            return summaryCards;
        }

        /**
         * Combines each card's toString hash in list order with the 31-multiplier scheme. For two
         * cards with hashes a and b the result is 31*(31*1+a)+b, so both content and order affect
         * the value.
         */
        public int getHash()
        {
            int hash = 1;

            for (SummaryCard summaryCard : cards)
            {
                hash = 31 * hash + summaryCard.toString().hashCode();
            }

            return hash;
        }
    }

    /**
     * Records Wi-Fi availability at construction and compares against it on each refresh.
     */
    public static class WifiCheckTask implements ICardTask
    {
        Boolean state;

        public WifiCheckTask(Context context)
        {
            state = PermissionHelper.isWifiAvailable(context);
        }

        @Override
        public void refresh(Context context, View v, Object data)
        {
            boolean current = PermissionHelper.isWifiAvailable(context);

            // A redraw is raised only on a change. The stored state is updated first, so the next
            // refresh compares against the new value and does not raise the event again.
            if (current != state)
            {
                // Update the state and redraw

                state = current;

                Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
            }
        }

        @Override
        public Object compute(Context context)
        {
            // This task produces no data, and refresh does not read its data argument.
            return null;
        }
    }
}
