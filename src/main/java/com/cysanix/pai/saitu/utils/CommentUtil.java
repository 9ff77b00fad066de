/*
 * Turns comment timestamps into short relative text, and measures strings with each CJK ideograph
 * counted as two units.
 */
package com.cysanix.pai.saitu.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentUtil {
    protected static final String TAG = CommentUtil.class.getSimpleName();

    /**
     * 获取可阅读的时间差
     *
     * @param time
     * @return
     */
    public static String getDiffTime(String time) {
        Log.d(TAG, "getDiffTime() start.");

        String showTime = "";
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date current = new Date(); // 当前系统时间
        try {
            Date date = simple.parse(time); // 评论时间
            // The difference is in milliseconds; a time in the future makes it negative and falls
            // into the first branch.
            long diff = current.getTime() - date.getTime(); // 两个的差值
            if (diff < 60 * 1000) {
                showTime = "刚刚";
            } else if (diff >= 60 * 1000 && diff < 300 * 1000) {
                // Whole minutes are truncated, e.g. 150,000 ms gives 2.
                int min = (int) (diff / 60000);
                showTime = min + "分钟前";
            } else {
                // Characters 5 to 16 of "yyyy-MM-dd HH:mm:ss" are "MM-dd HH:mm". If parsing fails,
                // the empty string is returned.
                showTime = time.substring(5, 16);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getDiffTime() end.");
        return showTime;
    }

    public static int stringLength(String value) {
        int valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        for (int i = 0; i < value.length(); i++) {
            String temp = value.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }
}
