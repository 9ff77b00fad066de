/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a short relative label: just now, whole minutes up
 * to four, or the month-to-minute part.
 */
package com.cysanix.pai.saitu.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {
	protected static final String TAG = TimeFormatUtils.class.getSimpleName();

	public static String formatRelativeTime(String timeStr){
		Log.d(TAG, "getDiffTime() start.");
		String returnStr = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		try {
			Date oldDate = formatter.parse(timeStr);
			long duration = curDate.getTime()-oldDate.getTime(); // 时间差
			// A timestamp in the future gives a negative difference and lands in this branch; an
			// unparsable one leaves the empty string.
			if(duration<1*60*1000) {
				returnStr = "刚刚";
			}
			else if(duration>=1*60*1000 && duration < 5*60*1000) {
				int time = (int)(duration/(60*1000)); 
				returnStr = String.valueOf(time) + "分钟前";
			}
			else {
				// Characters 5 to 15 keep "MM-dd HH:mm".
				returnStr = timeStr.substring(5,16);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getDiffTime() end.");
		return returnStr;
	}

}
