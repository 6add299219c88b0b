/*
 * Checks screen brightness against a recommended maximum percentage. The constructor reads the
 * system brightness mode and, only in manual mode, the current level, which it turns into a
 * percentage. Automatic mode always passes and gets its own message, while manual mode is judged
 * and reported by that percentage.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;
import android.provider.Settings;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.util.ArrayList;
import java.util.List;

public class RecommendationScreenBrightness implements RecommendationInterface
{
	private float recommendedMaxScreenBrightness = 0f;
	private float currentScreenBrightness = 0f;
	/**
	 * Marked transient, so it is left out of serialization and is null in a deserialized copy.
	 */
	private transient Context context;
	private int screenBrightnessMode = 0;

	public RecommendationScreenBrightness(Context context, float recommendedMaxScreenBrightness)
	{
		this.recommendedMaxScreenBrightness = recommendedMaxScreenBrightness;
		this.context = context;
		screenBrightnessMode = getCurrentScreenBrightnessMode(context);

		if (screenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
		{
			// In automatic mode the level is not read and stays 0.
			currentScreenBrightness = getCurrentScreenBrightnessPercentage(context);
		}
	}

	private int getCurrentScreenBrightnessMode(Context context)
	{
		// Manual mode is assumed when the setting is absent.
		int screenBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		try
		{
			screenBrightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException ex)
		{

		}

		return screenBrightnessMode;
	}

	private int getCurrentScreenBrightnessPercentage(Context context)
	{
		int screenBrightnessPercentage = 0;
		try
		{
			float maxBrightness = 255f;
			float currentBrightness = (float) Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

			if (currentBrightness > 0)
			{
				// Assumes a 0 to 255 scale: a level of 128 gives 128 / 255 * 100 = 50.2, which
				// rounds to 50. A level of 0 or a missing setting leaves the result at 0.
				screenBrightnessPercentage = Math.round((currentBrightness / maxBrightness) * 100f);
			}
		} catch (Settings.SettingNotFoundException ex)
		{

		}

		return screenBrightnessPercentage;
	}

	@Override
	public String getHeader(Context context)
	{
		return context.getString(R.string.recommendations__screen_brightness);
	}

	@Override
	public RecommendationResultState getResult()
	{
		if (screenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
		{
			return RecommendationResultState.PASSED;
		} else
		{
			// Manual mode fails when brightness is at or above the maximum.
			if (currentScreenBrightness >= recommendedMaxScreenBrightness)
			{
				return RecommendationResultState.FAILED;
			} else
			{
				return RecommendationResultState.PASSED;
			}
		}
	}

	@Override
	public List<RecommendationPointDTO> getPoints(Context context)
	{
		List<RecommendationPointDTO> points = new ArrayList<>();
		points.add(new RecommendationPointDTO(String.format(context.getString(R.string.recommendations__screen_brightness_message),
				Integer.valueOf(Math.round(recommendedMaxScreenBrightness)))));

		return points;
	}

	@Override
	public String getExtraInfo(Context context)
	{
		// Automatic mode reports no percentage.
		if (screenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
		{
			return context.getString(R.string.recommendations__your_screen_brightness_is_auto);
		}

		return String.format(context.getString(R.string.recommendations__your_screen_brightness),
				Integer.valueOf(Math.round(currentScreenBrightness)));
	}
}
