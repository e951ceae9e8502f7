package com.search.gurbani.calendar;

/**
 * Extras passed between the calendar screens when a date is picked.
 */
public final class CalendarPickerConstants {
    private CalendarPickerConstants() {
    }

    public static final class CalendarDatePicker {
        public static final class IntentExtras {
            /**
             * Keys carry the package prefix to keep them apart from other apps' extras.
             */
            public static final String INTENT_EXTRA_CALENDAR_EPOCH = "com.search.gurbani.calendar.extra.EPOCH";
            public static final String INTENT_EXTRA_DATETIME = "com.search.gurbani.calendar.extra.DATETIME";
        }
    }
}
