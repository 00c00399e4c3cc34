package com.ixraro.cyisdk.mbi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * 按格式输出日期
	 * 
	 * @param date
	 * @param pattern
	 *            例如 "yyyy-MM-dd HH:mm:ss"
	 * @return
	 */
	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
