/*
 * A list adapter for sehaj paath entries, showing each entry's title and a second line that gives
 * its progress, its completion time, or that it has not started. The constructor splits the given
 * list once into completed and in-progress lists, and showCompleted, showInProgress and
 * clearFilter switch which list the rows are drawn from. Row taps go to the visit listener, except
 * that a completed paath with a last entry shows its completion date in a toast. A tap on the
 * trends icon goes to the listener only if the paath has started.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.search.gurbani.database.room.SehajPaathWithLastEntry;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.databinding.SehajPaathItemListLayoutBinding;
import com.search.gurbani.ui.fragments.SehajPaathListFragment;
import com.search.gurbani.views.Toast;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class SehajPaathAdaptor extends BaseAdapter {
    /**
     * Both patterns use the device's default locale for day and month names; the second adds a
     * 12-hour time before the date.
     */
    private final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("EEE, dd-MMM-yyyy", Locale.getDefault());
    private final DateTimeFormatter dateFormatWithTime = DateTimeFormatter.ofPattern("hh:mm a, EEE, dd-MMM-yyyy", Locale.getDefault());

    private static class ItemViewHolder {
        LinearLayout textViewsContainer;
        TextView mainTextView;
        TextView secondaryTextView;
        AppCompatImageView trendsView;
    }

    private final Context context;
    private final SehajPaathListFragment.OnSehajPaathVisitedListener sehajPaathVisitedListener;
    private final LayoutInflater inflater;
    /**
     * All three lists are fixed at construction; Collectors.toList builds new lists, so later
     * changes to the given list reach the unfiltered view but not the completed or in-progress
     * views.
     */
    private final List<SehajPaathWithLastEntry> allSehajPaathWithLastEntries;
    private final List<SehajPaathWithLastEntry> completedSehajPaathWithLastEntries;
    private final List<SehajPaathWithLastEntry> inProgressSehajPaathWithLastEntries;
    /**
     * The list that is shown now; it always refers to one of the three lists above.
     */
    private List<SehajPaathWithLastEntry> sehajPaathWithLastEntries;

    public SehajPaathAdaptor(Context context, SehajPaathListFragment.OnSehajPaathVisitedListener onSehajPaathVisitedListener, List<SehajPaathWithLastEntry> sehajPaathWithLastEntries) {
        this.context = context;
        this.allSehajPaathWithLastEntries = sehajPaathWithLastEntries;
        this.sehajPaathWithLastEntries = sehajPaathWithLastEntries;
        this.inflater = LayoutInflater.from(context);
        this.sehajPaathVisitedListener = onSehajPaathVisitedListener;
        completedSehajPaathWithLastEntries = allSehajPaathWithLastEntries.stream().filter(sp -> sp.sehajPaath.isCompleted).collect(Collectors.toList());
        inProgressSehajPaathWithLastEntries = allSehajPaathWithLastEntries.stream().filter(sp -> !sp.sehajPaath.isCompleted).collect(Collectors.toList());
    }

    @Override
    public int getCount() {
        return sehajPaathWithLastEntries.size();
    }

    @Override
    public SehajPaathWithLastEntry getItem(int position) {
        return sehajPaathWithLastEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        LinearLayout textViewsContainer;
        TextView mainTextView;
        TextView secondaryTextView;
        ItemViewHolder itemViewHolder;
        AppCompatImageView trendsView;

        if (convertView == null) {
            SehajPaathItemListLayoutBinding sehajPaathItemListLayoutBinding = SehajPaathItemListLayoutBinding.inflate(inflater);
            itemView = sehajPaathItemListLayoutBinding.getRoot();
            itemViewHolder = new ItemViewHolder();
            textViewsContainer = itemViewHolder.textViewsContainer = sehajPaathItemListLayoutBinding.sehajPaathTextViewsContainer;
            mainTextView = itemViewHolder.mainTextView = sehajPaathItemListLayoutBinding.sehajPaathLineItemMainView;
            secondaryTextView = itemViewHolder.secondaryTextView = sehajPaathItemListLayoutBinding.sehajPaathLineItemSecondaryView;
            trendsView = itemViewHolder.trendsView = sehajPaathItemListLayoutBinding.trendsView;
            itemView.setTag(itemViewHolder);
        } else {
            itemView = convertView;
            itemViewHolder = (ItemViewHolder) itemView.getTag();
            textViewsContainer = itemViewHolder.textViewsContainer;
            mainTextView = itemViewHolder.mainTextView;
            secondaryTextView = itemViewHolder.secondaryTextView;
            trendsView = itemViewHolder.trendsView;
        }

        SehajPaathWithLastEntry item = getItem(position);
        mainTextView.setText(item.sehajPaath.title);

        String secondaryText;
        // A missing end line or last entry both count as not started, whatever the completed flag
        // says.
        if (item.endLine == null || item.lastEntry == null) {
            secondaryText = "At Ang: N/A, Last Recited On: <Not Started>";
        } else {
            // Completed items show the date and time of the last entry; the others show the page
            // number of the end line and the date of the last entry.
            secondaryText = item.sehajPaath.isCompleted
                    ? "Completed At: " + dateFormatWithTime.format(item.lastEntry.endTime)
                    : "At Ang: " + item.endLine.pageNumber + ", Last Recited On: " + item.lastEntry.endTime.format(dateFormat);
        }
        secondaryTextView.setText(secondaryText);
        // Listeners are set again on every bind, so a reused row always acts on the item it shows
        // now; with no listener, rows are not clickable.
        if (sehajPaathVisitedListener != null) {
            textViewsContainer.setOnClickListener(v -> {
                // A completed paath shows its completion time, or the last entry's end time if
                // that is null, in a toast. A completed paath with no last entry still goes on to
                // onClick.
                if (item.sehajPaath.isCompleted && item.lastEntry != null) {
                    ZonedDateTime completionTime = item.sehajPaath.completionTime;
                    if (completionTime == null) {
                        completionTime = item.lastEntry.endTime;
                    }
                    Toast.show(context, R.drawable.ic_menu_completed, Color.DKGRAY, "The Sehaj Paath was completed on " + completionTime.format(dateFormat), 1);
                    return;
                }
                sehajPaathVisitedListener.onClick(item);
            });
            trendsView.setOnClickListener(im -> {
                // A trend needs a recorded entry, so an item that has not started only shows a
                // toast.
                if (item.endLine == null || item.lastEntry == null) {
                    Toast.show(context, R.drawable.ic_app_icon, Color.DKGRAY, "The Sehaj Paath not yet started.", 1);
                    return;
                }
                sehajPaathVisitedListener.onShowTrend(item);
            });
        }
        return itemView;
    }

    /**
     * Switches which list is shown and redraws; no filtering is done here.
     */
    public void showCompleted() {
        sehajPaathWithLastEntries = completedSehajPaathWithLastEntries;
        notifyDataSetChanged();
    }

    public void showInProgress() {
        sehajPaathWithLastEntries = inProgressSehajPaathWithLastEntries;
        notifyDataSetChanged();
    }

    public void clearFilter() {
        sehajPaathWithLastEntries = allSehajPaathWithLastEntries;
        notifyDataSetChanged();
    }
}
