/*
 * Turns a parsed EventRecurrence into one localized sentence. getRepeatString picks a base phrase
 * from the frequency and interval through plural and string resources, naming weekdays through
 * dayName. It then adds an end clause from UNTIL, formatted by formatUntil, or from COUNT. A
 * frequency other than daily, weekly, monthly or yearly yields null.
 */
package com.search.gurbani.ui.calendar;

import android.content.res.Resources;
import android.text.format.Time;

import com.search.gurbani.calendar.EventRecurrence;
import com.search.gurbani.ui.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Words a recurrence rule for the user: "Daily", "Every 2 weeks on Mon, Wed", "Monthly (every
 * second Sun)", "Yearly; until Jan 1, 2030", ...
 */
public class EventRecurrenceFormatter {
    /**
     * Bits for Monday through Friday; a weekly rule with interval 1 whose BYDAY bits OR to exactly
     * this mask reads as every weekday.
     */
    private static final int WEEKDAYS = EventRecurrence.MO | EventRecurrence.TU | EventRecurrence.WE
            | EventRecurrence.TH | EventRecurrence.FR;

    private EventRecurrenceFormatter() {
    }

    public static String getRepeatString(Resources r, EventRecurrence recurrence) {
        // An interval of 0 or less counts as 1, so the plurals read e.g. "Daily" rather than
        // "Every 0 days".
        int interval = recurrence.interval <= 1 ? 1 : recurrence.interval;
        String repeat;
        switch (recurrence.freq) {
            case EventRecurrence.DAILY:
                repeat = r.getQuantityString(R.plurals.recurrence_daily, interval, interval);
                break;
            case EventRecurrence.WEEKLY: {
                int days = 0;
                for (int i = 0; i < recurrence.bydayCount; i++) {
                    days |= recurrence.byday[i];
                }
                // BYDAY=MO,TU,WE,TH,FR with interval 1 gives the every-weekday string; the same
                // days with interval 2 fall through and list the five names.
                if (days == WEEKDAYS && interval == 1) {
                    repeat = r.getString(R.string.recurrence_every_weekday);
                    break;
                }
                StringBuilder names = new StringBuilder();
                // Time.weekDay counts from 0 for Sunday, but the DateFormatSymbols array is
                // indexed by java.util.Calendar day numbers starting at 1, hence the +1.
                if (recurrence.bydayCount == 0 && recurrence.startDate != null) {
                    names.append(dayName(recurrence.startDate.weekDay + 1));
                }
                for (int i = 0; i < recurrence.bydayCount; i++) {
                    if (names.length() > 0) {
                        names.append(", ");
                    }
                    names.append(dayName(EventRecurrence.day2CalendarDay(recurrence.byday[i])));
                }
                repeat = r.getQuantityString(R.plurals.recurrence_weekly, interval, interval, names.toString());
                break;
            }
            case EventRecurrence.MONTHLY:
                if (recurrence.bydayCount == 1 && recurrence.bydayNum[0] != 0) {
                    int nth = recurrence.bydayNum[0];
                    String[] ordinals = r.getStringArray(R.array.recurrence_ordinals);
                    // A negative nth, e.g. -1 for the last, takes the array's last entry. A
                    // positive nth takes entry nth-1, capped at the last entry: with n entries,
                    // nth 2 gives index 1 and any nth above n gives index n-1.
                    String ordinal = nth < 0 ? ordinals[ordinals.length - 1]
                            : ordinals[Math.min(nth, ordinals.length - 1) - 1];
                    repeat = r.getString(R.string.recurrence_monthly_nth_day, ordinal,
                            dayName(EventRecurrence.day2CalendarDay(recurrence.byday[0])));
                } else {
                    repeat = r.getQuantityString(R.plurals.recurrence_monthly, interval, interval);
                }
                break;
            case EventRecurrence.YEARLY:
                repeat = r.getQuantityString(R.plurals.recurrence_yearly, interval, interval);
                break;
            default:
                return null;
        }
        // UNTIL takes precedence over COUNT; an UNTIL that does not parse leaves the phrase
        // without an end clause.
        if (recurrence.until != null) {
            String until = formatUntil(recurrence.until);
            if (until != null) {
                repeat = r.getString(R.string.recurrence_until, repeat, until);
            }
        } else if (recurrence.count > 0) {
            repeat = r.getQuantityString(R.plurals.recurrence_count, recurrence.count, repeat, recurrence.count);
        }
        return repeat;
    }

    private static String dayName(int calendarDay) {
        // Short weekday names in the default locale, indexed 1 to 7 as java.util.Calendar numbers
        // the days.
        return new DateFormatSymbols().getShortWeekdays()[calendarDay];
    }

    /** Formats an RFC 2445 UNTIL value (date or UTC date-time) as a medium date. */
    private static String formatUntil(String until) {
        // An 8-character value is a date alone, e.g. 20300101; a longer one is a date-time, parsed
        // as UTC after any Z is removed.
        String pattern = until.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss";
        SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = parser.parse(until.replace("Z", ""));
            java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
            // A date alone is shown in UTC so the parsed UTC midnight keeps its date; a date-time
            // is shown in the device zone.
            format.setTimeZone(TimeZone.getTimeZone(until.length() == 8 ? "UTC" : Time.getCurrentTimezone()));
            return format.format(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
