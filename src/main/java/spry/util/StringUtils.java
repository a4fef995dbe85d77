/*
 * Provides text helpers: a stack trace as a string, and parsing of a date and time in either of
 * two layouts.
 */
package spry.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss" };

	public static String getStackTraceString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static Date parseDateTime(String text) throws ParseException {
		for (String format : DATE_FORMATS) {
			try {
				// A new SimpleDateFormat is made for each attempt because its instances keep
				// mutable state. The first layout that parses wins.
				return new SimpleDateFormat(format).parse(text);
			} catch (ParseException pe) {
				// try the next format
			}
		}
		// This is reached only when both layouts fail; offset 0 points at the start of the text.
		throw new ParseException("Unparseable date: " + text, 0);
	}
}
