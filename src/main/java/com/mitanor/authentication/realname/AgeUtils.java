/*
 * Turns a birth timestamp in milliseconds into a whole age in years, using the device's default
 * time zone. getAge first has parseBirthDate store the birth year, month and day in static fields,
 * then compares them with today's calendar fields. getAge is synchronized because those fields are
 * shared between calls.
 */
package com.mitanor.authentication.realname;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AgeUtils {

    /**
     * Written by parseBirthDate and read immediately afterwards by getAge within the same
     * synchronized call.
     */
    private static int birthYear, birthMonth, birthDay;
    /**
     * 通过时间戳计算年龄
     */
    public static synchronized int getAge(long timestamp) {
        parseBirthDate(timestamp, "yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayNow = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - birthYear;
        int month = monthNow - birthMonth;
        int day = dayNow - birthDay;

        // A birth year in the current year or later gives 0 before any month or day adjustment.
        if (age <= 0) {
            return 0;
        }

        // One year is subtracted unless the birthday has been reached this year. E.g. a year
        // difference of 24, birth month 5 day 10 and today month 5 day 9 give month 0 and day -1,
        // so the result is 23.
        if (month >= 0) {
            if (month > 0) {
                return age;
            } else if (day >= 0) {
                return age;
            } else {
                return age - 1;
            }
        } else {
            return age - 1;
        }

    }

    /**
     * 重新格式化Date对象,无论当前的date对象的时分秒是多少，返回的都是时分秒都是0的date对象
     *
     * @param dateTimeValue date对象的毫秒值
     * @param pattern       日期格式
     * @return Date
     */
    public static Date reformatDate(long dateTimeValue, String pattern) {
        // Formatting and then parsing with the pattern drops every field the pattern lacks, so
        // yyyy-MM-dd yields local midnight of the same day. On ParseException the original instant
        // is returned.
        Date date = new Date(dateTimeValue);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date resultDate = date;
        //格式化date对象，Date对象包括year、month、day,hour、minuter、second
        // 根据format中的格式进行date to String操作，根据format格式进行String==>date操作
        try {
            resultDate = sdf.parse(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDate;
    }

    /**
     * 解析生日的时间并保存到静态字段里面
     */
    private static void parseBirthDate(long birthTimestamp, String pattern) {
        try {
            Calendar calendar = Calendar.getInstance();
            //生日年月日
            Date date = reformatDate(birthTimestamp, pattern);
            calendar.setTime(date);
            if (date != null) {
                birthYear = calendar.get(Calendar.YEAR);
                birthMonth = calendar.get(Calendar.MONTH) + 1;
                birthDay = calendar.get(Calendar.DAY_OF_MONTH);
            }

        } catch (Exception e) {
        }
    }

}
