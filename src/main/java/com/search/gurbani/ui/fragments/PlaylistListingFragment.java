/*
 * Lists the playlists that match a search word, loading more rows as the user scrolls. newInstance
 * stores the search word, and createAdapter builds the listing adapter from it. createAdapter also
 * registers this fragment as the adapter's play listener. Tapping a row sends its title and id to
 * onListItemSelected, while a play action from the adapter reaches onPlay and is forwarded with
 * the description too. The listener comes from the host activity in onAttach unless one was
 * already set, and initialFetch starts loading with no etag data.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.search.gurbani.adaptors.BaseInfiniteScrollListAdapter;
import com.search.gurbani.adaptors.YouTubeVideoPlaylistListingAdapter;
import com.search.gurbani.ui.R;

/**
 * Implementing the play interface lets adapter rows call onPlay, which createAdapter wires up.
 */
public class PlaylistListingFragment extends BasePlaylistFragment<YouTubeVideoPlaylistListingAdapter.PlaylistItem>
        implements YouTubeVideoPlaylistListingAdapter.OnPlaylistPlayListener {

    /**
     * There are two separate paths. onListItemSelected is for a row tap, and onPlayPlaylist is for
     * the adapter's play action, which also carries the description.
     */
    public interface OnPlaylistSelectedListener {
        void onListItemSelected(String title, String id);
        void onPlayPlaylist(String title, String id, String description);
    }

    /**
     * Assigned only in onAttach through setFragmentListener, and only when it is still null.
     */
    private OnPlaylistSelectedListener mListener;

    public static final String ARG_PLAYLIST_SEARCH_WORD_KEY = "playlist_search_word_key";

    /**
     * The search word may be null. It is stored under ARG_PLAYLIST_SEARCH_WORD_KEY for
     * createAdapter.
     */
    public static PlaylistListingFragment newInstance(String searchword) {
        PlaylistListingFragment fragment = new PlaylistListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PLAYLIST_SEARCH_WORD_KEY, searchword);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected CharSequence getLoadingText(float unspsize, int colorid, int style) {
        Context context = getActivity();
        Resources res = (context == null) ? Resources.getSystem() : context.getResources();

        // dp is converted to pixels and rounded up. For example, 16 at density 1.75 gives 28.0,
        // which becomes 28. At density 1.3 it gives 20.8, which becomes 21.
        int val = (int) Math.ceil( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                unspsize, res.getDisplayMetrics()) );

        SpannableString text = new SpannableString(
                getResources().getString(R.string.playlist_listing_loading));

        text.setSpan(new ForegroundColorSpan(getResources().getColor(colorid)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With null family and colour lists, only style and size apply here. The colour comes from
        // the span above.
        text.setSpan(new TextAppearanceSpan(null,style,val,null,null), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @Override
    protected CharSequence getFailedListMessage(float unspsize, int colorid, int style){
        Context context = getActivity();
        Resources res = (context == null) ? Resources.getSystem() : context.getResources();

        int val = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                unspsize, res.getDisplayMetrics()));

        // A fixed inline message, styled the same way as the loading text.
        SpannableString text = new SpannableString("Failed To Load Videos, May Be A Transient Network Glitch");
        text.setSpan(new ForegroundColorSpan(getResources().getColor(colorid)), 0,
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new TextAppearanceSpan(null, style, val, null, null), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    @Override
    protected CharSequence getFailedSnackBarMessage(float unspsize, int colorid, int style) {
        Context context = getActivity();
        Resources res = (context == null) ? Resources.getSystem() : context.getResources();

        int val = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                unspsize, res.getDisplayMetrics()));

        // The snackbar text differs from the list failure text in its wording.
        SpannableString text = new SpannableString("Failed To Load Channels! Retry Again!!");
        text.setSpan(new ForegroundColorSpan(getResources().getColor(colorid)), 0,
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new TextAppearanceSpan(null, style, val, null, null), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @Override
    protected BaseInfiniteScrollListAdapter<YouTubeVideoPlaylistListingAdapter.PlaylistItem> createAdapter() {
        //Get the Arguments
        Bundle args = requireArguments();
        // requireArguments above throws IllegalStateException when no arguments were set. The
        // fragment therefore needs arguments, as newInstance provides. The cast on the next line
        // is needed because mAdapter is declared as the base adapter type.
        mAdapter = new YouTubeVideoPlaylistListingAdapter(getActivity(),
                args.getString(ARG_PLAYLIST_SEARCH_WORD_KEY));
        ((YouTubeVideoPlaylistListingAdapter)mAdapter).setOnPlaylistListener(this);
        return mAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A listener set before attach is kept. Otherwise the cast requires the activity to
            // implement OnPlaylistSelectedListener, and the catch turns a failed cast into a
            // message naming the activity.
            if(mListener == null) //If Not Supplied Explicitly Then use activity
                setFragmentListener((OnPlaylistSelectedListener) activity);
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPlaylistSelectedListener or an Explicit Listener needs to be supplied");
        }
    }

    private void setFragmentListener(OnPlaylistSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only the item's title and id are passed on. The description is sent only on the play
        // path.
        YouTubeVideoPlaylistListingAdapter.PlaylistItem item = mAdapter.getItem(position);

        //Send the Playlist Object
        mListener.onListItemSelected(item.title, item.id);
    }

    @Override
    protected void initialFetch() {
        // null is passed because the listing has no etags to send, unlike the videos fragment's
        // two-element array.
        mAdapter.initiateFetch(null);
    }

    @Override
    public void onPlay(YouTubeVideoPlaylistListingAdapter.PlaylistItem item) {
        // Here the listener is null-checked, so a play action with no listener is simply ignored.
        if (mListener != null) mListener.onPlayPlaylist(item.title, item.id, item.description);
    }
}
