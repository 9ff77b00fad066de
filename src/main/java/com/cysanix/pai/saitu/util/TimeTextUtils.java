/*
 * Formats millisecond durations as day, hour, minute and second text and as coarse "time ago"
 * labels built from string resources. It also maps the literal text "null" to empty.
 */
package com.cysanix.pai.saitu.util;

import android.content.Context;
import android.text.TextUtils;

import com.cysanix.pai.saitu.R;

import java.util.concurrent.atomic.AtomicLong;

public class TimeTextUtils {

	private static AtomicLong idCounter = new AtomicLong(1);

	/**
	 * formate the duration to <i>day hour min second</i> text
	 * 
	 * @param duration
	 *            : in milliseconds
	 */
	public static String formatDuration(long duration, Context appContext) {
		String returnString = "0 天";
		// Zero or negative durations keep the default "0 天"; otherwise output starts at the
		// largest unit needed and always runs down to seconds.
		if (duration > 0) {
			long totalSecondLong = duration / 1000;
			if (totalSecondLong < (60)) {
				// second
				returnString = String.valueOf(totalSecondLong) + appContext.getString(R.string.second);
			} else if (totalSecondLong < (60 * 60)) {
				// minutes
				long minutesLong = totalSecondLong / 60;
				long secondLong = totalSecondLong % 60;
				returnString = String.valueOf(minutesLong) + appContext.getString(R.string.minutes) + String.valueOf(secondLong) + appContext.getString(R.string.second);
			} else if (totalSecondLong < (60 * 60 * 24)) {
				// hour
				long hourLong = totalSecondLong / 3600;
				long minutesLong = totalSecondLong % 3600 / 60;
				long secondLong = totalSecondLong % 3600 % 60;
				returnString = String.valueOf(hourLong) + appContext.getString(R.string.hours)+ String.valueOf(minutesLong) + appContext.getString(R.string.minutes) + String.valueOf(secondLong) + appContext.getString(R.string.second);
			} else {
				// day
				long dayLong = totalSecondLong / 86400;
				// Example: 90061000 ms is 90061 s, which gives 1 day, and the remaining 3661 s
				// become 1 hour, 1 minute and 1 second.
				long hourLong = totalSecondLong % 86400 / 3600;
				long minutesLong = totalSecondLong % 86400 % 3600 / 60;
				long secondLong = totalSecondLong % 86400 % 3600 % 60;
				returnString = String.valueOf(dayLong) + appContext.getString(R.string.days)+ String.valueOf(hourLong) + appContext.getString(R.string.hours) + String.valueOf(minutesLong) + appContext.getString(R.string.minutes)
						+ String.valueOf(secondLong) + appContext.getString(R.string.second);
			}
		}

		return returnString;
	}

	public static String nullToEmpty(String str) {
		if (!TextUtils.isEmpty(str)) {
			// Only the word null, in any letter case, is cleared; null and empty inputs are
			// returned unchanged.
			if (str.equalsIgnoreCase("null")) {
				str = "";
			}
		}
		return str;
	}
	
	public static String formatTimeAgo(long duration, Context appContext) {
		String returnString = "刚刚";
		if (duration > 0) {
			long minuteLong = duration / 1000 / 60; // 分钟
			// Durations up to five minutes use the just-now resource; non-positive durations keep
			// the literal default instead.
			if (minuteLong <= 5) {
				returnString = appContext.getString(R.string.just);
			} else if (minuteLong < (60)) {
				returnString = String.valueOf(minuteLong) + appContext.getString(R.string.before_minutes);
			} else if (minuteLong < (60 * 24)) {
				long hourLong = minuteLong / 60;
				returnString = String.valueOf(hourLong) + appContext.getString(R.string.before_hours);
			} else if (minuteLong < (60 * 24 * 30)) {
				long dayLong = minuteLong / (60 * 24);
				returnString = String.valueOf(dayLong) + appContext.getString(R.string.before_days);
			} else if (minuteLong < (60 * 24 * 30 * 12)) {
				// Months count as 30 days and years as 360 days. So 7200000 ms is 120 minutes and
				// yields 2 with the hours suffix, while 45 days gives 1 month.
				long monthLong = minuteLong / (60 * 24 * 30);
				returnString = String.valueOf(monthLong) + appContext.getString(R.string.before_months);
			}  else {
				// This variable holds years here, each 518400 minutes.
				long monthLong = minuteLong / (60 * 24 * 30 * 12);
				returnString = String.valueOf(monthLong) + appContext.getString(R.string.before_years);
			}
		}
		
		return returnString;
	}

}
