package com.search.gurbani.calendar;

import android.text.format.Time;

import net.fortuna.ical4j.model.NumberList;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.model.WeekDayList;

import java.text.ParseException;

/**
 * An RFC 2445 recurrence rule (RRULE), parsed with ical4j's {@link Recur} into the fields the
 * recurrence text is built from.
 */
public class EventRecurrence {
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    /** Day bits, in the order of {@link java.util.Calendar#SUNDAY} .. SATURDAY. */
    public static final int SU = 0x10000;
    public static final int MO = 0x20000;
    public static final int TU = 0x40000;
    public static final int WE = 0x80000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    /** Thrown when the rule text is not a valid RRULE. */
    public static class InvalidFormatException extends RuntimeException {
        public InvalidFormatException(String s, Throwable cause) {
            super(s, cause);
        }
    }

    public Time startDate;
    public int freq;
    public String until;
    public int count;
    public int interval;
    /** Day bits (SU..SA) of BYDAY, with the matching ordinal (0 = every) in bydayNum. */
    public int[] byday;
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;

    public void setStartDate(Time date) {
        startDate = date;
    }

    public void parse(String recur) {
        Recur r;
        try {
            // The "RRULE:" prefix is optional. Recur parses only the rule value.
            r = new Recur(recur.startsWith("RRULE:") ? recur.substring(6) : recur);
        } catch (ParseException | IllegalArgumentException e) {
            throw new InvalidFormatException("Invalid recurrence rule: " + recur, e);
        }
        // A rule without FREQ is rejected even when Recur accepts it.
        if (r.getFrequency() == null) {
            throw new InvalidFormatException("Missing FREQ in " + recur, null);
        }
        switch (r.getFrequency()) {
            case SECONDLY: freq = SECONDLY; break;
            case MINUTELY: freq = MINUTELY; break;
            case HOURLY: freq = HOURLY; break;
            case DAILY: freq = DAILY; break;
            case WEEKLY: freq = WEEKLY; break;
            case MONTHLY: freq = MONTHLY; break;
            // Any other frequency, YEARLY included, becomes YEARLY.
            default: freq = YEARLY; break;
        }
        // UNTIL is kept as ical4j's text form of the date, not as millis.
        until = r.getUntil() != null ? r.getUntil().toString() : null;
        // Negative values are clamped, so count and interval are never below 0.
        count = Math.max(r.getCount(), 0);
        interval = Math.max(r.getInterval(), 0);
        WeekDayList days = r.getDayList();
        bydayCount = days.size();
        byday = new int[bydayCount];
        bydayNum = new int[bydayCount];
        for (int i = 0; i < bydayCount; i++) {
            WeekDay day = days.get(i);
            // Example: Monday, Calendar day 2, becomes SU << 1 = MO.
            byday[i] = day2TimeDay(WeekDay.getCalendarDay(day));
            // The ordinal: "2MO" gives 2, "-1FR" gives -1 and a plain "MO" gives 0.
            bydayNum[i] = day.getOffset();
        }
        NumberList monthDays = r.getMonthDayList();
        bymonthdayCount = monthDays.size();
        bymonthday = new int[bymonthdayCount];
        for (int i = 0; i < bymonthdayCount; i++) {
            bymonthday[i] = monthDays.get(i);
        }
    }

    /** Maps a {@link java.util.Calendar} day of week (1 = Sunday) to its day bit. */
    private static int day2TimeDay(int calendarDay) {
        // calendarDay must be 1..7 for the result to land on SU..SA.
        return SU << (calendarDay - java.util.Calendar.SUNDAY);
    }

    /** Maps a day bit back to {@link java.util.Calendar}'s day of week (1 = Sunday). */
    public static int day2CalendarDay(int day) {
        // Inverse of day2TimeDay for one bit. TU is bit 18, so 18 - 16 + 1 = 3, Calendar.TUESDAY.
        // A mask with several bits maps by its lowest bit.
        return Integer.numberOfTrailingZeros(day) - Integer.numberOfTrailingZeros(SU) + java.util.Calendar.SUNDAY;
    }
}
