/*
 * Retail variant of the single-quote screen: it gives SingleQuoteFragmentBase the layout, retail
 * strings and the "RETAIL" channel type, and opens a find-a-store web view from the action link.
 * Unlike the online variant, it asks for no permission and adds nothing to the URL.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.view.View;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;

/**
 * Displays Retail Trade-In Quote UI
 */
public class RetailQuoteFragment extends SingleQuoteFragmentBase {

	@Override
	int getQuoteLayout() {
		return R.layout.fragment_single_quote;
	}

	@Override
	String getTradeIDString() {
		return context.getString(R.string.health_checker__retail_trade_id);
	}

	@Override
	String getActionString() {
		return context.getString(R.string.health_checker__proceed);
	}

	@Override
	String getChannelType() {
		return "RETAIL";
	}

	@Override
	String getTradeInInstructions() {
		return context.getString(R.string.health_checker__bring_id_to_store);
	}

	/**
	 * Handles the 'ACTION LINK CLICK' event. Opens the find-a-store web view.
	 */
	@Override
	void onActionLinkClicked(View view) {
		// The action URL is passed on unchanged, with no locale or trade id parameters.
		String url = getActionURL();

		Play webPlay = PlayBuilder.Builder().addPart(PartBuilder.Builder()
				.fragment(WebViewFragment.class, "HealthChecker/FindAStore")
				.title(context.getString(R.string.health_checker__find_a_store_title)).param("URL", url)
				.actionBarClose(true).transition(PagerTransition.None).build()).build();

		// The context comes from the clicked view, so view must not be null here.
		PlayerActivity.run(view.getContext().getApplicationContext(), webPlay);

	}
}
