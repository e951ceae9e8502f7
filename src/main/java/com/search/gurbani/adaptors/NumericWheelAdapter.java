package com.search.gurbani.adaptors;

import android.content.Context;

/**
 * Numeric wheel adapter.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<CharSequence> {
	
    /** The min value */
    private int minValue;
    
    /** The max value */
    private int maxValue;

    private String format;

    /**
     * Constructor for the range 0 to 9
     * @param context the current context
     */
    public NumericWheelAdapter(Context context) {
    	this(context, 0, 9);
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
    	this(context, minValue, maxValue, null);
    }

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
    	// Holds maxValue - minValue + 1 items, e.g. 5..10 gives 6 entries; maxValue below minValue
    	// - 1 makes a negative array size.
    	super(context, new CharSequence[maxValue - minValue + 1]);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        // Loop bound comes from getItemsCount, which needs both fields, so they are assigned
        // before this loop runs.
        for (int curItemIndex = 0; curItemIndex < getItemsCount(); curItemIndex++) {
        	items[curItemIndex] = formatNumbers(minValue + curItemIndex);
        }
    }

	private String formatNumbers(int value) {
		// The format is applied to the int value, e.g. "%02d" turns 5 into "05".
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
	
    @Override       
    public  int getItemsCount() {
        return maxValue - minValue + 1;
    }

	@Override
	public int getPosition(Object item) {
		if (format != null) {
			return super.getPosition(item);
		} else {
			// Without a format, the position is computed from the number itself, e.g. "7" with min
			// 5 gives 2; non-numeric text throws NumberFormatException.
			return Integer.parseInt(item.toString()) - minValue;
		}
	}
    
}
