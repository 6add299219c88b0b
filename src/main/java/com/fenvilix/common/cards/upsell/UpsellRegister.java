/*
 * Card actions for the upsell flow. runGetConfig switches the card state to the upsell view,
 * raises a redraw and starts GetConfigTask. runRegisterAppUpgrade reads the auth code typed into
 * the card, stores it in settings and runs RegAppTask. On success it marks the user registered,
 * fetches the config and redraws however that fetch ends; on failure it clears the stored code and
 * restores the switcher.
 */
package com.fenvilix.common.cards.upsell;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenvilix.R;
import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.RegAppTask;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;

public class UpsellRegister {

	private static final String logTag = "UpsellRegister";

	public void runGetConfig(final Card card) {
		// The card state must be an UpsellState; it is updated in place and then set back on the
		// card before the redraw.
		UpsellState state = (UpsellState) card.getState();
		state.cardView = UpsellState.CardView.UPSELL_VIEW;
		card.setState(state);
		Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
		new GetConfigTask(card.view().getContext()).execute();
	}

	public void runRegisterAppUpgrade(final Card card) {
		final Context context = card.view().getContext();
		String authCode = ((TextView) card.view().findViewById(R.id.authText)).getText().toString();

		// An empty code only shows a snackbar; nothing is stored and no task runs.
		if (TextUtils.isEmpty(authCode)) {
			SnackBarProvider.broadcastSnackBar(context, context.getString(R.string.common__upsell_empty));
		} else {
			final ISettings settings = new SettingsAdapter(context);

			ViewSwitcher switcher = (ViewSwitcher) card.view().findViewById(R.id.profileSwitcher);
			//show the progress view while registering
			switcher.setDisplayedChild(1);

			// The code is stored before the task starts, and the fail handler clears it again.
			settings.setAuthCode(authCode);

			new RegAppTask(card.view().getContext()).execute(new ITaskHandler() {
				@Override
				public void succeed() {
					UpsellState state = (UpsellState) card.getState();
					state.cardView = UpsellState.CardView.UPSELL_VIEW;
					card.setState(state);
					// The registered flag is set only after RegAppTask succeeds, before the config
					// is fetched.
					settings.setRegistered(true);

					GetConfigTask getConfigTask = new GetConfigTask(context);
					getConfigTask.execute(new ITaskHandler() {
						@Override
						public void succeed() {
							// A redraw is raised on both outcomes, so the card reflects the new
							// registered state even if the config fetch fails.
							Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
						}

						@Override
						public void fail() {
							Log.e(logTag, "Launch GetConfig Failed");
							Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
						}
					});
				}

				@Override
				public void fail() {
					settings.setAuthCode("");
					final Resources res = context.getResources();
					String message = res.getString(R.string.common__upsell_fail);
					SnackBarProvider.broadcastSnackBar(context, message);
					ViewSwitcher switcher = (ViewSwitcher) card.view().findViewById(R.id.profileSwitcher);
					// Child 0 brings back the view shown before registration started, replacing
					// the progress view.
					switcher.setDisplayedChild(0);
				}
			});
		}
	}
}
