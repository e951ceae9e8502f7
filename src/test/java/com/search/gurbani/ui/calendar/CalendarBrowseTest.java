/*
 * These tests run two calendar flows with WorkManager replaced by a locally built instance. In the
 * first, the month screen reaches April 2025 with events on the 14th, that day's list holds one
 * yearly event, and editing it shows "Yearly". In the second, the 9 am action of a day starts
 * EventActivity at 09:00; saving a titled event stores it for one hour from then. The waits in the
 * first flow poll the main looper until data that loads later has reached the views.
 */
package com.search.gurbani.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.search.gurbani.ui.R;
import com.search.gurbani.views.CalendarMonthView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

/**
 * Job 1: the calendar opens on the imported jantri, a day of the month lists its events and one
 * event opens with its recurrence in words.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarBrowseTest {

    @Before
    public void setUp() {
        // Sets up WorkManager as androidx.startup does in the packaged app, on an in-memory
        // database; queued work runs when the main looper idles.
        Context context = RuntimeEnvironment.getApplication();
        // Runnable::run as both executors means each task runs on the thread that hands it over,
        // with no thread pool of its own.
        Configuration config = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes later WorkManager lookups return this instance, and each test's setUp
        // replaces it with a new one.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait polls up to 500 times with 10 ms sleeps, about five seconds, idling the main
        // looper each pass. It then fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aDayOfTheMonthListsItsEventsAndOneOpensWithItsRecurrence() throws Exception {
        // Opening the calendar syncs the bundled jantris into the calendar database.
        MonthActivity month = Robolectric.buildActivity(MonthActivity.class).setup().get();
        CalendarMonthView monthView = month.findViewById(R.id.month_view);
        // Months here are zero-based, so the Calendar.APRIL constant is used rather than the
        // number 4.
        GregorianCalendar vaisakhi = new GregorianCalendar(2025, java.util.Calendar.APRIL, 14);
        monthView.setMonth(vaisakhi);
        Time time = new Time();
        time.set(vaisakhi.getTimeInMillis());
        // Because time.set fills gmtoff for the default zone at that instant, the Julian day is
        // the one for the local date of 14 April.
        int julianDay = Time.getJulianDay(vaisakhi.getTimeInMillis(), time.gmtoff);
        // Events come from the sync that opening the calendar starts, so the test waits until the
        // month view reports them on that day.
        waitFor(() -> monthView.hasEvents(julianDay));
        assertEquals("April 2025", ((TextView) month.findViewById(R.id.month_title)).getText().toString());

        month.onDayClicked(vaisakhi.getTime());
        Intent dayIntent = shadowOf(month).getNextStartedActivity();
        assertEquals(DayEventsListActivity.class.getName(), dayIntent.getComponent().getClassName());
        DayEventsListActivity day = Robolectric.buildActivity(DayEventsListActivity.class, dayIntent).setup().get();
        TextView header = day.findViewById(R.id.list_header);
        // The header is filled only once the day's events have loaded, so the test waits for
        // non-empty text.
        waitFor(() -> header.getText().length() > 0);
        assertEquals("1 event(s) on April 14, 2025", header.getText().toString());

        ListView list = day.findViewById(R.id.events_list);
        // The row is made straight from the adapter, so no layout pass is needed to read its
        // views.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Vaisakhi (Khalsa Sajna Diwas)", ((TextView) row.findViewById(R.id.event_title)).getText().toString());
        assertEquals("Yearly", ((TextView) row.findViewById(R.id.cal_item_repatability)).getText().toString());

        row.findViewById(R.id.edit_event).performClick();
        Intent eventIntent = shadowOf(day).getNextStartedActivity();
        // The edit button opens the event with ACTION_EDIT rather than as a new event.
        assertEquals(Intent.ACTION_EDIT, eventIntent.getAction());
        EventActivity event = Robolectric.buildActivity(EventActivity.class, eventIntent).setup().get();
        assertEquals("Vaisakhi (Khalsa Sajna Diwas)",
                ((TextView) event.findViewById(R.id.event_title_edit)).getText().toString());
        TextView repeat = event.findViewById(R.id.event_repeat);
        assertEquals(View.VISIBLE, repeat.getVisibility());
        assertEquals("Yearly", repeat.getText().toString());
        assertNotNull(((TextView) event.findViewById(R.id.event_when)).getText());
    }

    @Test
    public void aLongPressedDayAddsAnEventAtTheChosenHour() throws Exception {
        MonthActivity month = Robolectric.buildActivity(MonthActivity.class).setup().get();
        GregorianCalendar date = new GregorianCalendar(2025, java.util.Calendar.MAY, 2);
        // The 9 am menu id makes the started intent begin at 09:00 on that date, as the beginTime
        // extra shows.
        PeriodBrowsingActivity.launchEventActivity(month, R.id.menu_event_time_9_am, date.getTime());
        Intent intent = shadowOf(month).getNextStartedActivity();
        GregorianCalendar nine = new GregorianCalendar(2025, java.util.Calendar.MAY, 2, 9, 0);
        assertEquals(nine.getTimeInMillis(), intent.getLongExtra("beginTime", 0));

        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        ((TextView) event.findViewById(R.id.event_title_edit)).setText("Akhand Paath");
        event.findViewById(R.id.save_event).performClick();

        // The query window runs from 09:00 to one millisecond later, so it finds only events at
        // that moment; exactly one must be the one just saved.
        java.util.List<Event> events = EventLoader.loadEvents(event.getContentResolver(),
                nine.getTimeInMillis(), nine.getTimeInMillis() + 1);
        assertEquals(1, events.size());
        assertEquals("Akhand Paath", events.get(0).getTitleAndLocation());
        // 3600000 ms is one hour, so the saved event ends at 10:00 when no end is chosen.
        assertEquals(nine.getTimeInMillis() + 3600000L, events.get(0).endMillis);
    }
}
