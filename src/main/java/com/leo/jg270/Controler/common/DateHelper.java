package com.leo.jg270.Controler.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Durations and the date texts of the action records. The saved text holds no comma, because
 * ActionRecord splits on commas, and carries the zone offset so that it reads back to the
 * millisecond.
 */
public class DateHelper {
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";

	public static long getDurationMillis(Calendar start, Calendar end) {
		return end.getTimeInMillis() - start.getTimeInMillis();
	}

	/**
	 * Whole seconds, cut down.
	 */
	public static long getDurationSeconds(Calendar start, Calendar end) {
		return getDurationMillis(start, end) / 1000;
	}

	public static String toDateTimeString(Calendar c) {
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(c.getTime());
	}

	/**
	 * Reads the text of toDateTimeString; other text throws IllegalArgumentException.
	 */
	public static Calendar toCalendar(String s) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat(DATE_TIME_FORMAT).parse(s));
		} catch (ParseException e) {
			throw new IllegalArgumentException(s, e);
		}
		return c;
	}

	public static String toMonthAndDateHourString(Calendar c) {
		return new SimpleDateFormat("MM-dd HH:mm").format(c.getTime());
	}
}
