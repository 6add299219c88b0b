/*
 * Builds a horizontally paged dashboard card that shows the dashboard's summary cards, sorted by
 * their state value. getCard returns null when the dashboard has no summary cards. Otherwise it
 * wraps a SummaryCardProvider in a RecyclerCard and attaches a WifiCheckTask. It also adds an init
 * callback that sets up the CircleIndicator, restores the last page from the player's ScratchPad,
 * and saves the page again whenever the scroll state changes. The saved page is stored together
 * with a hash of the card list, so it is reused only while the list is the same.
 */
package com.fenvilix.common.cards.summary;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilix.R;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.plays.DashBoard;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SummaryCards {
	public static Card getCard(final Context context) {

		// With no summary cards, no card is built and callers receive null.
		if (DashBoard.getAllSummaryCards().getCards(context).size() == 0)
			return null;

		return RecyclerCard.getCard(context, new SummaryCardProvider())
				.task(new WifiCheckTask(context), 5000L).addInit(new ICallback() {
					@Override
					public void callback(final View view, final Card card) {
						final CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.circle_indicator);
						final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
						// If the layout lacks either view or the adapter is not yet set, the card
						// is left unconfigured.
						if (recyclerView == null || indicator == null || recyclerView.getAdapter() == null) {
							return;
						}
						int count = recyclerView.getAdapter().getItemCount();
						// With zero or one page, the indicator is hidden but keeps its layout
						// space (INVISIBLE, not GONE), and neither the pager behaviour nor the
						// scroll listener is added.
						if (count < 2) {
							indicator.setVisibility(View.INVISIBLE);
							return;
						}
						indicator.setCount(count);
						indicator.setRadius(10f);
						indicator.setVisibility(View.VISIBLE);

						final ScratchPad scratchPad = card.getPlayer().getScratchPad();
						// Both keys are written together by the scroll listener below, so the hash
						// key can be read once the position key is present.
						if (scratchPad.containsKey("ACTIVITY_CURRENT_POS")) {
							int pos = (int) scratchPad.get("ACTIVITY_CURRENT_POS");
							int posHash = (int) scratchPad.get("ACTIVITY_CURRENT_POS_HASH");

							SummaryCardProvider provider = (SummaryCardProvider)
									((CardAdapter) recyclerView.getAdapter()).getProvider();
							// only restore the position if the card list is unchanged
							if (pos < count && posHash == provider.getCardsHash()) {
								// For example, page 3 saved when there were four cards is dropped
								// once the list has three cards, because 3 < 3 fails.
								recyclerView.scrollToPosition(pos);
								indicator.setCurrent(pos);
							}
						}

						RecyclerCard.emulatePager(recyclerView);
						recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
								LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
								// The last visible item, not the first, is taken as the current
								// page and saved.
								int lastPos = manager.findLastVisibleItemPosition();
								indicator.setCurrent(lastPos);

								IPlayer player = card.getPlayer();
								// When the card has no player, the indicator still moves but
								// nothing is saved.
								if (player != null) {
									ScratchPad scratchPad = player.getScratchPad();
									SummaryCardProvider provider = (SummaryCardProvider)
											((CardAdapter) recyclerView.getAdapter()).getProvider();
									scratchPad.put("ACTIVITY_CURRENT_POS", lastPos);
									scratchPad.put("ACTIVITY_CURRENT_POS_HASH", provider.getCardsHash());
								}
							}
						});
					}
				});
	}

	/**
	 * Supplies the summary cards to the RecyclerCard's adapter. The list is only loaded in init,
	 * so getCard, count and getCardsHash need init to have run first.
	 */
	private static class SummaryCardProvider implements ICardProvider {

		List<SummaryCard> summaryCards;

		@Override
		public void init(IPlayer player, RecyclerView.Adapter adapter) {
			summaryCards = loadCards(player.getApplicationContext());
		}

		@Override
		public ICardView getCard(int position) {
			return summaryCards.get(position);
		}

		@Override
		public int count() {
			return summaryCards.size();
		}

		@Override
		public void change(int fromPosition, int toPosition) {
		}

		@Override
		public boolean onItemMove(int source, int target) {
			// Dragging swaps entries in the backing list, which also changes the value of
			// getCardsHash.
			TouchSupport.swap(source, target, summaryCards);
			return true;
		}

		@Override
		public boolean onItemDismiss(int position) {
			// Dismissal is declined and the list is left unchanged.
			return false;
		}

		/**
		 * Keeps only the SummaryCard entries from the dashboard collection, decorates each one,
		 * and sorts them in ascending order of state value.
		 */
		List<SummaryCard> loadCards(Context context) {
			List<ICardView> cards = DashBoard.getAllSummaryCards().getCards(context);

			List<SummaryCard> summaryCards = new ArrayList<>();

			for (int i = 0; i < cards.size(); i++) {
				ICardView cardView = cards.get(i);
				if (!(cardView instanceof SummaryCard)) {
					continue;
				}
				SummaryCard card = (SummaryCard) cardView;

				// Each card gets the activity decor layout, no aspect and a width percentage of 0,
				// plus an init that turns on compat padding for its CardView.
				card.decor(R.layout.activity_card_decor).aspect(ICardView.Aspect.None).widthPercentage(0)
						.addInit(new ICallback() {
							@Override
							public void callback(View view, Card card) {
								CardView cardView = (CardView) view.findViewById(R.id.card_view);
								if (cardView != null)
									cardView.setUseCompatPadding(true);
							}
						});

				summaryCards.add(card);
			}

			if (!summaryCards.isEmpty()) {
				// Sorts ascending by getState(). For example, states 2 and 0 give 2 - 0 = 2 > 0,
				// so the state-0 card comes first. Collections.sort is stable, so cards with equal
				// states keep their dashboard order.
				Collections.sort(summaryCards, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						return compareStates((SummaryCard) o1, (SummaryCard) o2);
					}

					public int compareStates(SummaryCard c1, SummaryCard c2) {
						int states =
								c1.getSummaryCardState().getState() - c2.getSummaryCardState().getState();
						return states;
					}
				});
			}

			return summaryCards;
		}

		/**
		 * Computes an order-sensitive hash over each card's toString, using the same 31-multiplier
		 * scheme as List.hashCode; an empty list gives 1. For example, two cards with string
		 * hashes a and b give 31*(31*1+a)+b = 961+31a+b.
		 */
		public int getCardsHash() {
			int hash = 1;
			for (SummaryCard card : summaryCards) {
				hash = 31 * hash + card.toString().hashCode();
			}
			return hash;
		}
	}

	/**
	 * Records whether Wi-Fi was available at construction. On each refresh it raises a redraw
	 * event only when that availability has changed, then remembers the new value.
	 */
	public static class WifiCheckTask implements ICardTask {
		Boolean wifiAvailable;

		public WifiCheckTask(Context context) {
			wifiAvailable = PermissionHelper.isWifiAvailable(context);
		}

		@Override
		public void refresh(Context context, View view, Object data) {
			boolean isAvailable = PermissionHelper.isWifiAvailable(context);
			if (isAvailable != wifiAvailable.booleanValue()) {
				wifiAvailable = isAvailable;

				Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
			}
		}

		@Override
		public Object compute(Context context) {
			return null;
		}
	}
}
