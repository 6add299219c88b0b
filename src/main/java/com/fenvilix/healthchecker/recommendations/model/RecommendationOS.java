/*
 * Checks whether the device's Android release string is at least a recommended version. Both
 * versions are split on dots and compared segment by segment. getExtraInfo reuses getResult to
 * choose between the up-to-date and not-up-to-date messages.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendationOS implements RecommendationInterface
{
	private String OSthreshold = "";
	private String deviceOSVersion = "";

	public RecommendationOS(String recommendedOSVersion)
	{
		this.OSthreshold = recommendedOSVersion;
		this.deviceOSVersion = Build.VERSION.RELEASE;
	}

	@Override
	public RecommendationResultState getResult()
	{
		// A device version equal to the threshold passes.
		if (compareStringVersionNames(deviceOSVersion, OSthreshold) >= 0)
		{
			return RecommendationResultState.PASSED;
		}

		return RecommendationResultState.FAILED;
	}

	private Integer compareStringVersionNames(String str1, String str2)
	{
		List<String> stringList = new ArrayList<String>(Arrays.asList(str1.split("\\.")));

		// An empty or null threshold counts as newer than the device, so the check fails.
		if (TextUtils.isEmpty(str2))
		{
			return -1;
		}

		List<String> stringList2 = new ArrayList<String>(Arrays.asList(str2.split("\\.")));

		boolean done = false;
		while (!done)
		{
			// Pads the shorter list with "0" segments until both have the same length, so "9" and
			// "9.0.0" compare equal.
			if (stringList.size() != stringList2.size())
			{
				if (stringList.size() < stringList2.size())
				{
					stringList.add("0");
				} else
				{
					stringList2.add("0");
				}
			} else
			{
				done = true;
			}
		}

		Integer i = 0;
		// Skips segments that match as text. The first differing pair is compared as integers, so
		// "10" is newer than "9", and any differing segment must parse as a number.
		while (i < stringList.size() && stringList.get(i).equals(stringList2.get(i)))
		{
			i++;
		}

		if (i < stringList.size())
		{
			return Integer.signum(Integer.valueOf(stringList.get(i)).compareTo(Integer.valueOf(stringList2.get(i))));
		} else
		{
			return 0;
		}
	}

	@Override
	public String getHeader(Context context)
	{
		return context.getString(R.string.recommendations__os_version);
	}

	@Override
	public List<RecommendationPointDTO> getPoints(Context context)
	{
		List<RecommendationPointDTO> points = new ArrayList<>();
		points.add(new RecommendationPointDTO(context.getString(R.string.recommendations__update_to_latest_os)));
		return points;
	}

	@Override
	public String getExtraInfo(Context context)
	{
		if(getResult() == RecommendationResultState.PASSED)
		{
			return context.getString(R.string.recommendations__using_os_latest_version);
		}

		return context.getString(R.string.recommendations__not_using_os_latest_version);
	}
}
