package com.fenrolin.golfcardgps;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A class to handle date-related functions
 */
public class MyDateUtils
{
	/**
	 * A class to hold a date range
	 */
	public static class DateRange
	{
		/**
		 * Both values are in unix seconds. The getDateFor methods set end_date to the first
		 * instant of the next period, so a range includes its start and excludes its end.
		 */
		int start_date;
		int end_date;
	}

	/**
	 * A class to hold the current year and month.
	 */
	public static class CurrentDateOffsets
	{
		int year;
		/**
		 * This is zero-based (Calendar.MONTH), unlike getMonth, which returns 1-12.
		 */
		int month;
		/**
		 * Comes from Calendar.WEEK_OF_MONTH, so it depends on the locale's first day of the week.
		 */
		int week_offset;
	}

    /**
     * Get the current time in seconds
     * @return The current time in unix format
     */
	public static int unixTime()
	{
		// All dates in this class are int unix seconds. Conversions back multiply by 1000L so the
		// product is a long; int * 1000 would overflow past 2147483 seconds, about 24.8 days after
		// the epoch.
		return (int)(System.currentTimeMillis() / 1000);
	}

	/**
	 * Convert a date to the format yyyy-MM-dd
	 */
	public static String dateToYYYYMMDD(int unix_date)
	{
		// Convert from seconds to milliseconds
		long unix_date_in_millis = unix_date * 1000L;

		// Create a Date object for the start time
		Date date_time = new Date(unix_date_in_millis);

		// Convert version of date
		DateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
		// SimpleDateFormat uses the default time zone, so the same instant can give a different
		// day on another device.
		String date_string = date_format.format(date_time);
		return date_string;
	}

	/**
	 * Convert a date from the format yyyy-MM-dd
	 */
	public static String YYYYMMDDToNiceFormat(String YYYYMMDD)
	{
		// Parse the values
		String[] date_data = YYYYMMDD.split("-");
		// Expects "yyyy-MM-dd". For example "2012-05-07" gives "May 7 2012"; parseInt drops the
		// leading zero of the day.
		int year = Integer.parseInt(date_data[0]);
		int month = Integer.parseInt(date_data[1]);
		int day = Integer.parseInt(date_data[2]);

		String month_name;
		if (month == 1) month_name = "Jan";
		else if (month == 2) month_name = "Feb";
		else if (month == 3) month_name = "Mar";
		else if (month == 4) month_name = "Apr";
		else if (month == 5) month_name = "May";
		else if (month == 6) month_name = "Jun";
		else if (month == 7) month_name = "Jul";
		else if (month == 8) month_name = "Aug";
		else if (month == 9) month_name = "Sep";
		else if (month == 10) month_name = "Oct";
		else if (month == 11) month_name = "Nov";
		else month_name = "Dec";

		return month_name + " " + day + " " + year;
	}

	/**
	 * Convert a date in yyyy-MM-dd to a number of
	 * seconds since Jan 1, 1970.
	 */
	public static int YYYYMMDDToDate(
			String current_date_string)
	{
		// Parse the values
		String[] date_data = current_date_string.split("-");
		int year = Integer.parseInt(date_data[0]);
		// Calendar months are zero-based, so "05" becomes 4.
		int month = Integer.parseInt(date_data[1]) - 1;
		int day = Integer.parseInt(date_data[2]);

		// Create calendar object for current data/time.
		Calendar cal = new GregorianCalendar();
		// Starts from the current time; every field down to the millisecond is overwritten, so
		// the result is the day's start.
		Date date = new Date();
		cal.setTime(date);

		// Set the new values
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// Create a Date object for the unix date
		date = cal.getTime();

		// Convert unix date to seconds 
		int unix_date = (int)(date.getTime() / 1000);

		// Return the date
		return unix_date;
	}

	/**
	 * Calculate the number of seconds in one day
	 */
	public static int timeForOneDay()
	{
		// Create formatting object 
		DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Create dates
		Date date1 = null;
		Date date2 = null;

		// Decode date strings
		try
		{
			// Measures one day between two fixed noon timestamps in the default time zone. This
			// gives 86400 where that day has no clock change.
			date1 = dfm.parse("2007-01-26 12:00:00");
			date2 = dfm.parse("2007-01-27 12:00:00");
		} 
		catch (ParseException exception)
		{
			System.out.println("ERROR in timeForOneDay: could not parse dates");
		}

		// Calculate time difference between two dates in seconds
		long time1 = date1.getTime();
		long time2 = date2.getTime();
		// Milliseconds are turned into seconds. For example 86400000 ms gives 86400.
		int diff = (int)((time2 - time1) / 1000);
		return diff;
	}

	/**
	 * Return the year for the given date
	 * @param unix_date The date in unix format
	 * @return The year for the date
	 */
	public static int getYear(int unix_date)
	{
		// Convert date to milliseconds
		long unix_date_in_millis = unix_date * 1000l;

		// Create date
		Date date = new Date(unix_date_in_millis);

		// Get the calendar object that will split the date
		Calendar calendar = new GregorianCalendar();

		// Set the date for the calendar that will format the date
		calendar.setTime(date);

		// Get the year
		int year = calendar.get(Calendar.YEAR);
		return year;
	}

	/**
	 * Return the month for a given date
	 * @param unix_date The date in unix format
	 * @return The month number for the date (1-12)
	 */
	public static int getMonth(int unix_date)
	{
		// Convert date to milliseconds
		long unix_date_in_millis = unix_date * 1000l;

		// Create date
		Date date = new Date(unix_date_in_millis);

		// Get the calendar object that will split the date
		Calendar calendar = new GregorianCalendar();

		// Set the date for the calendar that will format the date
		calendar.setTime(date);

		// Calendar months are zero-based, so make the month one-based
		int month = calendar.get(Calendar.MONTH) + 1;
		return month;
	}

	/**
	 * Return the day of month for a given date
	 * @param unix_date The date in unix format
	 * @return The day of month number for the date (1-31)
	 */
	public static int getDayOfMonth(int unix_date)
	{
		// Convert date to milliseconds
		long unix_date_in_millis = unix_date * 1000l;

		// Create date
		Date date = new Date(unix_date_in_millis);

		// Get the calendar object that will split the date
		Calendar calendar = new GregorianCalendar();

		// Set the date for the calendar that will format the date
		calendar.setTime(date);

		// Get the day of month
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return day;
	}

	/**
	 * Get a very concise format of the date
	 */
	public static String shortDateToString(int unix_date)
	{
		// Convert date to milliseconds
		long unix_date_in_millis = unix_date * 1000l;

		// Create date
		Date date = new Date(unix_date_in_millis);

		// Format date in short format
		DateFormat date_format = new SimpleDateFormat("MMM d yyyy");
		String date_string = date_format.format(date);
		return date_string;
	}

	/**
	 * Convert a date to the format MM/dd/yyyy
	 */
	public static String dateToMMDDYYYY(int unix_date)
	{
		// Convert date to milliseconds
		long unix_date_in_millis = unix_date * 1000l;

		// Create date
		Date date = new Date(unix_date_in_millis);

		// Format date in short format
		DateFormat date_format = new SimpleDateFormat("MM/dd/yyyy");
		String date_string = date_format.format(date);
		return date_string;
	}

	/**
	 * Convert a date into a formatted string
	 * @param unix_date The date in unix format
	 * @return A formatted string of the date
	 */
	public static String dateToString(
			boolean is_24_hour_format, 
			int unix_date)
	{
		// Convert date to milliseconds
		long unix_date_in_millis = unix_date * 1000l;

		// Create date
		Date date = new Date(unix_date_in_millis);

		// Convert date to a string
		DateFormat date_format = null;
		if (is_24_hour_format)
			date_format = 
				new SimpleDateFormat("MMM d yyyy, HH:mm");
		else
			date_format = 
				new SimpleDateFormat("MMM d yyyy, hh:mm a");

		// Format the date
		String date_string = date_format.format(date);

		// Return string to the caller
		return date_string;
	}

	/**
	 * Get the name of a month
	 */
	public static String getMonthName(int month_index)
	{
		// Create formatting object 
		DateFormat dfm = new SimpleDateFormat("yyyy-M-dd");

		// Decode date strings
		String month_name = "unknown";
		// month_index is zero-based, so 0 gives "January" in the default locale. Lenient parsing
		// rolls 12 into "1980-13-01", which is January of the next year, so it gives "January".
		// "unknown" is returned only if the parse fails.
		try
		{
			// Create the starting date
			Date date = dfm.parse("1980-" + (month_index + 1) + "-01");

			// Get the month name
			DateFormat date_format = new SimpleDateFormat("MMMM");
			month_name = date_format.format(date);
		}
		catch (ParseException exception)
		{
		}

		return month_name;
	}
	
	/**
	 * Find number of days between two dates
	 */
	public static int getNumDaysBetweenDates(
			int start_date, int end_date)
	{
		// Calculate time for one day
		int seconds_for_1_day = timeForOneDay();

		// Find number of seconds in the range
		int seconds_for_range = end_date - start_date;

		// Return number of days (integer division)
		int num_days = seconds_for_range / seconds_for_1_day;
		// Integer division truncates toward zero. For example 129600 s (1.5 days) gives 1, and a
		// reversed range gives a negative count.
		return num_days;
	}

	/**
	 * Get the text that describes a date range
	 * @param start_date The starting date in unix seconds
	 * @param end_date The ending date in unix seconds
	 * @return The text that describes the date range
	 */
	public static String getDateRangeText(int start_date, int end_date)
	{
		// Convert starting and ending dates to milliseconds
		long start_date_in_millis = start_date * 1000L;
		Date start_time = new Date(start_date_in_millis);
		long end_date_in_millis = end_date * 1000L;
		Date end_time = new Date(end_date_in_millis);

		// Create a Calendar object for each date
		Calendar c_start = new GregorianCalendar();
		c_start.setTime(start_time);

		int start_day = c_start.get(Calendar.DAY_OF_MONTH);
		int start_month = c_start.get(Calendar.MONTH);
		int start_year = c_start.get(Calendar.YEAR);

		Calendar c_end = new GregorianCalendar();
		c_end.setTime(end_time);

		int end_day = c_end.get(Calendar.DAY_OF_MONTH);
		int end_month = c_end.get(Calendar.MONTH);
		int end_year = c_end.get(Calendar.YEAR);

		// Create display text of the form: "May 15-18, 2012".
		String text;
		// Calendar.MONTH is zero-based, matching getMonthName. The three forms are "May 15-18,
		// 2012", "May 30 - June 2, 2012", and a form with both years when the years differ.
		if (start_year == end_year && 
				start_month == end_month)
		{
			text = 
				getMonthName(start_month) + " " + start_day +
				"-" + end_day + 
				", " + start_year;
		}
		else if (start_year == end_year)
		{
			text = 
				getMonthName(start_month) + " " + start_day +
				" - " + getMonthName(end_month) + " " + end_day +
				", " + start_year;
		}
		else
		{
			text = 
				getMonthName(start_month) + " " + start_day +
				", " + start_year +
				" - " + getMonthName(end_month) + " " + end_day +
				", " + end_year;
		}
		
		// Return the date text
		return text;
	}

	/**
	 * Get the current year, month and week of month.
	 * @return The current year and month
	 */
	public static CurrentDateOffsets getCurrentYearAndMonth()
	{
		// Create return values
		CurrentDateOffsets date_object = new CurrentDateOffsets();

		// Create Calendar object with the current date
		Date current_time = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(current_time);

		date_object.year = calendar.get(Calendar.YEAR);
		date_object.month = calendar.get(Calendar.MONTH);
		date_object.week_offset = calendar.get(Calendar.WEEK_OF_MONTH);

		// Return the date
		return date_object;
	}

	/**
	 * Get the start and end dates for a year
	 * @param year The year
	 * @return The start and end dates for the year
	 */
	public static DateRange getDateForYear(int year)
	{
		// Create formatting object 
		DateFormat dfm = new SimpleDateFormat("yyyy");

		// Decode starting and ending dates
		Date start_date = null;
		Date end_date = null;
		try
		{
			// The "yyyy" pattern yields 00:00 on January 1 in local time. The end is the next
			// January 1, so the range excludes its end.
			start_date = dfm.parse("" + year);
			end_date = dfm.parse("" + (year + 1));
		}
		catch (ParseException exception)
		{
			System.out.println("ERROR in getDateForYear: could not parse years");
		}

		// Get the start and end dates in unix seconds
		DateRange date_range = new DateRange();
		date_range.start_date = (int)(start_date.getTime() / 1000);
		date_range.end_date = (int)(end_date.getTime() / 1000);

		// Return the start and end dates
		return date_range;
	}

	/**
	 * Create a unix date from the given components
	 * @param year The year
	 * @param month The month (a number between 0-11)
	 * @param day The as day of month
	 * @param hour The hour
	 * @param minute The minute
	 * @return The date in unix seconds
	 */
	public static int createUnixDate(
			int year, 
			int month, 
			int day, 
			int hour, 
			int minute)
	{
		// Create calendar object for current data/time.
		Calendar cal = new GregorianCalendar();
		Date date = new Date();
		cal.setTime(date);

		// Set the new values
		cal.set(Calendar.YEAR, year);
		// The month is 0-11. Lenient field handling rolls overflow forward, so month 12 becomes
		// January of the next year and day 0 becomes the last day of the previous month.
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, day);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);

		// Create a Date object for the unix date
		date = cal.getTime();

		// Convert unix date to seconds 
		int unix_date = (int)(date.getTime() / 1000);
		
		// Return the date
		return unix_date;
	}

	/**
	 * Get the start and end dates for a month
	 * @param month_number A month number to start (0-11)
	 * @return The start and end dates for the month
	 */
	public static DateRange getDateForMonth(int month_number, int year)
	{
		// Create formatting object 
		DateFormat dfm = new SimpleDateFormat("yyyy-M");

		// Decode starting and ending dates
		Date start_date = null;
		Date end_date = null;
		try
		{
			start_date = dfm.parse(year + "-" + (month_number + 1));
			// For December, month_number + 2 gives "year-13". Lenient parsing rolls this into
			// January of the next year, so the range still ends at the new year.
			end_date = dfm.parse(year + "-" + (month_number + 2));
		}
		catch (ParseException exception)
		{
			System.out.println("ERROR in getDateForMonth: could not parse dates");
		}

		// Get the start and end dates in unix seconds
		DateRange date_range = new DateRange();
		date_range.start_date = (int)(start_date.getTime() / 1000);
		date_range.end_date = (int)(end_date.getTime() / 1000);

		// Return the start and end dates
		return date_range;
	}

	/**
	 * Get the start and end dates for a week
	 * @param week_offset The week of the month
	 * @param month_number A month number to start (0-11)
	 * @return The start and end dates for the week
	 */
	public static DateRange getDateForWeek(
			int week_offset, 
			int month_number, 
			int year)
	{
		// Create calendar object for current data/time.
		Calendar cal = new GregorianCalendar();
		Date date = new Date();
		cal.setTime(date);

		// Set the calendar object for the new date
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month_number);
		// The start is the Sunday of the given week of the month, at 00:00:00.000 local time.
		cal.set(Calendar.WEEK_OF_MONTH, week_offset);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// Create a Date object for the start date
		Date start_date = cal.getTime();

		// Create the ending time by increasing the week offset
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month_number);
		cal.set(Calendar.WEEK_OF_MONTH, week_offset + 1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

		// Create a Date object for the end date
		Date end_date = cal.getTime();

		// Get the start and end dates in unix seconds
		DateRange date_range = new DateRange();
		date_range.start_date = (int)(start_date.getTime() / 1000);
		date_range.end_date = (int)(end_date.getTime() / 1000);

		// Return the start and end dates
		return date_range;
	}

	/**
	 * Get a month letter
	 * @param month_number A month number (1-12)
	 * @return A letter for the month
	 */
	final public static String getLetterForMonth(int month_number)
	{
		String letter = "?";

		// Valid months are 1-12; any other value gives "?". Letters repeat (J, M, A), so they are
		// only for display.
		switch (month_number)
		{
		case 1: letter = "J"; break;
		case 2: letter = "F"; break;
		case 3: letter = "M"; break;
		case 4: letter = "A"; break;
		case 5: letter = "M"; break;
		case 6: letter = "J"; break;
		case 7: letter = "J"; break;
		case 8: letter = "A"; break;
		case 9: letter = "S"; break;
		case 10: letter = "O"; break;
		case 11: letter = "N"; break;
		case 12: letter = "D"; break;
		}

		return letter;
	}

	/**
	 * Get a day of week letter
	 * @param day_of_week_number A day of week number 
	 * (Calendar.SUNDAY - Calendar.SATURDAY, meaning 1-7)
	 * @return A letter for the day of week
	 */
	final public static String getLetterForDayOfWeek(int day_of_week_number)
	{
		// Any value outside Calendar.SUNDAY to Calendar.SATURDAY gives "?".
		String letter = "?";

		// SUNDAY (1) - SATURDAY (7)
		switch (day_of_week_number)
		{
		case Calendar.SUNDAY: letter = "S"; break;
		case Calendar.MONDAY: letter = "M"; break;
		case Calendar.TUESDAY: letter = "T"; break;
		case Calendar.WEDNESDAY: letter = "W"; break;
		case Calendar.THURSDAY: letter = "T"; break;
		case Calendar.FRIDAY: letter = "F"; break;
		case Calendar.SATURDAY: letter = "S"; break;
		}

		return letter;
	}
}
