/*
 * Backs a wheel with a fixed array, turning each element into display text and finding positions
 * by equality.
 */
package com.search.gurbani.adaptors;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
	/**
	 * Elements implementing this supply their own wheel text, which takes priority over the
	 * CharSequence and toString() paths.
	 */
	public interface Displayable {
		String getTitleToDisplay();
	}
	    
    // items
    protected T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        
        this.items = items;
    }
    
    /**
     * get items count 
     * @return the count of wheel items
     */
    @Override
	public int getItemsCount() {
    	return items.length;
    }
    
    @Override
    public int getPosition(Object o) {
    	// Linear scan using equals on each element; it returns -1 when the object is absent and
    	// the first index when there are duplicates.
    	for (int i = 0; i < this.getItemsCount(); i++) {
    		if (items[i].equals(o)) {
    			return i;
    		}
    	}
    	return -1;
    }

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes yield null rather than throwing.
		if (index >= 0 && index < items.length) {
			T itemObj = items[index];
			if (itemObj instanceof Displayable) {
                return ((Displayable)itemObj).getTitleToDisplay();
            }
			else if (itemObj instanceof CharSequence) {
                return (CharSequence) items[index];
            }
            return items[index].toString();
		}
		return null;
	}

	public T getItem(int index) {
		if (index >= 0 && index < items.length) {
            return items[index];
        }
        return null;
	}
}
