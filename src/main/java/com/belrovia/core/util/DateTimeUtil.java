/*
 * Returns a Date whose local-time fields read as the current GMT wall-clock time, truncated to the
 * minute, or null if parsing fails.
 */
package com.belrovia.core.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil {

	//This method help us convert current date in gmt time zone
	public static Date currentTimeToGMT() {
		Date date = new Date();
		Date gmtDate=null;
		SimpleDateFormat gmtFormat = new SimpleDateFormat("MM/dd/yy HH:mm");
		TimeZone gmtTime = TimeZone.getTimeZone("GMT");
		gmtFormat.setTimeZone(gmtTime);
		// Formatting in GMT and parsing back with the default zone shifts the instant by the
		// device offset; at 10:30:45 local in UTC+2 the string is "…08:30" and the result reads
		// 08:30 local.
		String dateString = gmtFormat.format(date);
		Log.i("DateTimeUtil", "Date string ::"+dateString);
		SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yy HH:mm");
		try {
			gmtDate=sdf.parse(dateString);
		} catch (ParseException e) {
			Log.e("DateTimeUtil", "enable to parse date");
		}
		return gmtDate;
	}
}
