package com.evvolio.library.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's "yyyy-MM-dd HH:mm:ss" times for display in the device language. Text that
 * does not parse is returned as it is.
 */
public class DateTimeFormat {
	private static final String INPUT = "yyyy-MM-dd HH:mm:ss";
	Context mContext;

	public DateTimeFormat(Context context) {
		mContext = context;
	}

	private String format(String pattern, String dateTime) {
		try {
			Date date = new SimpleDateFormat(INPUT, Locale.US).parse(dateTime);
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
		} catch (ParseException e) {
			return dateTime;
		}
	}

	/** Day of the month, "05". */
	public String getDay(String dateTime) {
		return format("dd", dateTime);
	}

	/** Short weekday name, "Tue", cut to at most length characters. */
	public String getWeekDay(int length, String dateTime) {
		String weekDay = format("EEE", dateTime);
		return weekDay.length() > length ? weekDay.substring(0, length) : weekDay;
	}

	/** "2015.05.05 (Tue) 19:30". */
	public String getYearWithDateAndWeekDayAndTime(String dateTime) {
		return format("yyyy.MM.dd (EEE) HH:mm", dateTime);
	}

	/** "05.05 (Tue) 19:30". */
	public String getDateWithWeekDayAndTime(String dateTime) {
		return format("MM.dd (EEE) HH:mm", dateTime);
	}
}
