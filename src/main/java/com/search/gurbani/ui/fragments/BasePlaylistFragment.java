/*
 * Shows a pull-to-load list whose empty view also carries the loading, offline and failure
 * messages. Subclasses supply the adapter, the styled message text and the first fetch.
 * onActivityCreated creates the adapter and wires its refresh callback to the SwipyRefreshLayout,
 * whose bottom pull asks the adapter for the next page. Connectivity changes lock or resume the
 * adapter and swap the empty-view text. The adapter's loaders are released with the view, and the
 * adapter itself is released with the fragment.
 */
package com.search.gurbani.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.search.gurbani.adaptors.BaseInfiniteScrollListAdapter;
import com.search.gurbani.media.player.ConnectivityReceiver;
import com.search.gurbani.ui.R;
import com.search.gurbani.views.swipereferechlayout.SwipyRefreshLayout;
import com.search.gurbani.views.swipereferechlayout.SwipyRefreshLayoutDirection;

import java.io.Serializable;

public abstract class BasePlaylistFragment<V extends Serializable> extends ListFragment implements ConnectivityReceiver.OnConnectivityChangeListener {

    /**
     * Created in onActivityCreated, so it is null until then; the null checks in onDestroyView and
     * onDestroy rely on that.
     */
    protected BaseInfiniteScrollListAdapter<V> mAdapter;

    /**
     * The list's empty view, whose text is switched between loading, offline and failure messages
     * as state changes.
     */
    private TextView mEmpty;

    public BasePlaylistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so any layout params in the layout's root are not applied
        // against a container.
        View root = inflater.inflate(R.layout.playlist_videos_list, null);
        mEmpty = root.findViewById(android.R.id.empty);

        // Keeps this instance across configuration changes, so mAdapter outlives a single view;
        // this is why the adapter is only fully released in onDestroy.
        setRetainInstance(true);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = view.findViewById(android.R.id.list);
        listView.setEmptyView(mEmpty);

        final SwipyRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // When offline at creation, pulling is disabled and the empty view shows the offline
        // notice instead of a loading message.
        if (!ConnectivityReceiver.isConnected(getActivity())) {

            swipeRefreshLayout.setEnabled(false);

            String msg = "No Internet Connectivity, Check WiFi Adapter Or Enable Data!";
            int colorId = R.color.holo_red_dark;
            float sizeInDp = 22;
            int style = 3; // bold and italic

            // Converts 22dp to whole pixels, rounding up; for example, at density 2.0 that is
            // 44.0, giving 44, and at density 1.5 it is 33.
            int pixels = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, getActivity().getResources().getDisplayMetrics()));

            SpannableString stringBuilder = new SpannableString(msg);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(colorId));

            stringBuilder.setSpan(foregroundColorSpan, 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, style, pixels, null, null);
            stringBuilder.setSpan(textAppearanceSpan, 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mEmpty.setText(stringBuilder);
        } else {

            // Posted so the spinner is started after the view is attached and laid out, not during
            // creation.
            view.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });

            mEmpty.setText(getLoadingText(22, R.color.holo_green_dark, Typeface.ITALIC));
        }
    }

    @Override
    public void onDestroyView() {

        if (mAdapter != null) {
            // Only the loaders are released here; the adapter itself stays alive with the retained
            // instance until onDestroy.
            mAdapter.releaseLoaders();
        }

        // Unregistered with the view because onConnectivityChanged reads getView().
        ConnectivityReceiver.removeOnConnectivityChangedListener(this);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SwipyRefreshLayout swipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        // The adapter must exist before the listeners below are set, since both callbacks read
        // mAdapter.
        setListAdapter(mAdapter = createAdapter());

        mAdapter.setOnDataRefreshListener(new BaseInfiniteScrollListAdapter.OnDataRefreshListener() {

            @Override
            public void onRefreshDone(BaseInfiniteScrollListAdapter.ErrorCode errorCode, boolean hasMoreData) {

                // Failure text and the snackbar are shown only while the list is still empty; a
                // failed later page leaves the rows in place.
                if (mAdapter.getCount() <= 0) {

                    if (BaseInfiniteScrollListAdapter.ErrorCode.FAILURE == errorCode) {
                        CharSequence msg = getFailedListMessage(22, R.color.holo_red_dark, Typeface.BOLD);
                        mEmpty.setText(msg);
                        showSnackBar(swipeRefreshLayout, getFailedSnackBarMessage(16, R.color.holo_red_light, Typeface.ITALIC), "Reload", BaseTransientBottomBar.LENGTH_INDEFINITE);
                    }
                }

                swipeRefreshLayout.setRefreshing(false);

                // After a failure, pulling stays enabled so the user can retry; it is turned off
                // only when the load succeeded and no more data remains.
                if (!hasMoreData && BaseInfiniteScrollListAdapter.ErrorCode.FAILURE != errorCode)
                    swipeRefreshLayout.setEnabled(false);
            }

            private void showSnackBar(View layoutToSnack, CharSequence msg, CharSequence action, int duration) {
                Snackbar.make(layoutToSnack, msg, duration)
                        .setAction(action, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mEmpty.setText(getLoadingText(22, R.color.holo_green_dark, Typeface.ITALIC));
                                swipeRefreshLayout.setRefreshing(true);
                                // Retries from the current count, which is the offset of the next
                                // page.
                                mAdapter.onScrollNext(mAdapter.getCount());
                            }
                        })
                        .show();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the bottom loads more, and only while pulling is enabled.
                if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
                    if (swipeRefreshLayout.isEnabled()) {
                        mAdapter.onScrollNext(mAdapter.getCount());
                    }
                }
            }
        });
        // Registered last, after mAdapter is set, because onConnectivityChanged uses mAdapter
        // right away.
        ConnectivityReceiver.setOnConnectivityChangedListener(this);
    }

    @Override
    public synchronized void onConnectivityChanged(boolean isConnected) {

        SwipyRefreshLayout swipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);

        // The current state is read again from ConnectivityReceiver rather than taken from the
        // isConnected argument.
        if (!ConnectivityReceiver.isConnected(getActivity())) {

            String msg = "No Internet Connectivity, Check WiFi Adapter Or Enable Data!";
            int colorId = R.color.holo_red_dark;
            float sizeInDp = 22;
            int style = 3; // bold and italic

            int pixels = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, getActivity().getResources().getDisplayMetrics()));

            SpannableString stringBuilder = new SpannableString(msg);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(colorId));

            stringBuilder.setSpan(foregroundColorSpan, 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(null, style, pixels, null, null);
            stringBuilder.setSpan(textAppearanceSpan, 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Going offline locks the adapter and ends the list with NO_INTERNET_CONNECTIVITY
            // before the empty view shows the offline notice.
            mAdapter.lock();
            mAdapter.notifyEndOfList(BaseInfiniteScrollListAdapter.ErrorCode.NO_INTERNET_CONNECTIVITY);
            mEmpty.setText(stringBuilder);

            swipeRefreshLayout.setEnabled(false);
        } else {

            swipeRefreshLayout.setEnabled(true);
            mEmpty.setText(getLoadingText(22, R.color.holo_green_dark, Typeface.ITALIC));

            int size = mAdapter.getCount();
            // On reconnect, a fetch starts only if nothing has loaded yet; an existing list waits
            // for the next bottom pull.
            if (size == 0) {

                swipeRefreshLayout.setRefreshing(true);
                initialFetch();
            }
        }

        // Refreshes the list in both branches, so the empty view and footer reflect the new state.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public synchronized String getConnectivityListenerTag() {
        return null;
    }

    /**
     * Called once in each onActivityCreated, and the result becomes the list adapter.
     */
    abstract protected BaseInfiniteScrollListAdapter<V> createAdapter();

    /**
     * Subclasses build styled text from a size, a color resource id and a Typeface style constant,
     * as the three getters here are called.
     */
    abstract protected CharSequence getLoadingText(float sizeInSp, int colorId, int typeFace);

    abstract protected CharSequence getFailedListMessage(float sizeInSp, int colorId, int typeFace);

    abstract protected CharSequence getFailedSnackBarMessage(float sizeInSp, int colorId, int typeFace);

    /**
     * Called when connectivity returns while the adapter holds no rows.
     */
    abstract protected void initialFetch();
}
