/*
 * Shows the quote-expired message inside the player and offers a restart button. The message is
 * markdown from a string resource, converted to HTML with the accent color and rendered through
 * Html.fromHtml. Restart removes the primary and secondary outcomes stored by TradeManager and
 * then replaces the current play with a fresh TradeFlow play.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

/***
 * Displays the message about quote expiration
 *
 */
public class ExpiredQuoteFragment extends PlayerBaseFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_expired_quote, container, false);
		TextView descriptionTxtVw = (TextView) rootView.findViewById(R.id.tradein_quote_expired_text);
		descriptionTxtVw.setText(Html.fromHtml(new MarkdownParser().getHTMLFromMarkdown(
				context.getString(R.string.health_checker__tradein_quote_expired_mdown),
				ResourcesCompat.getColor(getResources(), R.color.default_theme_color_accent, null))));

		Button restartBtn = (Button) rootView.findViewById(R.id.tradein_restart_button);

		// The layout may lack the restart button; the null check keeps inflation from crashing,
		// and the screen then has no restart action.
		if (restartBtn != null) {
			restartBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Both outcomes are read first and deleted afterwards, so the secondary lookup
					// is not affected by the primary deletion.
					Outcome primaryOutcome = TradeManager.getInstance(context).getPrimaryOutcome();
					Outcome secondaryOutcome = TradeManager.getInstance(context).getSecondaryOutcome();

					// Remove the stored metrics outcomes if any
					TradeManager.getInstance(context).deleteOutcome(primaryOutcome);
					TradeManager.getInstance(context).deleteOutcome(secondaryOutcome);

					// The new play is built from the application context so it does not hold on to
					// this fragment's host.
					getPlayer().nav().replace(new TradeFlow().getPlay(context.getApplicationContext()));
				}
			});
		}

		return rootView;
	}

	@Override
	public void selected() {
		super.selected();

		// Runs this fragment's onResume every time the player selects the page, not only on the
		// Android lifecycle resume.
		onResume();
	}

	@Override
	public void unSelected() {
		super.unSelected();
	}
}
