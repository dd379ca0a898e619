/*
 * Calls the age, date and file helpers directly. Inputs are built in the system time zone so that
 * expected local dates and times line up with what the helpers compute.
 */
package com.mitanor.authentication.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;

/** The age, date and file helpers that the rest of the SDK rests on. */
@RunWith(RobolectricTestRunner.class)
public class RealNameUtilsTest {

    private static long millis(LocalDate date) {
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static Date date(String isoDateTime) {
        return Date.from(LocalDateTime.parse(isoDateTime).atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void ageCountsTheBirthdayItselfAndNothingBeforeThisYear() {
        LocalDate today = LocalDate.now();
        // Someone born exactly 18 years ago today counts as 18, and one day later is still 17. A
        // birth on January 1 this year gives 0.
        assertEquals(18, AgeUtils.getAge(millis(today.minusYears(18))));
        assertEquals(17, AgeUtils.getAge(millis(today.minusYears(18).plusDays(1))));
        assertEquals(0, AgeUtils.getAge(millis(today.withDayOfYear(1))));
    }

    @Test
    public void hoursSinceAnswersInHours() {
        // Five hours and one minute ago gives 5, so partial hours are dropped; a start of zero
        // gives 0 rather than the hours since 1970.
        assertEquals(5, DateTimeUtils.hoursSince(System.currentTimeMillis() - 5 * 3600_000L - 60_000L));
        assertEquals(0, DateTimeUtils.hoursSince(0));
    }

    @Test
    public void reformatDateStringDefaultsAnEmptySourceFormat() {
        // An empty source format falls back to one that parses text like "2024-03-05 10:20:30".
        assertEquals("2024/03/05", DateTimeUtils.reformatDateString("2024-03-05 10:20:30", "", "yyyy/MM/dd"));
        assertEquals("05.03.2024", DateTimeUtils.reformatDateString("20240305", "yyyyMMdd", "dd.MM.yyyy"));
    }

    @Test
    public void reminderWindowIsClosedWhenTodayIsNotListed() {
        assertFalse(DateTimeUtils.isInReminderWindow(Collections.singletonList("2000-01-01")));
    }

    @Test
    public void anOvernightRangeHoldsTheHoursAfterItsStart() {
        long now = System.currentTimeMillis();
        // The start is one minute ago and the end two minutes ago, so the range wraps past
        // midnight and the present lies inside it.
        assertTrue(DateTimeUtils.isInTimeRange(DateTimeUtils.formatMillisToString(now - 60_000L, "HH:mm:ss"),
                DateTimeUtils.formatMillisToString(now - 120_000L, "HH:mm:ss")));
    }

    @Test
    public void formattingAndCalendarHelpersUseTheRightFieldsAndUnits() {
        // Epoch zero shows as 08:00, so this formatting uses UTC+8.
        assertEquals("1970-01-01 08:00:00", DateTimeUtils.formatDateTimeMillis(0));
        assertEquals("1小时30分钟", DateTimeUtils.formatDuration(90 * 60_000L));
        // The month end keeps the time of day, and in 2024 it falls on February 29.
        assertEquals(date("2024-02-29T10:00:00"), DateTimeUtils.getMonthEnd(date("2024-02-10T10:00:00")));
        assertEquals(date("2024-03-02T01:00:00"), DateTimeUtils.addHours(date("2024-03-01T22:00:00"), 3));
        // 2024-03-03 is a Sunday, so Sunday counts as 0.
        assertEquals(0, DateTimeUtils.getDayOfWeek(date("2024-03-03T12:00:00")));
        // Two and a half days count as 2, and an earlier first date gives 0. hoursBetween keeps
        // the sign instead: 60 hours back is -60.
        assertEquals(2, DateTimeUtils.daysBetween(date("2024-03-03T12:00:00"), date("2024-03-01T00:00:00")));
        assertEquals(0, DateTimeUtils.daysBetween(date("2024-03-01T00:00:00"), date("2024-03-03T12:00:00")));
        assertEquals(-60, DateTimeUtils.hoursBetween(date("2024-03-01T00:00:00"), date("2024-03-03T12:00:00")));
    }

    @Test
    public void whatWriteFileWritesReadFileReadsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is saved before the first write, so reading gives null.
        assertNull(FileUtils.readFile(context, FileUtils.AUTH_FILE_PATH));
        FileUtils.writeFile(context, FileUtils.AUTH_FILE_PATH, "946684800");
        assertEquals("946684800", FileUtils.readFile(context, FileUtils.AUTH_FILE_PATH));
    }
}
