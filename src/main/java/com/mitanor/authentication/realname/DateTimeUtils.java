/*
 * Converts between epoch milliseconds, Date objects and formatted strings, and tests whether now
 * falls inside a time window. Many format helpers go through formatShared. That method reuses one
 * SimpleDateFormat fixed to GMT+8 and re-patterns it on each call under a lock, so their output is
 * GMT+8 wall time whatever the device zone is. Methods that build their own SimpleDateFormat or
 * Calendar, such as formatDate, parseDateString, reformatDate and isInTimeRange, use the device's
 * default zone instead. isInReminderWindow chains formatNowWithPattern and isInTimeRange.
 */
package com.mitanor.authentication.realname;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateTimeUtils {
    private static final String TAG = "DateTimeUtils";

    /**
     * HALF_DAY is 43,200,000 and DAY is 86,400,000, both within int range; WEEK is computed in
     * long because DAY_MILLIS is long, giving 604,800,000.
     */
    public static final long HALF_DAY_MILLIS = 12 * 60 * 60 * 1000;
    public static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static final long WEEK_MILLIS = 7 * DAY_MILLIS;

    private static final String FORMAT_DATE_TIME_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String FORMAT_SHORT_DATE = "yy-MM-dd";
    private static final String FORMAT_MONTH_DAY = "MM-dd";
    private static final String FORMAT_MONTH_DAY_TIME = "MM-dd HH:mm";
    private static final String FORMAT_TIME_SECONDS = "HH:mm:ss";
    private static final String FORMAT_TIME = "HH:mm";

    /**
     * Shared by every formatShared call; applyPattern changes its state, so it is used only inside
     * synchronized (sFormatter).
     */
    private static SimpleDateFormat sFormatter = new SimpleDateFormat();

    static {
        sFormatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    }

    /**
     * 判断时间戳是否为今天
     *
     * @param time milliseconds
     */
    public static boolean isToday(long time) {
        // Compares year and day of year in the default zone; truncating the target to midnight
        // keeps its date, so any instant of today matches.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar target = Calendar.getInstance();
        target.setTime(reformatDate(time, FORMAT_DATE));
        return target.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && target.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == 0;
    }

    /**
     * 按日期格式重新格式化Date对象
     *
     * @param time    milliseconds
     * @param pattern 日期格式
     */
    public static Date reformatDate(long time, String pattern) {
        // Formatting and re-parsing drops the fields the pattern lacks; e.g. with yyyy-MM-dd,
        // 15:30 on a day becomes that day's local midnight. If parsing fails, the original instant
        // comes back.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * 根据日期格式将时间戳转化为String
     *
     * @param time    milliseconds
     * @param pattern 日期格式
     */
    public static String formatMillisToString(long time, String pattern) {
        // Formats in the default zone, unlike formatMillis, which uses GMT+8.
        Date date = new Date(time);
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 获取当前时间,格式"yyyy-MM-dd"
     */
    public static String getCurrentDate() {
        return formatNow(FORMAT_DATE);
    }

    /**
     * 格式化时间戳,格式"yyyy-MM-dd"
     *
     * @param time milliseconds
     */
    public static String formatDateMillis(long time) {
        return formatMillis(FORMAT_DATE, time);
    }

    /**
     * 格式化时间,格式"yyyy-MM-dd"
     */
    public static String formatDateOnly(Date date) {
        return formatShared(FORMAT_DATE, date);
    }

    /**
     * 格式化时间戳,格式"MM-dd"
     *
     * @param time milliseconds
     */
    public static String formatMonthDay(long time) {
        return formatMillis(FORMAT_MONTH_DAY, time);
    }

    /**
     * 格式化时间戳为“yy-MM-dd”或者“MM-dd”
     * 如果是当年“MM-dd”
     * 不是当年“yy-MM-dd”
     *
     * @param time milliseconds
     */
    public static String formatSmartDateMillis(long time) {
        Date date = new Date(time);
        // Date.getYear counts years since 1900 in the default zone; equal values pick MM-dd,
        // otherwise yy-MM-dd.
        if (date.getYear() == new Date().getYear()) {
            return formatMonthDay(time);
        } else {
            return formatShortDate(date);
        }
    }

    /**
     * 格式化时间为“yy-MM-dd”或者“MM-dd”
     * 如果是当年“MM-dd”
     * 不是当年“yy-MM-dd”
     */
    public static String formatSmartDate(Date date) {
        if (date.getYear() == new Date().getYear()) {
            return formatShared(FORMAT_MONTH_DAY, date);
        } else {
            return formatShortDate(date);
        }
    }

    /**
     * 获取当前时间,格式"yy-MM-dd"
     */
    public static String getCurrentShortDate() {
        return formatNow(FORMAT_SHORT_DATE);
    }

    /**
     * 格式化时间戳,格式"yy-MM-dd"
     *
     * @param time milliseconds
     */
    public static String formatShortDateMillis(long time) {
        return formatMillis(FORMAT_SHORT_DATE, time);
    }

    /**
     * 格式化时间,格式"yy-MM-dd"
     */
    public static String formatShortDate(Date date) {
        return formatShared(FORMAT_SHORT_DATE, date);
    }

    /**
     * 获取当前时间，格式"yyyy-MM-dd HH:mm:ss"
     */
    public static String getCurrentDateTime() {
        return formatNow(FORMAT_DATE_TIME);
    }

    /**
     * 格式化时间戳,格式"yyyy-MM-dd HH:mm:ss"
     *
     * @param time milliseconds
     */
    public static String formatDateTimeMillis(long time) {
        return formatMillis(FORMAT_DATE_TIME, time);
    }

    /**
     * 格式化时间,格式"yyyy-MM-dd HH:mm:ss"
     */
    public static String formatDateTime(Date date) {
        return formatShared(FORMAT_DATE_TIME, date);
    }

    /**
     * 获取当前时间,格式"yyyy-MM-dd HH:mm:ss.SSS"
     */
    public static String getCurrentDateTimeMillis() {
        return formatNow(FORMAT_DATE_TIME_MILLIS);
    }

    /**
     * 格式化时间戳,格式"yyyy-MM-dd HH:mm:ss.SSS"
     *
     * @param time milliseconds
     */
    public static String formatMillisTimestamp(long time) {
        return formatMillis(FORMAT_DATE_TIME_MILLIS, time);
    }

    /**
     * 格式化时间,格式"yyyy-MM-dd HH:mm:ss.SSS"
     */
    public static String formatTimestamp(Date date) {
        return formatShared(FORMAT_DATE_TIME_MILLIS, date);
    }

    /**
     * 格式化时间戳为“yy-MM-dd”或者“MM-dd HH:mm”
     * 如果是当年“MM-dd HH:mm”
     * 不是当年“yy-MM-dd”
     *
     * @param time milliseconds
     */
    public static String formatSmartDateTime(long time) {
        Date date = new Date(time);
        if (date.getYear() == new Date().getYear()) {
            return formatMillis(FORMAT_MONTH_DAY_TIME, time);
        } else {
            return formatShortDate(date);
        }
    }

    /**
     * 获取当前时间，格式"HH:mm"
     */
    public static String getCurrentTime() {
        return formatNow(FORMAT_TIME);
    }

    /**
     * 获取当前时间加上n个小时后的时间
     *
     * @param date 需要加上小时数的时间
     * @param hour 需要加上多少小时
     * @return 返回date加上hour个小时后的时间
     */
    public static Date addHours(Date date, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar is lenient, so an hour past 23 rolls over; e.g. 22 plus 5 sets hour 27, giving
        // 03 on the next day. A negative hour rolls back in the same way.
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + hour);
        return cal.getTime();
    }

    /**
     * 格式化时间戳,格式"HH:mm"
     */
    public static String formatHourMinuteMillis(long time) {
        return formatMillis(FORMAT_TIME, time);
    }

    /**
     * 将Calendar的指定字段置为0
     */
    private static void clearFields(Calendar calendar, int... fields) {
        for (int field : fields) {
            calendar.set(field, 0);
        }
    }

    /**
     * 格式化时间,格式"HH:mm"
     */
    public static String formatHourMinute(Date date) {
        return formatShared(FORMAT_TIME, date);
    }


    /**
     * 判断当前时间是否在指定时间的后面
     *
     * @param current 代判断时间
     * @param time    指定时间
     */
    public static boolean isAfter(Date current, Date time) {
        Calendar currentCalendar = Calendar.getInstance();
        Calendar timeCalendar = Calendar.getInstance();
        currentCalendar.setTime(current);
        timeCalendar.setTime(time);
        // Returns true only when current is strictly later; equal instants give false.
        int ret = currentCalendar.compareTo(timeCalendar);
        if (ret > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前时间是否在指定时间段内
     */
    public static boolean isInTimeWindow(int startHour, int startMin, int endHour, int endMin) {
        long nowMillis = System.currentTimeMillis();
        // now, start and end all take today's date and now's seconds; only hour and minute are
        // replaced on start and end.
        Time now = new Time();
        now.set(nowMillis);

        Time startTime = new Time();
        startTime.set(nowMillis);
        startTime.hour = startHour;
        startTime.minute = startMin;

        Time endTime = new Time();
        endTime.set(nowMillis);
        endTime.hour = endHour;
        endTime.minute = endMin;

        boolean result = false;
        // A same-day window is inclusive at both ends.
        if (startTime.before(endTime)) {
            result = !now.before(startTime) && !now.after(endTime);
        } else {
            // cross one day
            startTime.set(startTime.toMillis(true) - DAY_MILLIS);
            // Cross-midnight window, e.g. 22:00 to 06:00. Start moves back a day, so 05:00 lies
            // between yesterday 22:00 and today 06:00 and is true. At 23:30 this test fails, but
            // 23:30 is not before today's 22:00 (start plus one day), so the check below returns
            // true. When start equals end, every moment passes.
            result = !now.before(startTime) && !now.after(endTime);

            Time nextStartTime = new Time();
            nextStartTime.set(startTime.toMillis(true) + DAY_MILLIS);
            if (!now.before(nextStartTime)) {
                return true;
            }
        }

        return result;
    }

    /**
     * 获取当期时间,格式"HH:mm:ss"
     */
    public static String getCurrentTimeSeconds() {
        return formatNow(FORMAT_TIME_SECONDS);
    }

    /**
     * 根据日期格式将Date数据转化为String
     */
    public static String formatDate(Date date, String pattern) {
        // A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss; formatting uses the default
        // zone.
        if (pattern == null || pattern.isEmpty()) {
            pattern = FORMAT_DATE_TIME;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 格式化时间戳,格式"HH:mm:ss"
     */
    public static String formatTimeSecondsMillis(long time) {
        return formatMillis(FORMAT_TIME_SECONDS, time);
    }

    /**
     * 根据日期格式将字符串解析为毫秒数，失败返回0
     */
    public static long parseMillis(String dateStr, String pattern) {
        try {
            // Any exception returns 0L, the same value as the epoch instant itself.
            return new SimpleDateFormat(pattern).parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * 格式化时间,格式"HH:mm:ss"
     */
    public static String formatTimeSeconds(Date date) {
        return formatShared(FORMAT_TIME_SECONDS, date);
    }

    /**
     * 格式化毫秒数
     *
     * @param timeMillis 毫秒数
     */
    public static String formatDuration(long timeMillis) {
        StringBuilder sb = new StringBuilder();
        // Whole hours appear only when nonzero, minutes are taken modulo 60, and seconds are
        // dropped. E.g. 5,400,000 ms gives 1小时30分钟, and 59,999 ms gives 0分钟.
        long hour = timeMillis / DateUtils.HOUR_IN_MILLIS;
        if (hour > 0) {
            sb.append(hour).append("小时");
        }

        long min = timeMillis / DateUtils.MINUTE_IN_MILLIS % 60;
        sb.append(min).append("分钟");

        return sb.toString();
    }

    /**
     * 按日期格式解析数字，返回秒数字符串
     */
    public static String parseToSecondsString(long time, String pattern) throws ParseException {
        // The decimal digits of time are parsed as text with the pattern in the default zone; the
        // resulting milliseconds are divided by 1000 and truncated.
        return String.valueOf(new SimpleDateFormat(pattern).parse(String.valueOf(time)).getTime() / 1000L);
    }

    public static int daysBetween(Date date1, Date date2) {
        // Counts whole days, truncated toward zero, and clamps negative differences to 0.
        return Math.max((int) ((date1.getTime() - date2.getTime()) / DateUtils.DAY_IN_MILLIS), 0);
    }

    public static int daysUntil(long endOfDayTimeMillis) {
        // Counts days from now until the given instant, truncated, never below 0.
        return Math.max((int) ((endOfDayTimeMillis - System.currentTimeMillis()) / DateUtils.DAY_IN_MILLIS), 0);
    }

    public static int hoursBetween(Date date1, Date date2) {
        // Unlike daysBetween, the result is not clamped, so date1 before date2 gives a negative
        // count.
        return (int) ((date1.getTime() - date2.getTime()) / DateUtils.HOUR_IN_MILLIS);
    }

    public static String formatNow(String format) {
        return formatShared(format, new Date());
    }

    public static String formatMillis(String format, long time) {
        return formatShared(format, new Date(time));
    }

    public static String formatShared(String format, Date date) {
        // The lock keeps one caller's applyPattern and format from interleaving with another
        // caller's.
        synchronized (sFormatter) {
            sFormatter.applyPattern(format);
            return sFormatter.format(date);
        }
    }

    public static String reformatDateString(String dateString, String srcFormat, String destFormat) {
        if (srcFormat == null || srcFormat.isEmpty()) {
            srcFormat = FORMAT_DATE_TIME;
        }

        // A null or empty srcFormat falls back to yyyy-MM-dd HH:mm:ss; parsing and formatting both
        // use the default zone.
        Date date = parseDateString(dateString, srcFormat);

        SimpleDateFormat sdf = new SimpleDateFormat(destFormat);
        return sdf.format(date);
    }

    public static Date stringToDate(String timeStr, String pattern) {
        // Reads timeStr as decimal epoch milliseconds; non-numeric text throws
        // NumberFormatException.
        return new Date(Long.valueOf(timeStr));
    }

    /**
     * 根据时间戳和日期格式转化为String
     *
     * @param timeStr 毫秒数
     * @param pattern 日期格式
     */
    public static String formatMillisString(String timeStr, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Same reading of timeStr as stringToDate, formatted in the default zone.
        Date date = new Date(Long.valueOf(timeStr));
        return sdf.format(date);
    }

    public static Date parseDateString(String dateStr, String pattern) {
        DateFormat format = new SimpleDateFormat(pattern);

        Date date = null;
        try {
            // Returns null on ParseException, so callers receive a null Date for text that does
            // not match.
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * 判断是否在指定时间段
     * true  -- 在时间区间内
     * false -- 不在时间区间内
     * 注意:时间必须为时分秒
     *
     * @param startStr 开始时间:"20:00:00"
     * @param endStr   结束时间:"13:50:00"
     */
    public static boolean isInTimeRange(String startStr, String endStr) {
        // Round-tripping now through HH:mm:ss puts now, start and end on the same base day, so
        // only the time of day is compared.
        String date = formatNowWithPattern(FORMAT_TIME_SECONDS);
        Date nowTime = parseDateString(date, FORMAT_TIME_SECONDS);

        Date startTime = parseDateString(startStr, FORMAT_TIME_SECONDS);
        Date endTime = parseDateString(endStr, FORMAT_TIME_SECONDS);

        //比开始时间点晚，比结束时间点早
        if (nowTime.after(startTime) && nowTime.before(endTime)) {
            return true;
        }
        //跨零点的时间段：比开始时间点晚，或比结束时间点早
        if (startTime.after(endTime) && (nowTime.after(startTime) || nowTime.before(endTime))) {
            return true;
        }

        return false;
    }


    /**
     * 格式化时间
     *
     * @param pattern 格式:"yyyy-MM-dd HH:mm:ss"
     */
    public static String formatWithPattern(String pattern, Date date) {

        if (isNullOrEmpty(pattern)) {
            // The fallback pattern separates milliseconds with a space rather than the dot used in
            // FORMAT_DATE_TIME_MILLIS; the literal text null also triggers it through
            // isNullOrEmpty.
            pattern = "yyyy-MM-dd HH:mm:ss SSS";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    /**
     * 格式化当前时间
     *
     * @param pattern 格式:"yyyy-MM-dd HH:mm:ss"
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatNowWithPattern(String pattern) {

        return formatWithPattern(pattern, new Date());
    }

    /**
     * 获取月初时间
     */
    public static Date getMonthStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date means now; only the day changes and the time of day is kept.
        if (date != null)
            calendar.setTime(date);
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 获取月末时间
     */
    public static Date getMonthEnd(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null)
            calendar.setTime(date);
        // Moving one month ahead and then setting day 0 lands on the last day of the original
        // month. E.g. from day 31 of a 31-day month, add clamps to the next month's last day, and
        // day 0 steps back to day 31. The time of day is kept.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        return calendar.getTime();
    }

    /**
     * 获取下一个月的开始时间
     */
    public static Date getNextMonthStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null)
            calendar.setTime(date);
        // The time of day is kept, so the result is day 1 of the next month at the input's clock
        // time.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 获取n天后的日期
     */
    public static Date addDays(Date date, int day) {  // 计算几天后
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, day);
        return calendar.getTime();
    }

    /**
     * 获取n天后的日期，日期会从00:00开始
     */
    public static Date addDaysStartOfDay(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, day);
        // After the day shift, the clock is cleared to 00:00:00.000 in the default zone.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 获取相对时间描述
     */
    public static String formatRelativeTime(Date date) {
        if (date == null) {
            return null;
        }
        long diff = new Date().getTime() - date.getTime();

        long r = 0;
        // 32,140,800,000 ms is 372 days and 2,678,400,000 is 31 days. Beyond 31 days both branches
        // return the plain date.
        if (diff > 32140800000L) {
            return formatDate(date, FORMAT_DATE);
        }
        if (diff > 2678400000L) {
            return formatDate(date, FORMAT_DATE);
        }
        // Counts whole days only, truncated, so 2.5 days gives 2天前. Exactly one day is not more
        // than DAY_MILLIS, so it reports 24小时前.
        if (diff > DAY_MILLIS) {
            r = (diff / DAY_MILLIS);
            return r + "天前";
        }
        if (diff > DateUtils.HOUR_IN_MILLIS) {
            r = (diff / DateUtils.HOUR_IN_MILLIS);
            return r + "小时前";
        }
        if (diff > DateUtils.MINUTE_IN_MILLIS) {
            r = (diff / DateUtils.MINUTE_IN_MILLIS);
            return r + "分钟前";
        }
        // Reached for a difference of one minute or less, and for future dates, where diff is
        // negative.
        return "刚刚";
    }

    /**
     * 根据指定日期, 获取已过去的时间
     *
     * @param lastSyncTime 指定日期的毫秒数
     */
    public static long hoursSince(long lastSyncTime) {
        // 0 stands for never synced and gives 0; any other value gives whole hours, truncated.
        if (lastSyncTime == 0) {
            return 0;
        }

        return (System.currentTimeMillis() - lastSyncTime) / DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * 是否超过一年
     *
     * @param lastSyncTime 指定日期的毫秒数
     */
    public static boolean isOverYear(long lastSyncTime) {
        if (lastSyncTime == 0) {
            return false;
        }

        // 31,536,000,000 ms is 365 days, so this is true once at least that much time has passed
        // and false for times in the future.
        return (System.currentTimeMillis() - lastSyncTime) / 31536000000L > 0;
    }

    public static int getDayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting 1 maps Sunday
        // to 0 and Saturday to 6.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek - 1 < 0)
            return 0;
        return dayOfWeek - 1;
    }

    /**
     * 今天是否在列表中，且当前处于20:00:00-21:00:00时间段
     */
    public static boolean isInReminderWindow(List<String> holidayTimeList) {
        // Today as yyyy-MM-dd in the default zone must match a list entry exactly, and the time
        // test is strict, so 20:00:00 and 21:00:00 themselves fall outside.
        if (holidayTimeList.contains(formatNowWithPattern(FORMAT_DATE))) {
            if (isInTimeRange("20:00:00", "21:00:00")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检验字符串是否为null或者空字符串
     */
    public static boolean isNullOrEmpty(String str) {
        // The literal text null also counts as empty.
        return str == null || str.length() == 0 || "null".equals(str);
    }

}
