/*
 * Static helpers behind the app's date pickers, charts and data labels. A static block fills
 * shared picker lists once at class load; getMonthList and getDayList clear and refill the shared
 * month and day lists in place, and the getSelected*Id lookups search whatever those lists last
 * held, so a picker should call the list method before the index lookup. Timestamp helpers build a
 * fresh SimpleDateFormat per call for each pattern. Number and duration helpers build HTML through
 * getBigText, which Html.fromHtml renders, and add unit strings from resources.
 */
package com.wellevia.morethan.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.TextAppearanceSpan;

import com.wellevia.morethan.MoreThanApplication;
import com.wellevia.morethan.R;
import com.wellevia.morethan.constants.Constant;
import com.wellevia.morethan.models.MTSportDetailData;
import com.wellevia.morethan.tools.LogTool;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DataUtil {
	/**
	 * Picker value lists shared by every caller; the getters hand out these same instances, so a
	 * change one caller makes is seen by all, and months and days are refilled in place by
	 * getMonthList and getDayList.
	 */
	private static ArrayList<Integer> years = new ArrayList<Integer>();
	private static ArrayList<Integer> months = new ArrayList<Integer>();
	private static ArrayList<Integer> days = new ArrayList<Integer>();
	private static ArrayList<Integer> hours24 = new ArrayList<Integer>();
	private static ArrayList<Integer> hours12 = new ArrayList<Integer>();
	private static ArrayList<Integer> minutes = new ArrayList<Integer>();
	private static ArrayList<Integer> intervals = new ArrayList<Integer>();
	private static ArrayList<Integer> targets = new ArrayList<Integer>();

	/**
	 * Shared formatters: "yyyy-MM-dd", "HH:mm:ss", "HH:mm". SimpleDateFormat is not thread-safe, so
	 * these are for one thread at a time.
	 */
	public static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat mTimeFormat_24 = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat mTimeLiteFormat_24 = new SimpleDateFormat("HH:mm");

	/**
	 * Value and unit pair produced by formatDisplayData, so a view can style the number and the
	 * unit separately.
	 */
	public static class MTDataDisplay {
		/**
		 * Type selectors compared with formatDisplayData's type argument; they are not final, so
		 * assigning them would change which branch matches.
		 */
		public static int DATA_TYPE_DISTANCE = 1;
		public static int DATA_TYPE_CALORIE = 2;
		public String value = "";
		public String unit = "";

		public MTDataDisplay(String value, String unit) {
			this.unit = unit;
			this.value = value;
		}
	}

	/**
	 * 把运动详情补成连续的 10 分钟时段：从第一条到最后一条之间没有数据的时段补一条 0 步的数据，
	 * 图表每个时段一根柱子。list 需按时间升序，null 或空时返回空列表
	 */
	public static ArrayList<MTSportDetailData> fillSportDetailData(ArrayList<MTSportDetailData> list) {
		ArrayList<MTSportDetailData> result = new ArrayList<>();
		if (list == null || list.isEmpty()) {
			return result;
		}
		final long slotLen = 10 * 60 * 1000L;
		long nextSlot = -1;
		Calendar calendar = Calendar.getInstance();
		for (MTSportDetailData data : list) {
			if (data == null) {
				continue;
			}
			// Start of the 10-minute slot that holds this record, in local time.
			calendar.setTimeInMillis(data.getmTime());
			calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 10 * 10);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long slot = calendar.getTimeInMillis();
			// nextSlot starts at -1, so nothing is padded before the first record. Example:
			// records at 10:03 and 10:35 fall in slots 10:00 and 10:30; after the first, nextSlot
			// is 10:10, so this loop adds zero entries for 10:10 and 10:20 before the 10:35
			// record.
			while (nextSlot > 0 && nextSlot < slot) {
				result.add(new MTSportDetailData(nextSlot, 0f, 0f, 0));
				nextSlot += slotLen;
			}
			result.add(data);
			// max keeps nextSlot from moving back when a record lands in the same or an earlier
			// slot; two records in one slot are both kept and nothing is padded between them.
			nextSlot = Math.max(nextSlot, slot + slotLen);
		}
		return result;
	}

	/**
	 * Builds a new formatter on every call with the default locale and time zone, so calls share
	 * no formatter state, unlike the static fields above.
	 */
	public static String getDateFormatTime(String format, long time) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat(format);
		return mDateFormat.format(new java.util.Date(time));
	}

	/**
	 * Produces the same yyyy-MM-dd text as getDateFormatYYYY_MM_dd.
	 */
	public static String getDateFormat(long time) {
		return getDateFormatTime("yyyy-MM-dd",time);
	}

	public static String getDateFormatMonDay(long time) {
		return getDateFormatTime("M月d日",time);
	}

	public static String getDateFormatYYYY_MM_dd(long time) {
		return getDateFormatTime("yyyy-MM-dd",time);
	}
	public static String getDateFormatYYYYMMdd(long time) {
		return getDateFormatTime("yyyyMMdd", time);
	}
	
	public static String getmFormat_24(long time) {
		return getDateFormatTime("yyyy-MM-dd HH:mm:ss",time);
	}

	public static String getmTimeFormat_24(long time) {
		return getDateFormatTime("HH:mm:ss",time);
	}

	public static String getmTimeLiteFormat_24(long time) {
		return getDateFormatTime("HH:mm", time);
	}

	public static String getmFormat_24_MMddHM(long time) {
		return getDateFormatTime("M月d日 HH:mm",time);
	}

	public static String getmDateFormatMMdd(long time) {
		return getDateFormatTime("MM月dd日",time);
	}
	
	public static String getmDateFormatMM_dd(long time){
		return getDateFormatTime("MM/dd", time);
	}
	
	public static String getmDateFormatMM_dd_detail(long time){
		return getDateFormatTime("MM-dd", time);
	}
	/**
	 * Gregorian leap-year rule: 2024 is a leap year, 1900 is not (century), 2000 is (divisible by
	 * 400).
	 */
	public static boolean isRunNian(int year) {
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
	}

	/**
	 * Selectable month count: 12 for any year other than the current one, past or future; for the
	 * current year only up to the current month, e.g. 5 during May.
	 */
	public static int getMonthSize(int year) {
		int monthSize = 12;
		Calendar c = Calendar.getInstance();
		int cur_year = c.get(Calendar.YEAR);
		int cur_month = c.get(Calendar.MONTH) + 1;
		if (cur_year != year) {
			monthSize = 12;
		} else {
			monthSize = cur_month;
		}
		return monthSize;
	}

	/**
	 * Day count for a month; for the current month it returns today's day of month, so later days
	 * cannot be offered.
	 */
	public static int getDaySize(int year, int month) {
		int daySize = 31;
		Calendar c = Calendar.getInstance();
		int cur_year = c.get(Calendar.YEAR);
		int cur_month = c.get(Calendar.MONTH) + 1;
		int cur_day = c.get(Calendar.DAY_OF_MONTH);
		if (cur_year != year || cur_month != month) {
			if (month == 2) {
				daySize = isRunNian(year) ? 29 : 28;
			} else {
				// Every entry ends with a comma so month + "," matches whole numbers; February is
				// handled first because "2," also occurs inside "12,".
				String mm = "1,3,5,7,8,10,12,";
				daySize = mm.contains(month + ",") ? 31 : 30;
			}
		} else {
			daySize = cur_day;
		}
		return daySize;
	}

	/**
	 * The list is filled once at class load and is not recomputed if the year changes while the
	 * process runs.
	 */
	public static ArrayList<Integer> getYearList() {
		return years;
	}

	/**
	 * Same count rule as getMonthSize, but it clears and refills the shared months list, so a list
	 * returned earlier changes too and getSelectedMonthId then searches the new contents.
	 */
	public static ArrayList<Integer> getMonthList(int year) {
		int monthSize = 12;
		Calendar c = Calendar.getInstance();
		int cur_year = c.get(Calendar.YEAR);
		int cur_month = c.get(Calendar.MONTH) + 1;
		if (cur_year != year) {
			monthSize = 12;
		} else {
			monthSize = cur_month;
		}

		months.clear();
		for (int i = 1; i <= monthSize; i++) {
			months.add(i);
		}
		return months;
	}

	/**
	 * Refills the shared days list: for the current year and month it holds 1 up to today,
	 * otherwise the full month length. A month outside 1 to 12 in another period matches no case,
	 * and the list keeps its previous contents.
	 */
	public static ArrayList<Integer> getDayList(int year, int month) {
		LogTool.LogD("DataUtil", "getDeftDayList--->" + year + "-" + month);
		int daySize = 31;
		Calendar c = Calendar.getInstance();
		int cur_year = c.get(Calendar.YEAR);
		int cur_month = c.get(Calendar.MONTH) + 1;
		int cur_day = c.get(Calendar.DAY_OF_MONTH);
		if (year == cur_year && month == cur_month) {
			daySize = cur_day;
			days.clear();
			for (int i = 1; i <= daySize; i++) {
				days.add(i);
			}
			return days;
		} else {
			switch (month) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					daySize = 31;
					days.clear();
					for (int i = 1; i <= daySize; i++) {
						days.add(i);
					}
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					daySize = 30;
					days.clear();
					for (int i = 1; i <= daySize; i++) {
						days.add(i);
					}
					break;
				case 2:
					daySize = isRunNian(year) ? 29 : 28;
					days.clear();
					for (int i = 1; i <= daySize; i++) {
						days.add(i);
					}
					break;
			}
			return days;
		}
	}

	public static ArrayList<Integer> getHourList(boolean is24Hour) {
		return is24Hour ? hours24 : hours12;
	}

	public static ArrayList<Integer> getMinuteList() {
		return minutes;
	}
	
	public static ArrayList<Integer> getIntervalList(){
		return intervals;
	}
	
	public static ArrayList<Integer> getTargetList(){
		return targets;
	}
	/**
	 * Height and weight picker labels: 120 to 240 (121 entries) and 30 to 300 (271 entries),
	 * filled in the static block below.
	 */
	private static String[] heights = new String[(240-120+1)]; 
	private static String[] weights = new String[(300-30+1)];

	static {
		// Static initialisation runs in textual order, so these arrays and the lists at the top
		// already exist here; the block has to stay below their declarations.
		for (int i = 0; i < heights.length; i++) {
			heights[i] = Integer.toString(i + 120);
		}
		for (int i = 0; i < weights.length; i++) {
			weights[i] = Integer.toString(i + 30);
		}
		// Reads the current year in the device's current time zone; the year list covers it and
		// the 100 years before, 101 entries.
		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();
		int year = time.year;
		// the last 100 years up to the current one
		for (int i = year - 100; i <= year; i++) {
			years.add(i);
		}
		for (int i = 1; i <= 12; i++) {
			months.add(i);
		}
		for (int i = 0; i < 24; i++) {
			hours24.add(i);
			// The 12-hour list holds 1 to 12, while the 24-hour list holds 0 to 23.
			if (i > 0 && i < 13) {
				hours12.add(i);
			}
		}
		for (int i = 0; i < 60; i++) {
			minutes.add(i);
		}
		// Intervals become 30, 60, 90, 120; targets run from 1000 to 30000 in steps of 1000.
		for (int i = 0; i < 4; i++) {
			intervals.add((i + 1) * 30);
		}
		for (int i = 0; i < 30; i++) {
			targets.add((i + 1) * 1000);
		}
	}

	public static String[] getArrHeight(){
		return heights;
	}
	public static String[] getArrWeight(){
		return weights;
	}
	/**
	 * Linear search for a year's index in the shared list; a value that is not present returns 0,
	 * the same as the first entry.
	 */
	public static int getSelectedYearId(int value) {
		int id = 0;
		int len = years.size();
		for (int i = 0; i < len; i++) {
			if (value == years.get(i).intValue()) {
				id = i;
				break;
			}
		}
		return id;
	}

	/**
	 * Searches the months list as last set by the static block or getMonthList, returning 0 when
	 * not found.
	 */
	public static int getSelectedMonthId(int value) {
		int id = 0;
		int len = months.size();
		for (int i = 0; i < len; i++) {
			if (value == months.get(i).intValue()) {
				id = i;
				break;
			}
		}
		return id;
	}

	/**
	 * Searches the days list as last set by getDayList; before any getDayList call the list is
	 * empty and the result is 0.
	 */
	public static int getSelectedDayId(int value) {
		int id = 0;
		int len = days.size();
		for (int i = 0; i < len; i++) {
			if (value == days.get(i).intValue()) {
				id = i;
				break;
			}
		}
		return id;
	}

	/**
	 * Divides the elapsed milliseconds by Constant.DAY_MS and by 365 and truncates to whole
	 * 365-day years; a parse failure leaves the age at 0.
	 */
	public static int getAge(int year, int month, int day) {
		Date now = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
		int age = 0;
		try {
			Date born = format.parse(year + "-"+month+"-"+day);
			long timeSpan = now.getTime() - born.getTime();
			age = (int) (timeSpan / Constant.DAY_MS / 365);
		} catch (ParseException e) {
		}
		return age;
	}

	/**
	 * Formats with String.format in the default locale; with clearEndZero, an all-zero fraction is
	 * dropped: 3.0 with 2 digits gives "3", 3.5 gives "3.50".
	 */
	public static String formatDoubleDataValue(double data, int significantFigure, boolean clearEndZero) {
		String res = String.format("%.0" + significantFigure + "f", data);
		if (clearEndZero) {
			// The separator comes from the default locale, matching what String.format printed.
			int index = res.indexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
			String f = res.substring(index + 1, res.length());
			int fi = Integer.parseInt(f);
			if (fi == 0) {
				res = res.substring(0, index);
			}
		}
		return res;
	}

	/**
	 * Float variant that looks for '.' as the decimal separator.
	 */
	public static String formatFloatDataValue(float data, int significantFigure, boolean clearEndZero) {
		String res = String.format("%.0" + significantFigure + "f", data);
		if (clearEndZero) {
			int index = res.indexOf(".");
			String f = res.substring(index + 1, res.length());
			int fi = Integer.parseInt(f);
			if (fi == 0) {
				res = res.substring(0, index);
			}
		}
		return res;
	}

	/**
	 * Trims an all-zero fraction as above, then wraps the number in three big levels and appends a
	 * space and the R.string.千卡 unit.
	 */
	public static Spanned formatCalorieDataValue(double data, int significantFigure) {
		String res = String.format("%.0" + significantFigure + "f", data);
		int index = res.indexOf(".");
		String f = res.substring(index + 1, res.length());
		int fi = Integer.parseInt(f);
		if (fi == 0) {
			res = res.substring(0, index);
		}

		return Html.fromHtml(getBigText(res, 3) + " " + ViewUtil.getString(R.string.千卡));
	}

	public static Spanned formatCalorieDataValue(float data, int significantFigure) {
		String res = String.format("%.0" + significantFigure + "f", data);
		int index = res.indexOf(".");
		String f = res.substring(index + 1, res.length());
		int fi = Integer.parseInt(f);
		if (fi == 0) {
			res = res.substring(0, index);
		}

		return Html.fromHtml(getBigText(res, 3) + " " + ViewUtil.getString(R.string.千卡));
	}

	/**
	 * Values above 100 are divided by 1000 and shown with R.string.公里, trimmed as above (1500 with
	 * 2 digits gives 1.50, 2000 gives 2); 100 or less shows the truncated integer with R.string.米.
	 */
	public static Spanned formatDistanceDataValue(double data, int significantFigure) {
		Spanned sp;
		if (data > 100) {
			String res = String.format("%.0" + significantFigure + "f", (data / 1000));
			int index = res.indexOf(".");
			String f = res.substring(index + 1, res.length());
			int fi = Integer.parseInt(f);
			if (fi == 0) {
				res = res.substring(0, index);
			}
			sp = Html.fromHtml(getBigText(res, 3) + " " + ViewUtil.getString(R.string.公里));
		} else {
			sp = Html.fromHtml(getBigText("" + (int) data, 3) + " " + ViewUtil.getString(R.string.米));
		}
		return sp;
	}

	public static Spanned formatDistanceDataValue(float data, int significantFigure) {
		Spanned sp;
		if (data > 100) {
			String res = String.format("%.0" + significantFigure + "f", (data / 1000));
			int index = res.indexOf(".");
			String f = res.substring(index + 1, res.length());
			int fi = Integer.parseInt(f);
			if (fi == 0) {
				res = res.substring(0, index);
			}
			sp = Html.fromHtml(getBigText(res, 3) + " " + ViewUtil.getString(R.string.公里));
		} else {
			sp = Html.fromHtml(getBigText("" + (int) data, 3) + " " + ViewUtil.getString(R.string.米));
		}
		return sp;
	}

	public static Spanned formatTotalTimeDataValue(int data) {
		return Html.fromHtml(getBigText("" + data, 3) + " " + ViewUtil.getString(R.string.分钟));
	}

	/**
	 * Same number rules as formatDistanceDataValue and formatCalorieDataValue, but without HTML;
	 * any type other than the two constants returns null.
	 */
	public static MTDataDisplay formatDisplayData(float data, int significantFigure, int type) {
		MTDataDisplay display = null;
		if (type == MTDataDisplay.DATA_TYPE_DISTANCE) {
			if (data > 100) {
				String res = String.format("%.0" + significantFigure + "f", (data / 1000));
				int index = res.indexOf(".");
				String f = res.substring(index + 1, res.length());
				int fi = Integer.parseInt(f);
				if (fi == 0) {
					res = res.substring(0, index);
				}
				display = new MTDataDisplay(res, ViewUtil.getString(R.string.公里));
			} else {
				display = new MTDataDisplay(Integer.toString((int) data), ViewUtil.getString(R.string.米));
			}
		} else if (type == MTDataDisplay.DATA_TYPE_CALORIE) {
			String res = String.format("%.0" + significantFigure + "f", data);
			int index = res.indexOf(".");
			String f = res.substring(index + 1, res.length());
			int fi = Integer.parseInt(f);
			if (fi == 0) {
				res = res.substring(0, index);
			}
			display = new MTDataDisplay(res, ViewUtil.getString(R.string.千卡));
		}
		return display;
	}

	/**
	 * Rounds to the nearest minute: 90,000 ms gives 2 minutes; 3,660,000 ms gives 61, shown as 1
	 * hour 1 minute; exactly 60 minutes shows only the hour part.
	 */
	public static Spanned formatTimeLenValue(long timeLen_ms) {
		int timeLen_min = Math.round((timeLen_ms / 1000.0f / 60.0f));
		Spanned sp;
		if (timeLen_min < 60) {
			sp = Html.fromHtml(getBigText("" + timeLen_min, 3) + ViewUtil.getString(R.string.分钟));
		} else {
			int hour = timeLen_min / 60;
			int min = timeLen_min % 60;
			if (min > 0) {
				sp = Html.fromHtml(getBigText("" + hour, 3) + ViewUtil.getString(R.string.小时)
						+ getBigText("" + min, 3) + ViewUtil.getString(R.string.分钟));
			} else {
				sp = Html.fromHtml(getBigText("" + hour, 3) + ViewUtil.getString(R.string.小时));
			}
		}
		return sp;
	}

	/**
	 * Nests count big tags around s, e.g. count 3 gives <big><big><big>5</big></big></big>;
	 * Html.fromHtml enlarges the text once per level.
	 */
	public static String getBigText(String s, int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sb.append("<big>");
		}
		sb.append(s);
		for (int i = 0; i < count; i++) {
			sb.append("</big>");
		}
		return sb.toString();
	}

	/**
	 * colorCode is expected without '#': "ff0000" becomes <font color="#FF0000">. The built tag is
	 * also logged.
	 */
	public static String getColorfulText(String s, String colorCode) {
		StringBuffer sb = new StringBuffer();
		sb.append("<font color=\"" + "#" + colorCode.toUpperCase() + "\">");
		sb.append(s);
		sb.append("</font>");
		LogTool.LogE_DEBUG("DataUtil", sb.toString());
		return sb.toString();
	}

	/**
	 * Maps the three fixed repeat phrases to their resources; any other non-null text has each
	 * weekday character replaced in turn. Each replace runs on the previous output, so a
	 * replacement text containing a character matched later would be changed again. null returns
	 * null.
	 */
	public static String getRepeat(String sdkRepeat) {
		if ("每天".equals(sdkRepeat)) {
			return ViewUtil.getString(R.string.每天);
		} else if ("工作日".equals(sdkRepeat)) {
			return ViewUtil.getString(R.string.工作日);
		} else if ("双休日".equals(sdkRepeat)) {
			return ViewUtil.getString(R.string.双休日);
		} else if (sdkRepeat != null) {
			return sdkRepeat.replace("日",ViewUtil.getString(R.string.周日)).replace("一",ViewUtil.getString(R.string.周一))
					.replace("二",ViewUtil.getString(R.string.周二)).replace("三",ViewUtil.getString(R.string.周三))
					.replace("四",ViewUtil.getString(R.string.周四)).replace("五",ViewUtil.getString(R.string.周五))
					.replace("六",ViewUtil.getString(R.string.周六));
		} else {
			return null;
		}
	}

	/**
	 * Each display name is read from resources once, when the enum class is first loaded.
	 */
	public enum EnumBandType {
		BAND_BANK_TYPE_NOT_BOUND(ViewUtil.getString(R.string.未绑定)),
		/**
		 * The name chosen depends on whether the first EnumAppType constant is ENUM_APP_FOR_GD.
		 */
		BAND_BANK_TYPE_MORETHAN(AppVerUtil.EnumAppType.values()[0].equals(AppVerUtil.EnumAppType.ENUM_APP_FOR_GD)
				?ViewUtil.getString(R.string.捷拍手环)
				:ViewUtil.getString(R.string.摩赞手环)),
		BAND_BANK_TYPE_BEIJING_BANK(ViewUtil.getString(R.string.京彩手环)),
		BAND_BANK_TYPE_XINGYE_BANK(ViewUtil.getString(R.string.兴动力手环));

		private String bandName = "";

		EnumBandType(String bandName) {
			this.bandName = bandName;
		}

		/**
		 * Returns the not-bound name unchanged; any other constant's name is replaced with
		 * R.string.摩赞手环 and kept in the field.
		 */
		public String getBandName() {
			if (!bandName.equals(ViewUtil.getString(R.string.未绑定))) {
				bandName = ViewUtil.getString(R.string.摩赞手环);
			}
			return bandName;
		}
	}

	/**
	 * Codes 43 and 47 map to BEIJING_BANK, the seven listed codes to XINGYE_BANK, and every other
	 * code, unknown ones included, to MORETHAN.
	 */
	public static EnumBandType formatDevType2BankType(int deviceType) {
		EnumBandType bt = EnumBandType.BAND_BANK_TYPE_MORETHAN;
		switch (deviceType) {
			case 43:
			case 47:
			 	bt = EnumBandType.BAND_BANK_TYPE_BEIJING_BANK;
			 	break;
			case 41:
			case 42:
			case 46:
			case 53:
			case 54:
			case 55:
			case 56:
				bt = EnumBandType.BAND_BANK_TYPE_XINGYE_BANK;
				break;
		}
		return bt;
	}

	public static String formatBankType2BankName(EnumBandType bankType) {
		return bankType.getBandName();
	}


	/**
	 * BigDecimal.valueOf uses each double's shortest decimal text, so 0.1 × 3 gives exactly 0.3;
	 * the product is then truncated toward zero, e.g. 2.5 × 3 = 7.5 gives 7.
	 */
	public static int mulBig(double value1, double value2) {
		BigDecimal b1 = BigDecimal.valueOf(Double.valueOf(value1));
		BigDecimal b2 = BigDecimal.valueOf(Double.valueOf(value2));
		return (int) b1.multiply(b2).doubleValue();
	}

	/**
	 * Local-time hour and minute, zero-padded by formatTwoDigits, e.g. 9:05 becomes "09:05".
	 */
	public static String formatTime(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		return formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
	}

	private static String formatTwoDigits(int n) {
		return new StringBuilder().append(n > 9 ? "" : "0").append(n).toString();
	}

	/**
	 * Rounds half up to scale digits and returns the value times 10^scale as an int: 2.5 with
	 * scale 0 gives 3. new BigDecimal(float) takes the float's exact binary value, not its printed
	 * decimal.
	 */
	public static int roundHalfUpValue(float value, int scale) {
		if(value == 0.0f) return 0;
		BigDecimal b = new BigDecimal(value);
		float f_value = b.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
		return (int) (f_value * (int) Math.pow(10, scale));
	}

	/**
	 * time is in seconds; 3725 gives 1 hour 2 minutes. The span offsets assume hours below 100, an
	 * hour unit of two characters and a minute unit of one: for 3725 the ranges are big [0,1),
	 * small [1,3), big [3,4), small [4,5).
	 */
	public static SpannableString makeSpannedStringTotalTime(int time) {

		int totalTime = time;
		int hours = totalTime / 3600;
		int mins = totalTime % 3600 / 60;

		String total_time = hours + MoreThanApplication.getApp().getString(R.string.小时) + mins + MoreThanApplication.getApp().getString(R.string.分);
		int start1, start2, start3, start4;
		SpannableString styledText = new SpannableString(total_time);

		if (hours >= 10) {
			start1 = 2;
		} else {
			start1 = 1;
		}
		start2 = start1 + 2;
		if (mins >= 10) {
			start3 = start2 + 2;
		} else {
			start3 = start2 + 1;
		}
		start4 = start3 + 1;
		styledText.setSpan(new TextAppearanceSpan(MoreThanApplication.getApp(), R.style.styleTextBig), 0, start1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(MoreThanApplication.getApp(), R.style.styleTextSmall), start1, start2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(MoreThanApplication.getApp(), R.style.styleTextBig), start2, start3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(MoreThanApplication.getApp(), R.style.styleTextSmall), start3, start4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styledText;
	}

	/**
	 * Under 60 s it shows seconds; otherwise seconds are dropped: 125 gives 2 minutes, or 0 hours
	 * 2 minutes when isShowHour; 3725 gives 1 hour 2 minutes either way.
	 */
	public static String formatTimeToHMSFromSec(int timeSec, boolean isShowHour) {
		String hms;
		if (timeSec < 60) {
			hms = (timeSec + MoreThanApplication.getApp().getString(R.string.秒));
		} else {
			int hour = timeSec / 3600;
			int min = timeSec % 3600 / 60;
			int sec = timeSec % 60;
			if (hour == 0) {
				if (isShowHour) {
					hms = hour + MoreThanApplication.getApp().getString(R.string.小时) + min + MoreThanApplication.getApp().getString(R.string.分钟);
				} else {
					hms = min + MoreThanApplication.getApp().getString(R.string.分钟);
				}
			} else {
				hms = hour + MoreThanApplication.getApp().getString(R.string.小时) + min
						+ MoreThanApplication.getApp().getString(R.string.分钟);
			}

		}

		return hms;
	}
	/**
	 * Checks only the language code, so Chinese in any region matches.
	 */
	public static boolean isLanguageZH(){
		return  Locale.getDefault().getLanguage().equals("zh");
	}

	/**
	 * Local midnight of the day that contains time.
	 */
	public static long getDateStartTimeStamp(long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		//将小时至0
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		//将分钟至0
		calendar.set(Calendar.MINUTE, 0);
		//将秒至0
		calendar.set(Calendar.SECOND,0);
		//将毫秒至0
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static long getDateEndTimeStamp(long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		//将小时23
		calendar.set(Calendar.HOUR_OF_DAY,23);
		//将分钟59
		calendar.set(Calendar.MINUTE, 59);
		//将秒至59
		calendar.set(Calendar.SECOND,59);
		//将毫秒至59
		calendar.set(Calendar.MILLISECOND, 59);
		return calendar.getTimeInMillis();
	}

	/**
	 * Compares local calendar dates as yyyy-MM-dd strings, so any time on the current local date
	 * matches.
	 */
	public static boolean isToday(long time){
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String selectDate = mDateFormat.format(new java.util.Date(time));
		String today = mDateFormat.format(new java.util.Date(System.currentTimeMillis()));
		return TextUtils.equals(selectDate, today);
	}

	/**
	 * Parses yyyy-MM-dd, adds one day through Calendar.DATE, which rolls over month and year ends,
	 * then formats as month and day.
	 */
	public static String getSpecifiedDayAfter(String specifiedDay){
		Calendar c = Calendar.getInstance();
		Date date=null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day=c.get(Calendar.DATE);
		c.set(Calendar.DATE,day+1);

		String dayAfter=new SimpleDateFormat("M月d日").format(c.getTime());
		return dayAfter;
	}

}
