/*
 * Time zone list for a spinner, with two modes. The short mode lists the current zone, the device
 * default and recently used zones. The full mode lists every known zone sorted by UTC offset. All
 * instances share one static id-to-row map. It is filled once from resource arrays plus UTC, and
 * it grows when the short mode meets zone ids that are not in the resources. saveRecentTimezone
 * keeps the last three choices as a comma-separated preference, and showInitialTimezones reads
 * them back on the next load. Each TimezoneRow works out its offset and "(GMT±h:mm) name" label
 * once, when it is created.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.search.gurbani.ui.R;
import com.search.gurbani.ui.fragments.CalendarPreferenceFragment;
import com.search.gurbani.util.SharedPreferencesCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class TimezoneAdapter extends ArrayAdapter<TimezoneAdapter.TimezoneRow> {
    private Context mContext;
    /**
     * Shared by all adapters and null until loadFromResources first runs; showInitialTimezones
     * adds to it while holding the class lock.
     */
    private static LinkedHashMap<String, TimezoneRow> sTimezones;

    /** The user's current timezone setting. */
    private String mCurrentTimezone;
    /**
     * True while the full sorted list is shown; setCurrentTimezone rebuilds the list only when
     * this is false.
     */
    private boolean mShowingAll;

    public TimezoneAdapter(Context context, String currentTimezone) {
        // The spinner shows each row's toString, which is its "(GMT±h:mm) name" label.
        super(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1);
        mContext = context;
        mCurrentTimezone = currentTimezone;
        mShowingAll = false;
        showInitialTimezones();
    }

    /**
     * getPosition finds the row with equals, so this also returns -1 when the zone is known but is
     * not in the list now shown.
     */
    public int getRowById(String id) {
        TimezoneRow tz = sTimezones.get(id);
        // If the TZ isn't in the map, we return -1.
        if (tz == null) {
            return -1;
        }
        return getPosition(tz);
    }

    public void showInitialTimezones() {
        // Current, default and recently used timezones, in that order.
        Set<String> olsenTimeZoneIds = new LinkedHashSet<String>();
        // The LinkedHashSet drops repeats but keeps first-seen order, so a current zone equal to
        // the device default appears once, first.
        olsenTimeZoneIds.add(mCurrentTimezone);
        olsenTimeZoneIds.add(TimeZone.getDefault().getID());
        SharedPreferences prefs = CalendarPreferenceFragment.getSharedPreferences(mContext);
        String tzIds = prefs.getString("preferences_recent_timezones", null);
        if (tzIds != null) {
            for (String id : tzIds.split(",")) {
                olsenTimeZoneIds.add(id);
            }
        }
        clear();

        // XXX Do we really have to synchronize while calling an
        // arbitrary method like add()?
        synchronized (TimezoneAdapter.class) {
            loadFromResources(mContext.getResources());
            TimeZone gmtTz = TimeZone.getTimeZone("GMT");
            for (String id : olsenTimeZoneIds) {
                // TimeZone.getTimeZone returns GMT for ids it does not recognize, so a new id that
                // resolves to GMT is skipped entirely, not added as a wrong GMT row.
                if (!sTimezones.containsKey(id))  {
                    final TimeZone tz = TimeZone.getTimeZone(id);
                    if (tz.equals(gmtTz)) {
                        // don't add GMT henceforth
                        // in the displayable section.
                        continue;
                    }
                    String displayName = tz.getDisplayName();
                    final TimezoneRow item = new TimezoneRow(id, displayName);
                    // New ids are kept in the shared map, so later full-list views include them
                    // too.
                    sTimezones.put(id, item);
                }
                add(sTimezones.get(id));
            }
        }

        mShowingAll = false;
    }

    public void showAllTimezones() {
        // Sorts a copy by offset only; Collections.sort is stable, so zones with equal offsets
        // keep the map's insertion order.
        ArrayList<TimezoneRow> timezones = new ArrayList<TimezoneRow>(sTimezones.values());
        Collections.sort(timezones);
        clear();
        for (TimezoneRow tzRow : timezones) {
            add(tzRow);
        }
        mShowingAll = true;
    }

    public void setCurrentTimezone(String timeZone) {
        mCurrentTimezone = timeZone;
        // if showing simple timezones; update cause the content might have changed.
        if (!mShowingAll) {
            showInitialTimezones();
        }
    }

    public void saveRecentTimezone(String tz) {
        // Update the "recent" timezones string.
        SharedPreferences prefs = CalendarPreferenceFragment.getSharedPreferences(mContext);
        String tzIds = prefs.getString("preferences_recent_timezones", null);
        List<String> tzList;
        // Check length of tzIds. Cap at some arbitrary number such as 3.
        if (tzIds == null) {
            tzList = new ArrayList<String>(3);
        } else {
            String[] tzArray = tzIds.split(",");
            tzList = new ArrayList<String>(Arrays.asList(tzArray));
            // Discard the oldest items so that fewer than 3 remain.
            while (tzList.size() >= 3) {
                tzList.remove(0);
            }
        }
        // The new id is appended without removing an earlier copy, so stored "A,B,C" plus D
        // becomes "B,C,D", and "A,B" plus A becomes "A,B,A".
        tzList.add(tz);
        String newTzIds = join(tzList, ",");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("preferences_recent_timezones", newTzIds);
        SharedPreferencesCompat.apply(editor);
    }

    // This is essentially String.join available in API 26 and above.
    private String join(final List<?> values, final String separator) {
        // Adds no separator before the first value, so an empty list gives "" and [x, y] gives
        // "x,y".
        final StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (final Object value : values) {
            if (first) {
                first = false;
            } else {
                sb.append(separator);
            }
            sb.append(value.toString());
        }
        return sb.toString();
    }

    private void loadFromResources(Resources resources) {
        // Runs only once per process; later calls reuse the map already built.
        if (sTimezones == null) {
            String[] ids = resources.getStringArray(R.array.timezone_values);
            String[] labels = resources.getStringArray(R.array.timezone_labels);
            int len = ids.length;
            sTimezones = new LinkedHashMap<String, TimezoneRow>(len);
            if (ids.length != labels.length) {
                Log.e("TimezoneAdapter", "ids length (" + ids.length + ") and labels length(" +
                                          labels.length + ") should be equal but aren't.");
            }
            for (int i = 0; i < len; i++) {
                sTimezones.put(ids[i], new TimezoneRow(ids[i], labels[i]));
            }
            // Adds UTC with its own label; if the resources already list UTC, its label is
            // replaced but it keeps its original place in the map's order.
            sTimezones.put("UTC", new TimezoneRow("UTC", "Zulu Time Zone"));
        }
    }

    public static class TimezoneRow implements Comparable<TimezoneRow> {
        public final String mDisplayName; // E.g. "Pacific Daylight Time"
        private final String mGmtDisplayName; // E.g. "(GMT-8:00) Pacific Daylight Time"
        public final String mId; // E.g. "America/Los_Angeles"
        /**
         * Offset from UTC in milliseconds, including daylight time, taken when the row is created
         * and not updated after that.
         */
        public final int mOffset;

        public TimezoneRow(String id, String name) {
            mId = id;
            mDisplayName = name;
            TimeZone tz = TimeZone.getTimeZone(id);
            final long now = System.currentTimeMillis();
            // getOffset at the current instant includes any daylight shift in effect now.
            mOffset = tz.getOffset(now);
            int p = Math.abs(mOffset);
            StringBuilder name2 = new StringBuilder();
            name2.append("GMT");

            if (mOffset < 0) {
                name2.append('-');
            } else {
                name2.append('+');
            }

            // Builds the label by integer division. For -5:30, mOffset is -19800000, so p is
            // 19800000, which gives 5 hours and 330 % 60 = 30 minutes, and the label is
            // "(GMT-5:30) name". A whole-hour zone pads its minutes as ":00".
            name2.append(p / (DateUtils.HOUR_IN_MILLIS));
            name2.append(':');

            int min = p / 60000;
            min %= 60;

            if (min < 10) {
                name2.append('0');
            }
            name2.append(min);
            name2.insert(0, "(");
            name2.append(") ");
            name2.append(name);
            mGmtDisplayName = name2.toString();
        }

        @Override
        public String toString() {
            return mGmtDisplayName;
        }

        /**
         * Uses the same three fields as equals, so equal rows always hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mDisplayName == null) ? 0 : mDisplayName.hashCode());
            result = prime * result + ((mId == null) ? 0 : mId.hashCode());
            result = prime * result + mOffset;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            TimezoneRow other = (TimezoneRow) obj;
            if (mDisplayName == null) {
                if (other.mDisplayName != null) {
                    return false;
                }
            } else if (!mDisplayName.equals(other.mDisplayName)) {
                return false;
            }
            if (mId == null) {
                if (other.mId != null) {
                    return false;
                }
            } else if (!mId.equals(other.mId)) {
                return false;
            }
            if (mOffset != other.mOffset) {
                return false;
            }
            return true;
        }

        @Override
        public int compareTo(TimezoneRow another) {
            if (mOffset == another.mOffset) {
                return 0;
            }
            return mOffset < another.mOffset ? -1 : +1;
        }
    }
}
