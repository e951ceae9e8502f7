/*
 * Supplies the wheel's item views for text content. getItem and getEmptyItem reuse the view passed
 * in, or make one through getView, then find its TextView through getTextView and fill it with the
 * subclass's getItemText or with an empty string. Which view is made, and where its text sits,
 * depend on itemResourceId and itemTextResourceId. With the defaults, each item is a bare TextView
 * styled by configureTextView. Registered data set observers are kept in a list that register and
 * unregister add to and remove from.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel adapters whose items are text: each item is shown in a TextView, either a
 * plain one made here or the one (by id) in an item layout set through setItemResource.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /** Item resource meaning "a plain TextView made in code". */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /** Text resource meaning "the item view is the TextView itself". */
    protected static final int NO_RESOURCE = 0;
    /**
     * Opaque near-black ARGB colour; the size is in scaled pixels, the unit
     * TextView.setTextSize(float) uses.
     */
    public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
    public static final int DEFAULT_TEXT_SIZE = 24;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * An ArrayList, so one observer registered twice is stored twice, and each unregister removes
     * one copy.
     */
    private final List<DataSetObserver> datasetObservers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        this.itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
        this.itemTextResourceId = NO_RESOURCE;
        // The inflater is fetched once here, so the context must be non-null at construction.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** Text of the item at index, or null when there is none. */
    protected abstract CharSequence getItemText(int index);

    /**
     * Only affects views made after the call, since a convertView passed in keeps the layout it
     * was built from. Any layout other than TEXT_VIEW_ITEM_RESOURCE also turns off
     * configureTextView, so styling comes from the layout.
     */
    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    /**
     * With NO_RESOURCE the item view itself must be a TextView, or no text is set.
     */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index equal to getItemsCount(), e.g. 5 of 5 items, yields null rather than a view.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // Null text is shown as empty so that a reused view does not keep the previous item's
            // text.
            textView.setText(text == null ? "" : text);
            if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                // Runs on every call, reused view or not, so plain items always get the default
                // colour, size and typeface.
                configureTextView(textView);
            }
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        // Unlike getItem, no styling is applied here.
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            textView.setText("");
        }
        return convertView;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(DEFAULT_TEXT_SIZE);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    private TextView getTextView(View view, int textResource) {
        // Three cases: NO_RESOURCE on a TextView returns the view; a non-zero id is looked up
        // inside the view and may be null; NO_RESOURCE on any other view returns null, so callers
        // skip the text.
        if (textResource == NO_RESOURCE && view instanceof TextView) {
            return (TextView) view;
        } else if (textResource != NO_RESOURCE) {
            return view.findViewById(textResource);
        }
        return null;
    }

    private View getView(int resource, ViewGroup parent) {
        if (resource == TEXT_VIEW_ITEM_RESOURCE) {
            return new TextView(context);
        }
        // Passing parent with attachToRoot false gives the layout its parent's layout params
        // without adding it, leaving placement to the caller.
        return inflater.inflate(resource, parent, false);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        datasetObservers.remove(observer);
    }
}
