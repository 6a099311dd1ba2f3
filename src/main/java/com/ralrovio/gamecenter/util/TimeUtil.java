/*
 * Turns a Unix time in seconds into a relative label: just now, or whole minutes, hours or days
 * ago.
 */
package com.ralrovio.gamecenter.util;

/**
 * 时间显示
 */
public class TimeUtil {
	private static final long MINUTE = 60;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * unix秒时间转为相对现在的时间:刚刚、N分钟前、N小时前、N天前
	 */
	public static String getStandardDate(String timeStr) {
		long time;
		try {
			// A null or non-numeric input ends up in the catch and gives an empty string.
			time = Long.parseLong(timeStr.trim());
		} catch (Exception e) {
			return "";
		}
		// A future time gives a negative gap and so reads as just now; a gap of 7200 seconds gives
		// 2 hours ago.
		long passed = System.currentTimeMillis() / 1000 - time;
		if (passed < MINUTE) {
			return "刚刚";
		} else if (passed < HOUR) {
			return passed / MINUTE + "分钟前";
		} else if (passed < DAY) {
			return passed / HOUR + "小时前";
		}
		return passed / DAY + "天前";
	}
}
