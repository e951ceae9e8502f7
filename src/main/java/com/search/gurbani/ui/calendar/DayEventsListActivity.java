/*
 * Shows the calendar event instances that cover a single day, chosen by an epoch-millisecond
 * intent extra. The overridden getUri, getSelection, getProjection, getOrderBy and getSelectionArg
 * describe an Instances query, and its cursor arrives in onQueryComplete. There the rows are
 * copied into AdapterItems, filtered by isValidEvent, and handed to a fresh DaysEventListAdapter,
 * and the header text is set. Each row shows a title, a recurrence summary and a formatted time
 * range. Tapping a row opens EventActivity to view that occurrence, and the row's edit icon opens
 * it for editing; both then finish this activity.
 */
package com.search.gurbani.ui.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.search.gurbani.calendar.Calendar;
import com.search.gurbani.calendar.CalendarPickerConstants;
import com.search.gurbani.calendar.DateException;
import com.search.gurbani.calendar.Duration;
import com.search.gurbani.calendar.EventRecurrence;
import com.search.gurbani.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class DayEventsListActivity extends AbstractEventsListActivity {
    private final Formatter mF;
    /**
     * Static, so every instance shares it; mF appends into it, which is why bindView clears it
     * before each formatting call.
     */
    private static final StringBuilder mSB = new StringBuilder(50);
    final String UTC_TIMEZONE = "UTC";
    /**
     * Formats the header date as full month name, day and four-digit year in the default locale.
     */
    final SimpleDateFormat YMD_FORMATTER= new SimpleDateFormat("MMMM d, yyyy",
            Locale.getDefault());

    /**
     * The index comments must match the column numbers read in onQueryComplete; reordering this
     * array means updating those reads.
     */
    protected static final String[] EVENTS_PROJECTION = new String[] {
        "_id",              //0
        "dtstart",          //1
        "dtend",            //2
        "duration",         //3
        "rrule",            //4
        "title",            //5
        "allDay",           //6
        "event_id",          //7
        "begin",            //8
        "end",               //9
        "startDay",         //10
        "endDay"            //11
    };

    public DayEventsListActivity() {
        mF = new Formatter(mSB, Locale.getDefault());
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // An empty adapter is installed at once so the list and the click cast below have an
        // adapter before the query finishes.
        setListAdapter(new DaysEventListAdapter<AdapterItem>(this,
                R.layout.list_item_event, new ArrayList<AdapterItem>()));

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The cast holds because onCreate and onQueryComplete only ever install a
                // DaysEventListAdapter.
                final AdapterItem item = (AdapterItem) ((DaysEventListAdapter<?>) parent.getAdapter())
                        .getItem(position);
                if (item != null) {
                    Uri uri = ContentUris.withAppendedId(Calendar.Events.CONTENT_URI, item.mEventId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setClass(DayEventsListActivity.this, EventActivity.class);
                    // The instance begin and end are passed rather than dtstart, so a recurring
                    // event opens at the tapped occurrence.
                    intent.putExtra("beginTime", item.mInstanceBeginMillis);
                    intent.putExtra("endTime", item.mInstanceEndMillis);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor c) {
        List<AdapterItem> items = new ArrayList<AdapterItem>();

        // Rewinding to -1 makes the loop start at the first row even if the cursor was moved
        // before it arrived.
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            AdapterItem item = new AdapterItem();
            item.mId = c.getLong(0);
            item.mEventId = c.getLong(7);
            item.mTitle = c.getString(5);
            item.mDtStartMillis = c.getLong(1);
            item.mRrule = c.getString(4);
            item.mIsAllDay = c.getInt(6) != 0;
            // -1 marks a null dtend column.
            item.mDtEndMillis = -1;
            if (!c.isNull(2)) {
                item.mDtEndMillis = c.getLong(2);
            }
            item.mDuration = c.getString(3);
            item.mInstanceBeginMillis = c.getLong(8);
            item.mInstanceEndMillis = c.getLong(9);
            // getInt autoboxes into the Integer fields, so on this path mStartDay and mEndDay are
            // never null.
            item.mStartDay = c.getInt(10);
            item.mEndDay = c.getInt(11);
            if(isValidEvent(item)){
                items.add(item);
            }
        }
        // Replaces the adapter wholesale instead of changing the list held by the old one.
        setListAdapter(new DaysEventListAdapter<AdapterItem>(this,
                R.layout.list_item_event, items));

        int eventCount = items.size();
        // A missing extra yields 0, the Unix epoch.
        Date date = new Date(getIntent().getLongExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_CALENDAR_EPOCH,0));
        // The count covers only the rows that passed isValidEvent, not every row the cursor
        // returned.
        String header = eventCount + " event(s) on " + YMD_FORMATTER.format(date);
        TextView headerTextView = (TextView)findViewById(R.id.list_header);
        headerTextView.setText(header);
    }

    /**
     * Keeps an item when the Julian day of the requested date lies within its startDay..endDay
     * range, inclusive. Example: with startDay 2460000 and endDay 2460002, a requested day of
     * 2460001 is kept and 2460003 is dropped. Items that lack either day are kept.
     */
    public boolean isValidEvent(AdapterItem item){
        if(item.mStartDay != null && item.mEndDay != null){
            long epochToday = getIntent().getLongExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_CALENDAR_EPOCH,0);
            Time t = new Time();
            t.set(epochToday);
            // Passing the local Time's gmtoff makes the day boundary follow the device time zone.
            int julianToday = Time.getJulianDay(epochToday, t.gmtoff);
            // 2440588 is the Julian day of the Unix epoch, i.e. no date was passed
            if((item.mStartDay <= julianToday && item.mEndDay >= julianToday) ||
                    (julianToday == 2440588)){
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    protected Uri getUri() {
        Intent intent = getIntent();
        Date date = new Date(intent.getLongExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_CALENDAR_EPOCH, 0));
        // The range starts at the exact millisecond passed in, so it begins at midnight only if
        // the caller sends midnight.
        long beginTime =  date.getTime();
        Time tomorrow = new Time();
        tomorrow.set(beginTime);

        //get next day's epoch
        tomorrow.monthDay++;
        // normalize carries an overflowing monthDay into the next month, so day 31 plus one
        // becomes the 1st of the next month at the same clock time. Subtracting 1 ms makes the
        // window end just before that moment.
        long endTime = tomorrow.normalize(true) - 1 ;

        Uri.Builder builder = Calendar.Instances.CONTENT_URI.buildUpon();
        // The Instances URI expects begin and then end as path segments, so the order of these two
        // calls matters.
        ContentUris.appendId(builder, beginTime);
        ContentUris.appendId(builder, endTime);
        return builder.build();
    }

    @Override
    protected String getSelection() {
        // No placeholders are used, which is why getSelectionArg returns null.
        return "visible=1";
    }

    @Override
    protected String[] getProjection() {
        return EVENTS_PROJECTION;
    }

    @Override
    protected String getOrderBy() {
        return constructOrderByString();
    }

    @Override
    protected String[] getSelectionArg() {
        return null;
    }

    private class DaysEventListAdapter<T extends AdapterItem> extends ArrayAdapter<T> {

        private LayoutInflater mInflater;
        private int mLayout;

        public DaysEventListAdapter(Context context, int resource, List<T> objects) {
            super(context, resource, objects);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = resource;
        }

        @Override
        public long getItemId(int position) {
            AdapterItem item = getItem(position);
            // Returns the instance row's _id, which the list passes as the id argument of
            // onItemClick.
            return item.mId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, mLayout);
        }

        private View createViewFromResource(int position, View convertView, ViewGroup parent,
                int resource) {
            View v;
            // Recycled rows are rebound in full, so bindView must reset every field it may have
            // set before, including the hidden recurrence view.
            if (convertView == null) {
                v = mInflater.inflate(resource, parent, false);
            } else {
                v = convertView;
            }

            bindView(v, getContext(), position);

            return v;
        }

        private void bindView(View view, Context context, int cursorPosition) {
            final AdapterItem item = getItem(cursorPosition);
            final View v = view;
            final TextView recurrenceView = (TextView) v.findViewById(R.id.cal_item_repatability);

            setTextCommon(view, R.id.event_title, item.mTitle);

            // All-day events are formatted in UTC, matching the FORMAT_UTC flag below, so the
            // shown date does not move with the device zone.
            String eventTimezone = Time.getCurrentTimezone();
            if (item.mIsAllDay) {
                eventTimezone = UTC_TIMEZONE;
            }

            if (!TextUtils.isEmpty(item.mRrule)) {
                EventRecurrence eventRecurrence = new EventRecurrence();
                // The start date is attached after parsing so the repeat text can be built
                // relative to the first occurrence.
                eventRecurrence.parse(item.mRrule);
                Time date = new Time(eventTimezone);
                date.set(item.mDtStartMillis);
                eventRecurrence.setStartDate(date);
                String repeatString = EventRecurrenceFormatter.getRepeatString(
                        context.getResources(),eventRecurrence);
                setVisibilityCommon(v, R.id.cal_item_repatability, View.VISIBLE);
                setTextCommon(v, R.id.cal_item_repatability, repeatString);
                recurrenceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_repeat_white, 0, 0, 0);
            } else {
                // Hiding the view and clearing its drawable undoes what an earlier recurring item
                // may have left on a recycled row.
                setVisibilityCommon(v, R.id.cal_item_repatability, View.GONE);
                recurrenceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            long endMillis = item.mInstanceEndMillis;
            int flags;
            if (item.mIsAllDay) {
                flags = DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
                // Without an end time, an all-day event is taken to last one day.
                if (endMillis <= 0) {
                    // Example: an instance beginning at B gets an end of B + 86,400,000 ms.
                    endMillis = item.mInstanceBeginMillis + DateUtils.DAY_IN_MILLIS;
                }
            } else {
                flags = DateFormat.is24HourFormat(context)? DateUtils.FORMAT_24HOUR : 0;
                flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
                if (endMillis <= 0) {
                    // If mDuration is null, the freshly constructed Duration is used as it is.
                    Duration duration = new Duration();
                    try {
                        if (item.mDuration != null) {
                            duration.parse(item.mDuration);
                        }
                    } catch (DateException e) {
                        // A duration string that fails to parse is treated like a missing one.
                        duration = new Duration();
                    }
                    // The end is derived from the instance begin plus the duration, not from the
                    // event's dtstart.
                    endMillis = item.mInstanceBeginMillis + duration.getMillis();
                }
            }
            // Formatter appends to mSB, so it must be emptied first or earlier text would precede
            // this row's range.
            mSB.setLength(0);
            setTextCommon(v, R.id.event_time_details, EventActivity.formatDateRange(context, mF,
                    item.mInstanceBeginMillis, endMillis, flags, eventTimezone));
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = ContentUris.withAppendedId(Calendar.Events.CONTENT_URI, item.mEventId);
                    Intent intent = new Intent(Intent.ACTION_EDIT, uri);
                    intent.setClass(DayEventsListActivity.this, EventActivity.class);
                    // Unlike a row tap, this builds an ACTION_EDIT intent carrying a
                    // modification-type extra.
                    intent.putExtra(Calendar.INTENT_EVENT_MODIFICATION_TYPE, 1);
                    intent.putExtra("beginTime", item.mInstanceBeginMillis);
                    intent.putExtra("endTime", item.mInstanceEndMillis);
                    startActivity(intent);
                    finish();
                }
            };
            // Each bind installs a new listener that captures the current item, so a recycled row
            // never edits a stale event.
            ImageView imageView = (ImageView) v.findViewById(R.id.edit_event);
            imageView.setOnClickListener(listener);
        }

        private void setTextCommon(View view, int id, CharSequence text) {
            TextView textView = (TextView) view.findViewById(id);
            // Rows whose layout lacks the view are skipped silently.
            if (textView == null) return;
            textView.setText(text);
        }

        private void setVisibilityCommon(View view, int id, int visibility) {
            View v = view.findViewById(id);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    /**
     * A plain copy of one cursor row, made so the adapter holds no live cursor.
     */
    private static class AdapterItem {
        long mId;

        long mEventId;
        String mTitle;
        long mDtStartMillis;
        String mRrule;
        boolean mIsAllDay;
        long mDtEndMillis;
        String mDuration;
        long mInstanceBeginMillis;
        long mInstanceEndMillis;
        /**
         * Integer rather than int so that isValidEvent can treat a missing day as keep.
         */
        Integer mStartDay;
        Integer mEndDay;
    }

}
