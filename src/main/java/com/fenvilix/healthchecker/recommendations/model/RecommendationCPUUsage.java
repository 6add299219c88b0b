/*
 * Measures overall CPU load once, when constructed, by reading the aggregate cpu line of
 * /proc/stat twice 360 ms apart. It keeps the result as a percentage beside a configured maximum.
 * getResult compares the two, while getPoints and getExtraInfo put the threshold and the measured
 * value into string resources.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class RecommendationCPUUsage implements RecommendationInterface
{
	private float maxCPUUsagePercentagePercent = 0;
	private float currentCPUUsage = 0;


	public RecommendationCPUUsage(float maxCPUUsage)
	{
		maxCPUUsagePercentagePercent = maxCPUUsage;
		// readUsage returns the busy fraction, so 0.3 becomes 30 percent, and the call blocks the
		// constructing thread for at least 360 ms.
		currentCPUUsage = (readUsage() * 100);
	}

	private float readUsage()
	{
		try
		{
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();

			// The double space after "cpu" leaves toks[1] empty, so user, nice, system, idle,
			// iowait, irq and softirq sit at indices 2 to 8.
			String[] toks = load.split(" ");

			//Sample output:
			// cpu  1575784 60870 534565 20848681 101484 0 11918 0 0 0
			//				user nice system idle  iowait irq softirq steal guest guest_nice

			long oldIdle = Long.parseLong(toks[5]);
			long oldCpu = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			//Sleep for 360ms to get more accurate reading.
			try
			{
				Thread.sleep(360);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			//Re-read usage.
			reader.seek(0);
			load = reader.readLine();
			reader.close();

			toks = load.split(" ");

			long idle = Long.parseLong(toks[5]);
			long cpu = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
			// This is the busy share of the elapsed jiffies: if busy time grew by 30 and idle time
			// by 70, the result is 30 / 100 = 0.3.
			double cpuUsage = (cpu - oldCpu) / (double) ((cpu + idle) - (oldCpu + oldIdle));

			return (float) (cpuUsage);
		} catch (IOException ex)
		{
			ex.printStackTrace();
		}

		// A read failure reports 0 percent usage.
		return 0;
	}

	@Override
	public String getHeader(Context context)
	{
		return context.getString(R.string.recommendations__cpu);
	}

	@Override
	public List<RecommendationPointDTO> getPoints(Context context)
	{
		List<RecommendationPointDTO> points = new ArrayList<>();
		points.add(new RecommendationPointDTO(String.format(context.getString(R.string.recommendations__cpu_message), Integer.valueOf(Math.round(maxCPUUsagePercentagePercent)))));

		return points;
	}

	@Override
	public RecommendationResultState getResult()
	{
			// The limit is inclusive, so usage equal to the maximum fails.
			if(currentCPUUsage >= maxCPUUsagePercentagePercent)
			{
				return RecommendationResultState.FAILED;
			}

		return RecommendationResultState.PASSED;
	}



	@Override
	public String getExtraInfo(Context context)
	{
		return String.format(context.getString(R.string.recommendations__your_cpu_usage),
				Integer.valueOf(Math.round(currentCPUUsage)));
	}
}
