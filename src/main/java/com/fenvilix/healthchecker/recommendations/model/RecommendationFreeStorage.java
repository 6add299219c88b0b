/*
 * Checks free space on the data partition against a minimum given in megabytes. The constructor
 * measures the free amount once through StatFs. getResult compares it with the minimum, and
 * getPoints and getExtraInfo show either value in megabytes, or in gigabytes once it exceeds 1024.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RecommendationFreeStorage implements RecommendationInterface
{
	private float minimumFreeStorageMB = 0f;
	private float currentFreeStorage = 0f;

	public RecommendationFreeStorage(float minimumFreeStorageMB)
	{
		this.minimumFreeStorageMB = minimumFreeStorageMB;

		currentFreeStorage = getAvailableInternalMemorySizeMB();
	}

	@Override
	public String getHeader(Context context)
	{
		return context.getString(R.string.recommendations__storage);
	}

	@Override
	public RecommendationResultState getResult()
	{
		// Free space exactly at the minimum passes.
		if (currentFreeStorage >= minimumFreeStorageMB)
		{
			return RecommendationResultState.PASSED;
		}

		return RecommendationResultState.FAILED;
	}

	@Override
	public List<RecommendationPointDTO> getPoints(Context context)
	{
		List<RecommendationPointDTO> points = new ArrayList<>();
		// Only values above 1024 switch to gigabytes, so 1024 itself is still shown in megabytes.
		if (minimumFreeStorageMB > 1024)
		{
			// The value is rounded to a whole number, so 5120 gives 5 and 1500 gives 1.
			int minStorageInGB = Math.round(minimumFreeStorageMB / 1024);
			points.add(new RecommendationPointDTO(String.format(
					context.getString(R.string.recommendations__free_storage_message_gb), Integer
							.toString(minStorageInGB))));
		} else
		{
			points.add(new RecommendationPointDTO(String.format(
					context.getString(R.string.recommendations__free_storage_message), Integer
							.toString(Math.round(minimumFreeStorageMB)))));
		}

		return points;
	}

	public static float getAvailableInternalMemorySizeMB()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize, availableBlocks;
		// The long-returning StatFs getters exist from API 18, and older releases use the int
		// versions.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		} else
		{
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}

		//Decimal megabytes (1,000,000 bytes), not powers of 2.
		float storageInMB = (availableBlocks * blockSize) / 1000000;

		// The division above is integer division on longs, so the result is already whole
		// megabytes before it becomes a float; for example, 2,999,999 bytes gives 2.
		return storageInMB;
	}


	@Override
	public String getExtraInfo(Context context)
	{
		if(currentFreeStorage > 1024)
		{
			// One decimal place is kept, so 1536 MB gives "1.5".
			DecimalFormat df = new DecimalFormat("#.#");
			String storageInGB = df.format(currentFreeStorage / 1024f);
			return String.format(context.getString(R.string.recommendations__your_free_storage_gb), storageInGB);
		} else {
			return String.format(context.getString(R.string.recommendations__your_free_storage), Integer
					.toString(Math.round(currentFreeStorage)));
		}
	}
}
