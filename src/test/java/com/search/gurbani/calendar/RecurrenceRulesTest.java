/*
 * Checks that EventRecurrence rules are worded by EventRecurrenceFormatter with the app's
 * resources, that a string which is no RRULE is refused, and that Duration reads ISO-style
 * durations, negative ones included.
 */
package com.search.gurbani.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.res.Resources;

import com.search.gurbani.ui.calendar.EventRecurrenceFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the calendar's event texts rest on: RRULEs worded, durations read, and bad input
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RecurrenceRulesTest {

    /**
     * Parses the rule, which throws on an unknown part, then words it with the app's string
     * resources.
     */
    private static String words(String rrule) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(rrule);
        return EventRecurrenceFormatter.getRepeatString(resources, recurrence);
    }

    @Test
    public void recurrenceRulesAreWorded() {
        assertEquals("Every weekday (Mon–Fri)", words("FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR"));
        assertEquals("Every 2 weeks on Sun, Sat", words("FREQ=WEEKLY;INTERVAL=2;BYDAY=SU,SA"));
        assertEquals("Monthly (every second Sun)", words("FREQ=MONTHLY;BYDAY=2SU"));
        assertEquals("Every 3 days; for 5 times", words("FREQ=DAILY;INTERVAL=3;COUNT=5"));
        assertEquals("Yearly; until Jan 1, 2030", words("FREQ=YEARLY;UNTIL=20300101"));
    }

    @Test
    public void aRuleThatIsNoRRuleIsRefused() {
        assertThrows(EventRecurrence.InvalidFormatException.class, () -> words("EVERY=SUNDAY"));
    }

    @Test
    public void durationsAreReadAndMalformedOnesRefused() throws DateException {
        Duration duration = new Duration();
        duration.parse("P1DT2H30M");
        // P1DT2H30M is 1 day plus 2 h 30 min: 1440 + 150 = 1590 minutes, times 60000 ms.
        assertEquals((24 * 60 + 150) * 60000L, duration.getMillis());
        // The second parse on the same Duration must replace the first value, not add to it; the
        // leading minus makes it negative.
        duration.parse("-PT15M");
        assertEquals(-15 * 60000L, duration.getMillis());
        // Without the leading P the text is refused.
        assertThrows(DateException.class, () -> new Duration().parse("1D"));
    }
}
