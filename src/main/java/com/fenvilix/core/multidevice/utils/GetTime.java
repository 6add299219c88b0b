/*
 * Turns a timestamp into a short English phrase for how long ago it was, by subtracting it from
 * the device clock and returning the first bucket whose bound the difference falls under.
 */
package com.fenvilix.core.multidevice.utils;

import java.util.Date;

public class GetTime {
	private static final long MINUTE_MILLIS = 60 * 1000L;
	private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

	public static String getTimeAgo(long time) {
		// Values below 10^12 are treated as seconds, so 1,500,000,000 becomes 1,500,000,000,000
		// ms.
		if (time < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			time *= 1000;
		}

		long now = getCurrentTime();
		// Future or non-positive times return null, which callers must handle.
		if (time > now || time <= 0) {
			return null;
		}

		final long diff = now - time;
		if (diff < MINUTE_MILLIS) {
			return "just now";
		} else if (diff < 2 * MINUTE_MILLIS) {
			return "a minute ago";
		} else if (diff < 60 * MINUTE_MILLIS) {
			// Integer division truncates: a diff of 150,000 ms gives 150000 / 60000 = 2, so "2
			// minutes ago".
			return diff / MINUTE_MILLIS + " minutes ago";
		} else if (diff < 2 * HOUR_MILLIS) {
			return "an hour ago";
		} else if (diff < 24 * HOUR_MILLIS) {
			return diff / HOUR_MILLIS + " hours ago";
		} else if (diff < 48 * HOUR_MILLIS) {
			return "1 day ago";
		} else {
			return diff / DAY_MILLIS + " days ago";
		}
	}

	private static long getCurrentTime() {
		return new Date().getTime();
	}
}
