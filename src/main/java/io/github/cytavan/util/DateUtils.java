/*
 * Formats a date by pattern with a new SimpleDateFormat each call.
 */
package io.github.cytavan.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
