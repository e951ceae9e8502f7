/*
 * Provides a spinner that opens a dialog of checkable rows for choosing several items at once, and
 * shows the chosen short names, or a default text, as its one-line label. Callers hand in a list
 * with setItems, and the spinner flips the selected flag on those same SpinnerData objects.
 * performClick builds a fresh MyAdapter for each dialog. That adapter snapshots every item and
 * records each row whose selection differs from its snapshot. When the dialog closes,
 * onClickListener lets the SpinnerListener keep or revert each changed item, then rebuilds the
 * label.
 */
package com.search.gurbani.views.multiselectspinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.search.gurbani.ui.R;
import com.search.gurbani.util.ColorUtils;
import com.search.gurbani.util.TextWatcherAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class MultiSelectSpinner<T> extends AppCompatSpinner {
    /**
     * The caller's list itself, not a copy. Every getter and the dialog iterate it, so setItems
     * must run before any of them.
     */
    private List<SpinnerData<T>> items;
    /**
     * Replaced on each performClick and null until the first one, which the null checks in
     * onClickListener allow for.
     */
    private MyAdapter<T> adapter;
    private SpinnerListener<T> listener;
    /**
     * A value of -1 means no limit. Any other value caps how many items can be selected by tapping
     * a row or by select-all.
     */
    private int limit = -1;
    private String defaultText = "None";
    private String spinnerTitle = "Select";
    private String emptyTitle = "Not Found!";
    private String searchHint = "Type to search";
    private boolean colorSeparation = false;
    private boolean selectedColorSeparation = false;
    private boolean isSearchable = true;
    /**
     * Static, so it holds the most recently shown dialog across every instance of the spinner.
     */
    public static AlertDialog ad;
    private Function<List<SpinnerData<T>>, CharSequence> spinnerTitleProviderFunction;
    /**
     * Runs after OK, select-all, cancel, or setItems with callListenerImplicitly. The listener
     * returns the changed items to keep; each other changed item has its selected flag flipped
     * back. Equality is by id. For example, if items 3 and 7 changed and the listener returns {3},
     * item 7 is reverted. With no listener, every change stays. The label is then recomputed from
     * the resulting selections.
     */
    Runnable onClickListener = () -> {
        if (null != this.listener) {
            Set<SpinnerData<T>> j =
                    this.listener.onItemsClicked(this.items, null != this.adapter ? new ArrayList<>(this.adapter.changedItems) : new ArrayList<>());
            for (SpinnerData<T> i : this.items) {
                if (j != null && j.contains(i)) continue;
                if (null != this.adapter && this.adapter.changedItems.contains(i)) {
                    i.setSelected(!i.isSelected());
                }
            }
        }
        this.setAdapter(new ArrayAdapter<CharSequence>(this.getContext(),
                R.layout.textview_for_spinner, new CharSequence[]{getSpinnerDefaultText(items)}));
        if (null != this.adapter)
            this.adapter.notifyDataSetChanged();
    };

    public MultiSelectSpinner(Context arg1) {
        super(arg1);
    }

    public MultiSelectSpinner(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.MultiSelectSpinner);

        for (int i = 0; i < a.getIndexCount(); ++i) {
            final int attr = a.getIndex(i);
            // Attributes are matched by their index in the styleable, and indices not listed are
            // ignored.
            if (attr == 1) {
                this.defaultText = a.getString(attr);
            } else if (attr == 0) {
                this.setSpinnerDropDownTitle(a.getString(attr));
            } else if (attr == 2) {
                this.isSearchable = a.getBoolean(attr, true);
            }
        }
        a.recycle();
    }

    public MultiSelectSpinner(Context arg1, AttributeSet arg2, int arg3) {
        super(arg1, arg2, arg3);
    }

    public void setColorSeparation(boolean bool) {
        this.colorSeparation = bool;
    }

    public void setSelectedColorSeparation(boolean bool) {
        this.selectedColorSeparation = bool;
    }

    public void setSpinnerDropDownTitle(String title) {
        this.spinnerTitle = title;
    }

    /**
     * Only the limit is stored; the listener argument is not kept.
     */
    public void setLimit(final int limit, final LimitExceedListener<T> listener) {
        this.limit = limit;
    }

    public void setSearchable(boolean isSearchable) {
        this.isSearchable = isSearchable;
    }

    /**
     * Returns references to the items in the list, in list order.
     */
    public List<SpinnerData<T>> getSelectedItems() {
        List<SpinnerData<T>> selectedItems = new ArrayList<>();
        for (SpinnerData<T> item : items) {
            if (item.isSelected())
                selectedItems.add(item);
        }
        return selectedItems;
    }

    public List<Long> getSelectedIds() {
        List<Long> selectedIds = new ArrayList<Long>();
        for (SpinnerData<T> item : items) {
            if (item.isSelected()) {
                selectedIds.add(item.getId());
            }
        }
        return selectedIds;
    }

    public void setSpinnerTitleProvider(Function<List<SpinnerData<T>>, CharSequence> spinnerTitleProviderFunction) {
        this.spinnerTitleProviderFunction = spinnerTitleProviderFunction;
    }

    /**
     * A title provider, if set, fully replaces the default joining. Otherwise the short names of
     * selected items are joined with ", ": selecting "A" and "C" out of A, B, C gives "A, C". With
     * nothing selected, it returns defaultText.
     */
    private CharSequence getSpinnerDefaultText(List<SpinnerData<T>> items) {
        if (this.spinnerTitleProviderFunction != null) {
            return this.spinnerTitleProviderFunction.apply(items);
        } else {
            StringBuilder spinnerBuffer = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    if (spinnerBuffer.length() > 0)
                        spinnerBuffer.append(", ");
                    spinnerBuffer.append(items.get(i).getShortName());
                }
            }
            final String spinnerText = spinnerBuffer.toString();
            return TextUtils.isEmpty(spinnerText) ? defaultText : spinnerText;
        }
    }

    @Override
    public boolean performClick() {
        // The base call runs first, and this method then shows its own dialog instead of the
        // normal dropdown and always reports the click as handled.
        super.performClick();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(spinnerTitle);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_dialog_listview_search, null);
        alertDialog.setView(view);
        ListView lv = view.findViewById(R.id.alertSearchListView);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setFastScrollEnabled(false);
        // A new adapter means a new snapshot and an empty changedItems set for each opening, so
        // state from an earlier dialog does not carry over.
        lv.setAdapter(adapter = new MyAdapter(getContext(), this.items, null));
        TextView emptyView = view.findViewById(R.id.empty);
        emptyView.setText(emptyTitle);
        lv.setEmptyView(emptyView);
        EditText et = view.findViewById(R.id.alertSearchEditText);
        et.setHint(searchHint);
        et.setVisibility(isSearchable ? VISIBLE : GONE);

        et.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Each keystroke re-filters the whole list. The filter swaps the adapter's visible
                // list but leaves the underlying items untouched.
                MultiSelectSpinner.this.adapter.getFilter().filter(arg0.toString());
            }
        });

        alertDialog.setNeutralButton(android.R.string.selectAll, (dialog, which) -> {
            final List<SpinnerData<T>> getListCopy = new ArrayList<>();
            // This reads the adapter's current list, so when a search is active only the rows that
            // are shown take part.
            final List<SpinnerData<T>> getList = adapter.arrayList;
            for (SpinnerData<T> item : getList) {
                if (!item.isSelected()) {
                    getListCopy.add(item); // get all the unselected items
                }
            }

            // For example, 8 visible rows with 3 already selected leave 5 unselected. With limit
            // 5, only the first 2 of those become selected. If the count already meets or passes
            // the limit, the bound is zero or negative and nothing is selected.
            final int selectedItemsCount = adapter.arrayList.size() - getListCopy.size();

            if (-1 != limit) {
                // only select as many items as the limit still allows
                for (int i = 0; i < getListCopy.size() && i < (limit - selectedItemsCount); i++) {
                    getListCopy.get(i).setSelected(true);
                    // Each item selected here is recorded as changed, so the listener sees it even
                    // without an entry in the snapshot check used for row taps.
                    adapter.changedItems.add(getListCopy.get(i));
                }
            } else {
                for (int i = 0; i < getListCopy.size(); i++) {
                    getListCopy.get(i).setSelected(true);
                    adapter.changedItems.add(getListCopy.get(i));
                }
            }
            onClickListener.run();
        });

        alertDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> onClickListener.run());

        // Cancel first clears the changed set, so the listener receives nothing to keep or revert.
        // It then copies snapshot values back onto the items in the adapter's current list.
        alertDialog.setOnCancelListener(dialog -> {
            adapter.changedItems.clear();
            adapter.restoreItems();
            onClickListener.run();
        });
        alertDialog.setCancelable(true);
        ad = alertDialog.show();
        final Window window = ad.getWindow();
        if (null != window)
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return true;
    }

    public void setSpinnerListener(SpinnerListener<T> listener) {
        this.listener = listener;
    }

    public void setItems(List<SpinnerData<T>> items) {
        this.setItems(items, false);
    }

    /**
     * The label is built from the selection flags already present on the given items.
     */
    public void setItems(List<SpinnerData<T>> items, boolean callListenerImplicitly) {
        this.items = items;
        this.setAdapter(new ArrayAdapter<CharSequence>(
                this.getContext(),
                R.layout.textview_for_spinner,
                new CharSequence[]{this.getSpinnerDefaultText(items)}));
        if (callListenerImplicitly) {
            // Here the adapter may still be null or belong to an earlier dialog, and the listener
            // gets its changed items either way.
            onClickListener.run();
        }

    }

    public void setEmptyTitle(String emptyTitle) {
        this.emptyTitle = emptyTitle;
    }

    public void setSearchHint(String searchHint) {
        this.searchHint = searchHint;
    }

    public interface LimitExceedListener<I> {
    }

    /**
     * Shared by the dialog and its search field. arrayList is what is shown, allItems is the full
     * list, and mOriginalValues holds the state the dialog opened with.
     */
    public class MyAdapter<K> extends BaseAdapter implements Filterable {
        List<SpinnerData<K>> arrayList;
        private final List<SpinnerData<K>> allItems;
        Set<SpinnerData<K>> changedItems;
        Map<Long, SpinnerData<K>> mOriginalValues;
        private LayoutInflater inflater;

        MyAdapter(final Context context, final List<SpinnerData<K>> objects,
                  final LimitExceedListener<K> listener) {
            // Both fields start as the same list. Only arrayList is swapped by filtering.
            this.arrayList = objects;
            this.allItems = objects;
            // Keyed by id, so a later item with a duplicate id replaces the earlier snapshot.
            this.mOriginalValues = new LinkedHashMap<>();
            for (SpinnerData<K> o : objects) {
                mOriginalValues.put(o.getId(), o.copyTo());
            }
            this.changedItems = new LinkedHashSet<>();
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Items with no snapshot under their id are left as they are.
         */
        public void restoreItems() {
            for (SpinnerData<K> item : arrayList) {
                SpinnerData<K> origItem = mOriginalValues.get(item.getId());
                if (origItem != null) {
                    item.copyFrom(origItem);
                }
            }
        }

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            return this.arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the item.
            return position;
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Get a View that displays the data at the specified position in the data set.
         *
         * @param position    The position of the item within the adapter's data set of the item whose
         *                    view
         *                    we want.
         * @param convertView The old view to reuse, if possible.
         * @param parent      The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            MyAdapter<K>.ViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_listview_multiple, parent, false);
                viewHolder.textView = convertView.findViewById(R.id.alertTextView);
                viewHolder.checkBox = convertView.findViewById(R.id.alertCheckbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // c is the row's base color. It starts as light gray and alternates between even and
            // odd colors when colorSeparation is on. The selection branch below also uses it.
            int c = R.color.light_gray;
            if (MultiSelectSpinner.this.colorSeparation) {
                if (position % 2 == 0) {
                    c = R.color.list_even;
                } else {
                    c = R.color.list_odd;
                }
                convertView.setBackgroundColor(ContextCompat.getColor(MultiSelectSpinner.this.getContext(), c));
            }

            final SpinnerData<K> data = this.arrayList.get(position);
            // Hidden items keep their space in the list because they are INVISIBLE, not GONE.
            convertView.setVisibility(data.isVisible() ? VISIBLE : View.INVISIBLE);
            // The full name is shown when present; otherwise the short name is used.
            viewHolder.textView.setText(TextUtils.isEmpty(data.getName()) ? data.getShortName() : data.getName());
            viewHolder.textView.setTypeface(null, Typeface.NORMAL);
            viewHolder.checkBox.setChecked(data.isSelected());
            convertView.setOnClickListener(view -> {
                // limit enforcer logic.
                if (-1 != MultiSelectSpinner.this.limit) {
                    // The count covers only the currently shown list. With limit 2 and two rows
                    // selected, tapping an unselected row does nothing, while tapping a selected
                    // row still deselects it.
                    int itemAlreadySelectedCount = 0;
                    for (SpinnerData<K> item : arrayList) {
                        if (item.isSelected()) {
                            itemAlreadySelectedCount += 1;
                        }
                    }
                    if (!data.isSelected()
                            && itemAlreadySelectedCount >= MultiSelectSpinner.this.limit) {
                        return; // dont go further if we have already reached the limit
                    }
                }

                // we can now check or uncheck this item.
                final MyAdapter<K>.ViewHolder myVH =
                        (MyAdapter<K>.ViewHolder) view.getTag();
                myVH.checkBox.setChecked(!myVH.checkBox.isChecked());
                data.setSelected(!data.isSelected());

                // add it to the list of objects that has changed
                final SpinnerData<K> origItem = mOriginalValues.get(data.getId());
                if (origItem != null && origItem.isSelected() != data.isSelected()) {
                    changedItems.add(data);
                } else {
                    changedItems.remove(data);
                }

                // re-render the rows affected.
                MyAdapter.this.notifyDataSetChanged();

            });
            if (data.isSelected()) {
                viewHolder.textView.setTypeface(null, Typeface.BOLD);
                if (MultiSelectSpinner.this.selectedColorSeparation) {
                    viewHolder.textView.setTextColor(
                            ColorUtils.getContrastColor(ContextCompat.getColor(MultiSelectSpinner.this.getContext(), R.color.list_selected)));
                    // Selected rows take the selected color only when selectedColorSeparation is
                    // on. Otherwise they keep c and are marked by bold text alone. The text color
                    // is a contrast color computed from whichever background is used.
                    convertView.setBackgroundColor(ContextCompat.getColor(MultiSelectSpinner.this.getContext(), R.color.list_selected));
                } else {
                    viewHolder.textView.setTextColor(
                            ColorUtils.getContrastColor(ContextCompat.getColor(MultiSelectSpinner.this.getContext(), c)));
                    convertView.setBackgroundColor(ContextCompat.getColor(MultiSelectSpinner.this.getContext(), c));
                }
            } else {
                viewHolder.textView.setTypeface(null, Typeface.NORMAL);
                viewHolder.textView.setTextColor(
                        ColorUtils.getContrastColor(ContextCompat.getColor(MultiSelectSpinner.this.getContext(), c)));
                convertView.setBackgroundColor(ContextCompat.getColor(MultiSelectSpinner.this.getContext(), c));
            }

            viewHolder.checkBox.setTag(viewHolder);
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Matching is a case-insensitive substring test on shortName, which must be non-null.
            // A null or empty query restores the full item list.
            return new Filter() {

                @Override
                protected void publishResults(final CharSequence constraint,
                                              final Filter.FilterResults results) {
                    // This replaces the shown list, but allItems and the snapshot are left as they
                    // are.
                    arrayList = (List<SpinnerData<K>>) results.values;
                    MyAdapter.this.notifyDataSetChanged();
                }

                @Override
                protected Filter.FilterResults performFiltering(
                        final CharSequence constraint) {
                    final FilterResults results = new Filter.FilterResults();
                    final List<SpinnerData<K>> filteredArrayList = new ArrayList<>();
                    // Results come from the live items list, not from the snapshot values.
                    if (null == constraint || constraint.length() == 0) {
                        results.count = allItems.size();
                        // This is a new list, so later filtering never changes allItems.
                        results.values = new ArrayList<>(allItems);
                    } else {
                        // Both the query and each short name are lowercased with the default
                        // locale. For example, the query "JA" matches the short name "Japji".
                        CharSequence lwrConstraint = constraint.toString().toLowerCase();
                        for (SpinnerData<K> item : allItems) {
                            if (item.getShortName().toLowerCase().contains(lwrConstraint.toString())) {
                                filteredArrayList.add(item);
                            }
                        }
                        results.count = filteredArrayList.size();
                        results.values = filteredArrayList;
                    }
                    return results;
                }
            };
        }

        /**
         * Cached on each recycled row through its tag, which lets the click handler reach the
         * checkbox of the tapped row.
         */
        private class ViewHolder {
            private TextView textView;
            private CheckBox checkBox;
        }
    }
}
