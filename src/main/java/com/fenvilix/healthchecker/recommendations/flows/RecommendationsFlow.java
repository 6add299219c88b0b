/*
 * Builds the player Play for the recommendations summary screen: one portrait part hosting
 * RecommendationSummaryFragment, titled from a string resource. The Context overloads only resolve
 * that title and pass a fault-check flag to getPlay(String, boolean), which hands the flag to the
 * fragment as the "launchedFromFaultcheck" parameter.
 */
package com.fenvilix.healthchecker.recommendations.flows;

import android.content.Context;

import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.RecommendationsFeature;
import com.fenvilix.healthchecker.recommendations.ui.fragments.RecommendationSummaryFragment;

public class RecommendationsFlow implements IPlay
{
	private static volatile boolean addNavDrawer = false;

	public RecommendationsFlow()
	{
	}



	/**
	 * Also writes the flag into the static addNavDrawer field, which every instance shares, before
	 * building the same Play as the other overloads.
	 */
	public Play getPlay(Context context, boolean launchedFromFaultCheck)
	{
		this.addNavDrawer = launchedFromFaultCheck;
		return getPlay(context.getString(R.string.recommendations__recommendations_screen_title), launchedFromFaultCheck);
	}

	@Override
	public Play getPlay(Context context)
	{
		return getPlay(context.getString(R.string.recommendations__recommendations_screen_title), false);
	}

	public Play getPlayInvokedByFaultcheck(Context context)
	{
		return getPlay(context.getString(R.string.recommendations__recommendations_screen_title), true);
	}

	/**
	 * The drawer extension follows launchedFromFaultCheck, so getPlayInvokedByFaultcheck
	 * adds the drawer and getPlay(Context) does not.
	 */
	public Play getPlay(String actionBarTitle, boolean launchedFromFaultCheck)
	{
		PlayBuilder pb = new PlayBuilder();

		// The fragment is registered under the feature ID joined with "/RecommendationsSummary",
		// and the back arrow is shown in the action bar.
		PartBuilder fragment1 = PartBuilder.Builder()
				.fragment(RecommendationSummaryFragment.class, RecommendationsFeature.ID + "/" + "RecommendationsSummary")
				.title(actionBarTitle)
				.param("launchedFromFaultcheck", launchedFromFaultCheck)
				.actionBarBack(true)
				.orientation(Orientation.Portrait)
				.transition(PagerTransition.Standard);

		// This reads the value passed for this play.
		if(launchedFromFaultCheck)
		{
			fragment1.extension(DrawerPlugin.class);
		}


		// Only one part is added, so the Play holds just the summary screen.
		pb.addPart(fragment1.build());

		return pb.build();
	}

}
