/*
 * Date helpers: one builds labelled lists of upcoming days for pickers, and the other formats a
 * date either as a day or as a day with the time to the minute.
 */
package com.sylavik.wanan.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateUtil {

	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 从今天起days天的日期："date"为List&lt;Date&gt;，"name"为对应的显示文字String[]
	 */
	public static Map<String, Object> getMyDate(int days) {
		List<Date> dates = new ArrayList<Date>();
		// A days value of 0 gives empty results. A negative value makes the array allocation
		// throw.
		String[] names = new String[days];
		Calendar cl = Calendar.getInstance();
		for (int i = 0; i < days; i++) {
			dates.add(cl.getTime());
			String day = (cl.get(Calendar.MONTH) + 1) + "月" + cl.get(Calendar.DAY_OF_MONTH) + "日";
			if (i == 0) {
				names[i] = "今天 " + day;
			} else if (i == 1) {
				names[i] = "明天 " + day;
			} else {
				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes WEEK. For
				// example, Wednesday gives 4-1=3, which is 周三.
				names[i] = WEEK[cl.get(Calendar.DAY_OF_WEEK) - 1] + " " + day;
			}
			// Calendar rolls over months and years. For example, days=3 starting Friday 31 January
			// gives 今天 1月31日, 明天 2月1日, 周日 2月2日.
			cl.add(Calendar.DAY_OF_MONTH, 1);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("date", dates);
		map.put("name", names);
		return map;
	}

	/**
	 * type为"date_time"时格式为yyyy-MM-dd HH:mm，否则为yyyy-MM-dd
	 */
	public static String format(Date date, String type) {
		String pattern = "date_time".equals(type) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
		// A new formatter is built on each call, so no formatter state is shared between callers
		// or threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
