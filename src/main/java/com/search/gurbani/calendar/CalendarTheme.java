package com.search.gurbani.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.search.gurbani.ui.R;

/**
 * Colours and font sizes of the month and week calendar views. Day tiles take their colour from
 * {@link #mDayTileColorStates} by view state: selected, today (pressed), current month (focused),
 * and the alternating other months (enabled or not).
 */
public class CalendarTheme {
    public final int mColorToday;
    public final int mColorBackgroundLongpress;
    public final int mColorDateNumber;
    public final int mColorDateNumberPassive;
    public final int mColorSunday;
    public final int mColorSaturday;
    public final int mColorWeekday;
    public final int mColorMonth;
    public final int mColorWatermarkTextDark;
    public final int mColorWatermarkTextLight;
    public final int mColorEventCountBackground;
    public final int mColorEventCountNumber;
    public final int mColorCornerboxBackgroundColor;
    public final ColorStateList mDayTileColorStates;

    /**
     * Sizes in pixels, converted from dp at construction. The setters also take pixels.
     */
    private float mDayNumberFontSize;
    private float mWeekDayFontSize;

    /**
     * @param dayNumberFontSize day number size in dp
     * @param weekDayFontSize   weekday name size in dp
     * @param monthFontSize     month name size in dp (the views size the month text themselves)
     */
    public CalendarTheme(Context context, Resources resources, float dayNumberFontSize,
                         float weekDayFontSize, float monthFontSize) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Only these two sizes are kept. monthFontSize is not used here.
        mDayNumberFontSize = getNormalizedDIPFontSize(metrics, dayNumberFontSize);
        mWeekDayFontSize = getNormalizedDIPFontSize(metrics, weekDayFontSize);

        // Colours are read once, so a configuration change needs a new CalendarTheme.
        mColorToday = resources.getColor(R.color.calendar_today);
        mColorBackgroundLongpress = resources.getColor(R.color.calendar_background_longpress);
        mColorDateNumber = resources.getColor(R.color.calendar_date_number);
        mColorDateNumberPassive = resources.getColor(R.color.calendar_date_number_passive);
        mColorSunday = resources.getColor(R.color.calendar_sunday);
        mColorSaturday = resources.getColor(R.color.calendar_saturday);
        mColorWeekday = resources.getColor(R.color.calendar_weekday);
        mColorMonth = resources.getColor(R.color.calendar_month);
        mColorWatermarkTextDark = resources.getColor(R.color.calendar_watermark_dark);
        mColorWatermarkTextLight = resources.getColor(R.color.calendar_watermark_light);
        mColorEventCountBackground = resources.getColor(R.color.calendar_event_count_background);
        mColorEventCountNumber = resources.getColor(R.color.calendar_event_count_number);
        mColorCornerboxBackgroundColor = resources.getColor(R.color.calendar_cornerbox_background);

        // selected is for a selected current-month (focused) tile. selectedPassive is for a
        // selected tile in any other month.
        int selected = resources.getColor(R.color.calendar_day_selected);
        int selectedPassive = resources.getColor(R.color.calendar_day_selected_passive);
        int currentMonth = resources.getColor(R.color.calendar_day_current_month);
        int oddMonth = resources.getColor(R.color.calendar_day_odd_month);
        int evenMonth = resources.getColor(R.color.calendar_day_even_month);
        // ColorStateList takes the first set below that the tile's state contains, so order
        // matters. With {enabled} above {enabled, focused}, current-month tiles would get
        // oddMonth. The empty set matches every state and must stay last.
        int enabled = android.R.attr.state_enabled;
        int focused = android.R.attr.state_focused;
        int pressed = android.R.attr.state_pressed;
        int sel = android.R.attr.state_selected;
        // The same state sets as View.ENABLED_FOCUSED_SELECTED_STATE_SET and the others that the
        // views pass, most specific first.
        mDayTileColorStates = new ColorStateList(new int[][]{
                {enabled, focused, sel},
                {pressed, enabled, focused},
                {enabled, focused},
                {enabled, sel},
                {enabled},
                {sel},
                {},
        }, new int[]{selected, mColorToday, currentMonth, selectedPassive, oddMonth,
                selectedPassive, evenMonth});
    }

    /** Converts a size in dp to pixels for these display metrics. */
    public static float getNormalizedDIPFontSize(DisplayMetrics metrics, float dipSize) {
        // Example: 14 dp at density 2.0 gives 28 px. The result is a float and is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipSize, metrics);
    }

    public float getNormalizedDIPCalendarDayNumberFontSize() {
        return mDayNumberFontSize;
    }

    /**
     * Takes pixels, not dp. Convert with getNormalizedDIPFontSize first.
     */
    public void setNormalizedDIPCalendarDayNumberFontSize(float size) {
        mDayNumberFontSize = size;
    }

    public float getNormalizedDIPCalendarWeekDayFontSize() {
        return mWeekDayFontSize;
    }

    /**
     * Pixels, as with the day number size.
     */
    public void setNormalizedDIPCalendarWeekDayFontSize(float size) {
        mWeekDayFontSize = size;
    }
}
