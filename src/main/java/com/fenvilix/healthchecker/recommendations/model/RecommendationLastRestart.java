/*
 * Checks how many whole days have passed since the device booted against a recommended maximum.
 * The constructor takes the day count once from SystemClock.elapsedRealtime() using long division,
 * so 47 hours counts as 1 day. getResult compares it with the maximum, and the other methods
 * format both numbers.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;
import android.os.SystemClock;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.util.ArrayList;
import java.util.List;

public class RecommendationLastRestart implements RecommendationInterface
{
	private float recommendedLastRestartDays = 0f;
	/**
	 * Holds whole days since boot.
	 */
	float lastRestartDays = 0f;

	public RecommendationLastRestart(float recommendedLastRestartDays)
	{
		this.recommendedLastRestartDays = recommendedLastRestartDays;

		// SystemClock.elapsedRealtime() is the number of milliseconds since the device was rebooted
		lastRestartDays = SystemClock.elapsedRealtime() / 1000L / 60L / 60L / 24L;
	}

	@Override
	public String getHeader(Context context)
	{
		return context.getString(R.string.recommendations__last_reboot);
	}

	@Override
	public RecommendationResultState getResult()
	{
		// A device up for exactly the recommended number of days still passes, and only more days
		// fail.
		if (lastRestartDays > recommendedLastRestartDays)
		{
			return RecommendationResultState.FAILED;
		}

		return RecommendationResultState.PASSED;
	}

	@Override
	public List<RecommendationPointDTO> getPoints(Context context)
	{
		List<RecommendationPointDTO> points = new ArrayList<>();
		points.add(new RecommendationPointDTO(String.format(context.getString(R.string.recommendations__reboot_device_message),
				Integer.valueOf(Math.round(recommendedLastRestartDays)))));

		return points;
	}

	@Override
	public String getExtraInfo(Context context)
	{
		// Rounding cannot change the count here because it already holds whole days.
		return String.format(context.getString(R.string.recommendations__your_last_reboot_time),
				Integer.valueOf(Math.round(lastRestartDays)));
	}
}
