/*
 * Shows the videos of one playlist as a list that loads more as it scrolls. newInstance stores the
 * playlist title, id and two etags in the fragment arguments. createAdapter later reads all four
 * to build the adapter, and initialFetch passes the two etags to start loading. The loading and
 * failure texts are built as spannable strings in a given colour, style and dp size. A tapped
 * row's video goes to the selection listener, which onAttach takes from the host activity unless
 * one is already set.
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
import com.search.gurbani.adaptors.YouTubeVideoPlayListAdapter;
import com.search.gurbani.ui.R;

/**
 * The type argument ties mAdapter.getItem to YouTubeVideo, so row clicks need no cast.
 */
public class PlayListVideosListFragment extends BasePlaylistFragment<YouTubeVideoPlayListAdapter.YouTubeVideo> {

    /**
     * Assigned only through setFragmentListener. onAttach fills it from the host activity when it
     * is still null, and onListItemClick calls it without a null check.
     */
    private OnVideoSelectedListener mListener;

    /**
     * Argument keys written by newInstance. createAdapter reads all four, and initialFetch reads
     * the two etag keys.
     */
    public static final String ARG_PLAYLIST_TITLE_KEY = "playlisttitle_key";
    public static final String ARG_PLAYLIST_ID_KEY = "playlistid_key";
    public static final String ARG_PLAYLIST_ETAG_KEY = "playlist_etag_key";
    public static final String ARG_VIDEOS_ETAG_KEY = "videos_etag_key";

    /**
     * Any of the four values may be null. Bundle stores null, and the readers get null back.
     */
    public static PlayListVideosListFragment newInstance(String playlistTitle,
                        String playlistId, String playlistEtag, String videoEtag) {
        PlayListVideosListFragment fragment = new PlayListVideosListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PLAYLIST_TITLE_KEY, playlistTitle);
        args.putString(ARG_PLAYLIST_ID_KEY, playlistId);
        args.putString(ARG_PLAYLIST_ETAG_KEY, playlistEtag);
        args.putString(ARG_VIDEOS_ETAG_KEY,videoEtag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity implements this unless a listener was set before attach. It receives the
     * adapter item for the tapped position.
     */
    public interface OnVideoSelectedListener {
        void onListItemSelected(YouTubeVideoPlayListAdapter.YouTubeVideo video);
    }


    // Override and Implement Boiler plate methods
    @Override
    protected CharSequence getLoadingText(float unspsize, int colorid,int style)  {
        //Get the Android context
        Context context = getActivity();
        // Without an activity it falls back to system resources, so the dp conversion below still
        // has display metrics.
        Resources res = (context == null) ? Resources.getSystem() : context.getResources();

        // unspsize is treated as dp and rounded up to whole pixels. For example, 14 at density 1.5
        // gives 21.0, which becomes 21. At density 2.625 it gives 36.75, which becomes 37.
        int val = (int) Math.ceil( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                unspsize, res.getDisplayMetrics()) );

        SpannableString text = new SpannableString(
                getResources().getString(R.string.playlist_items_loading));

        text.setSpan(new ForegroundColorSpan(getResources().getColor(colorid)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The family and colour lists are null, so this span applies only style and size. The
        // colour comes from the ForegroundColorSpan, and both spans cover the whole text.
        text.setSpan(new TextAppearanceSpan(null,style,val,null,null), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @Override
    protected CharSequence getFailedListMessage(float unspsize, int colorid, int style){

        Context context = getActivity();
        Resources res = (context == null) ? Resources.getSystem() : context.getResources();

        int val = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                unspsize, res.getDisplayMetrics()));

        // Same colour, style and size handling as the loading text, but with a fixed inline
        // message instead of a string resource.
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

        // A shorter fixed message for the snackbar, styled the same way.
        SpannableString text = new SpannableString("Failed To Load Videos! Retry Again!!");
        text.setSpan(new ForegroundColorSpan(getResources().getColor(colorid)), 0,
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new TextAppearanceSpan(null, style, val, null, null), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    @Override
    protected BaseInfiniteScrollListAdapter<YouTubeVideoPlayListAdapter.YouTubeVideo> createAdapter() {
        //Get the Arguments
        Bundle args = getArguments();
       // Assigns the field as well as returning it, because onListItemClick and initialFetch read
       // mAdapter directly.
       return (mAdapter = new YouTubeVideoPlayListAdapter<>(getActivity(),
                args.getString(ARG_PLAYLIST_TITLE_KEY),
                args.getString(ARG_PLAYLIST_ID_KEY),
                args.getString(ARG_PLAYLIST_ETAG_KEY),
                args.getString(ARG_VIDEOS_ETAG_KEY)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A listener set before attach is kept. Otherwise the cast requires the activity to
            // implement OnVideoSelectedListener.
            if(mListener == null) //If Not Supplied Explicitly Then use activity
                setFragmentListener((OnVideoSelectedListener) activity);
        }
        catch (ClassCastException e) {
            // Rethrows with the activity's name so the cause of the failed cast is clear.
            throw new ClassCastException(activity.toString()
                    + " must implement OnVideoSelectedListener or an Explicit Listener needs to be supplied");
        }
    }

    private void setFragmentListener(OnVideoSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list position is used directly as the adapter index.
        YouTubeVideoPlayListAdapter.YouTubeVideo item = mAdapter.getItem(position);
        //Send the YouTubeVideoPlayListAdapter.YouTubeVideo Object
        mListener.onListItemSelected(item);
    }

    @Override
    protected void initialFetch() {
        // initialFetch depends on createAdapter having already assigned mAdapter.
        if(mAdapter == null)
            throw new RuntimeException("Adapter is not initalized. Please check BasePlaylistFragment");

        //Get the Arguments. Since we need the ETAG
        Bundle args = getArguments();
        // The array order matters: the playlist etag comes first and the videos etag second.
        mAdapter.initiateFetch(new String[]{args.getString(ARG_PLAYLIST_ETAG_KEY), args.getString(ARG_VIDEOS_ETAG_KEY)});
    }

}
