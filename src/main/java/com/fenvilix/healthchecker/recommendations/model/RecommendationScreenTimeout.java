/*
 * Checks the system screen-off timeout against a recommended maximum given in seconds. The
 * constructor reads the timeout once, in milliseconds. getResult converts the recommendation to
 * milliseconds before comparing, and getExtraInfo reports the current value in seconds or minutes.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;
import android.provider.Settings;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.util.ArrayList;
import java.util.List;

public class RecommendationScreenTimeout implements RecommendationInterface
{
	private float recommendedScreenTimeout = 0f;
	private float currentScreenTimeout = 0f;

	public RecommendationScreenTimeout(Context context, float recommendedScreenTimeout)
	{
		this.recommendedScreenTimeout = recommendedScreenTimeout;

		try
		{
			currentScreenTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException ex)
		{
			// A missing setting counts as 0 ms, which passes any non-negative recommendation.
			currentScreenTimeout = 0f;
			ex.printStackTrace();
		}
	}

	@Override
	public String getHeader(Context context)
	{
		return context.getString(R.string.recommendations__screen_timeout);
	}

	@Override
	public RecommendationResultState getResult()
	{
		// Note that the screen timeout is in milliseconds, and recommendations are in seconds.
		if (currentScreenTimeout > (recommendedScreenTimeout * 1000))
		{
			// Only a timeout longer than the limit fails: with 30 recommended, 30000 ms passes and
			// 60000 ms fails.
			return RecommendationResultState.FAILED;
		} else
		{
			return RecommendationResultState.PASSED;
		}
	}

	@Override
	public List<RecommendationPointDTO> getPoints(Context context)
	{
		List<RecommendationPointDTO> points = new ArrayList<>();
		// The inner format inserts the recommended seconds, rounded to a whole number.
		points.add(new RecommendationPointDTO(String.format(String.format(context.getString(R.string.recommendations__screen_timeout_message),
				Integer.valueOf(Math.round(recommendedScreenTimeout))))));

		return points;
	}

	@Override
	public String getExtraInfo(Context context)
	{
		//Note: Screen timeout is in milliseconds.
		if (currentScreenTimeout <= 60000f)
		{
			// Timeouts up to and including 60000 ms are shown in seconds, so 45000 gives 45.
			return String.format(context.getString(R.string.recommendations__your_screen_timeout),
					Integer.valueOf(Math.round(currentScreenTimeout / 1000f)));
		} else
		{
			// Longer timeouts are shown in rounded minutes, so 90000 ms gives 2.
			return String.format(context.getString(R.string.recommendations__your_screen_timeout_minutes),
					Integer.valueOf(Math.round(currentScreenTimeout / 60000f)));
		}
	}
}
