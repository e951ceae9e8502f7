/*
 * Lists the YouTube playlists that match a search query in an infinitely scrolling list. The
 * constructor builds a PlaylistListingLoaderV3 for the query and starts fetching. For each batch,
 * the loader requests one page of the YouTube Data API v3 search endpoint restricted to playlists,
 * turns every result into a PlaylistItem and reports a PlaylistItemsBatch with page tokens and the
 * total count, or a status code on failure. getView binds each PlaylistItem to a row sized from
 * the parent's width, and taps on a row's metadata area go to an optional OnPlaylistPlayListener.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.arch.core.util.Function;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.api.closedsource.ApiKey;
import com.search.gurbani.media.player.BatchLoader;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.VolleyRequestQueue;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListView adapter listing the YouTube playlists found for a search query.
 *
 */
public class YouTubeVideoPlaylistListingAdapter<V extends YouTubeVideoPlaylistListingAdapter.PlaylistItem> extends BaseInfiniteScrollListAdapter<V> {

    /**
     * A prepared playlist loader instance.
     */
    private final PlaylistListingLoaderV3 mLoader;

    /**
     * Optional; while it is null, taps on a row's metadata area do nothing. Each click reads the
     * current value, so setting it after rows are bound still takes effect.
     */
    private OnPlaylistPlayListener mOnPlaylistListener;

    /**
     * mLoader is assigned before initiateFetch runs, so getLoader already returns it. The null
     * ETag array is accepted by getHeaders below, which then sends no ETag header.
     */
    public YouTubeVideoPlaylistListingAdapter(final Context context,
                             final String query) {
        super(context);
        mLoader = new PlaylistListingLoaderV3(context, mPrivateHandler, query);
        initiateFetch(null);
    }

    @Override
    protected BatchLoader getLoader() {
        return mLoader;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaylistItem item = (PlaylistItem) getItem(position);

        AppCompatImageView thumbNail;
        TextView title;
        TextView description;
        LinearLayout metaDataView;
        // A new row inflates the layout and caches its child views in a ViewHolder stored as the
        // tag, and a recycled row reads them back. The thumbnail is loaded in both branches
        // because a recycled row still shows the previous item's image.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.playlist_listing_item, parent, false);
            thumbNail = convertView.findViewById(R.id.playlistThumbnail);
            metaDataView = convertView.findViewById(R.id.playlistMetaContainer);
            title = convertView.findViewById(R.id.playlistTitle);
            description = convertView.findViewById(R.id.playlistDescription);

            convertView.setTag(new ViewHolder(thumbNail, title, description, metaDataView));

            // Make the thumbnail fit in its place.
            thumbNail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loadThumbNail(thumbNail, item);
        } else {
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            thumbNail = viewHolder.playlistThumbnail;
            title = viewHolder.playlistTitle;
            description = viewHolder.playlistDescription;
            metaDataView = viewHolder.metaDataView;

            // Make the thumbnail fit in its place.
            thumbNail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loadThumbNail(thumbNail, item);
        }

        // Hide the loading indicator.
        final ProgressBar loadingIndicator = convertView.findViewById(R.id.playlistLoadingProgressBar);
        loadingIndicator.setVisibility(View.INVISIBLE);

        title.setText(item.title);
        description.setText(item.description);

        // Get the persisted padding dimension value.
        final float rowPadding = mContext
                .getResources()
                .getDimension(R.dimen.row_padding);

        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // intValue truncates the pixel dimension, for example 16.5 becomes 16.
        final int nRowPadding = Float.valueOf(rowPadding).intValue();

        // Give a 40 percent space for the thumbnail.
        int thumbNailWidth = (int) ((parent.getWidth() - (2 * nRowPadding)) * 0.4f - nRowPadding);
        // Integer division keeps a 16:9 ratio rounded down. With a parent width of 1080 and a
        // padding of 16, the width is (1048 * 0.4 - 16) = 403, the height is 9 * 403 / 16 = 226,
        // and the row is 226 + 32 = 258 tall.
        int thumbNailHeight = 9 * thumbNailWidth / 16;
        // Apply the determined dimension to the current list view item.
        params.height = thumbNailHeight + 2 * nRowPadding;
        convertView.setLayoutParams(params);

        // The metadata container takes half the thumbnail width and the thumbnail height less the
        // parent's bottom padding. With the numbers above that is 201 wide. It is made visible on
        // every bind.
        params = metaDataView.getLayoutParams();
        params.width = thumbNailWidth / 2;
        params.height = thumbNailHeight - parent.getPaddingBottom();
        metaDataView.setLayoutParams(params);
        metaDataView.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind and captures this position's item, so on a
        // recycled row a click reports the item currently shown, not the earlier one.
        metaDataView.setOnClickListener((view) -> {
            if (mOnPlaylistListener != null) {
                mOnPlaylistListener.onPlay(item);
            }
        });

        return convertView;
    }

    /**
     * With no URL, any pending Picasso load into this view is cancelled first, so an earlier
     * request from a recycled row can't later overwrite the fallback image. Otherwise a
     * placeholder shows while loading and the no-thumbnail drawable shows on failure.
     */
    private void loadThumbNail(final AppCompatImageView playlistThumbnail, PlaylistItem item) {
        if (item.thumbUrl == null || item.thumbUrl.length() == 0) {
            Picasso.get().cancelRequest(playlistThumbnail);
            playlistThumbnail.setImageResource(R.drawable.no_thumbnail);
            return;
        }
        Picasso.get()
                .load(item.thumbUrl)
                .error(R.drawable.no_thumbnail)
                .placeholder(R.drawable.loading_thumbnail)
                .into(playlistThumbnail);
    }

    public void setOnPlaylistListener(OnPlaylistPlayListener onPlaylistListener) {
        mOnPlaylistListener = onPlaylistListener;
    }

    @Override
    public void releaseLoaders() {
        // No-Op
    }

    static private class PlaylistListingLoaderV3 extends BatchLoader {
        private final String mSearchQuery;

        public PlaylistListingLoaderV3(Context context, Handler privateHandler, final String query) {
            // Fetch playlists in batches of 40.
            super(context, privateHandler, 40);
            // The context is kept for the request queue lookup in fetchBatch.
            mContext = context;
            mSearchQuery = query;
        }

        /**
         * Only the first element of the array is sent, as an ETag header. A null array, an empty
         * array or a null first element gives an empty map. The same header rule applies to every
         * request this loader sends.
         */
        private final Function<String[], Map<String, String>> getHeaders = (eTags) -> {
            final Map<String, String> headers = new HashMap<>();
            if (eTags != null && eTags.length > 0) {
                final String eTag = eTags[0];
                if (eTag != null) {
                    headers.put("ETag", eTag);
                }
            }
            return headers;
        };

        @Override
        protected void fetchBatch(int pageSize, final String pageToken, final String[] eTags, final OnSuccessListener onSuccess, final OnErrorListener onError) {
            // Uri.encode keeps spaces and '&' in the query from breaking the URL's parameters, and
            // type=playlist limits the results to playlists. The page token is added only when one
            // is given, so a null token fetches the first page.
            String searchUrl = "https://www.googleapis.com/youtube/v3/search?order=relevance&part=snippet&q=" +
                    Uri.encode(mSearchQuery) +
                    "&type=playlist&maxResults=" +
                    pageSize;
            searchUrl += pageToken != null ? "&pageToken=" + pageToken : "";
            searchUrl += "&key=" + ApiKey.API_ANYREFERER_KEY;
            final JsonObjectRequest searchReq = new JsonObjectRequest(Request.Method.GET, searchUrl, new JSONObject(),
                    batchJson -> {
                        try {
                            // A missing pageInfo, totalResults or items key throws a
                            // JSONException, which is reported as 404 below.
                            final JSONObject pageInfo = batchJson.getJSONObject("pageInfo");
                            final int total = pageInfo.getInt("totalResults");
                            String nextPageToken = null, prevPageToken = null;
                            // The tokens stay null when the response lacks the key, rather than
                            // becoming an empty string.
                            if (batchJson.has("nextPageToken")) {
                                nextPageToken = batchJson.optString("nextPageToken");
                            }
                            if (batchJson.has("prevPageToken")) {
                                prevPageToken = batchJson.optString("prevPageToken");
                            }
                            final String itemsETag = batchJson.optString("etag", "");
                            final JSONArray result = batchJson.getJSONArray("items");
                            List<PlaylistItem> lazilyLoadedItems = new ArrayList<>();
                            // There is no per-item skip here: a result missing id, playlistId,
                            // snippet or title throws, and the whole page goes to the error
                            // listener.
                            for (int i = 0; i < result.length(); ++i) {
                                final JSONObject youtubePlaylist = result.getJSONObject(i);
                                final JSONObject id = youtubePlaylist.getJSONObject("id");
                                final String playlistId = id.getString("playlistId");
                                final JSONObject snippet = youtubePlaylist.getJSONObject("snippet");
                                // Every occurrence of the fixed marker string is removed from the
                                // title, and the remaining whitespace at the ends is trimmed.
                                final String title = snippet.getString("title").replace("hhbrriGGuuntaaS", "").trim();
                                final String description = snippet.optString("description", "");
                                final JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                                // The thumbnail is chosen in the order default, medium, high. If
                                // none exists the URL is empty, and loadThumbNail then shows the
                                // no-thumbnail image.
                                JSONObject thumbnail = null;
                                if (thumbnails != null) {
                                    thumbnail = thumbnails.optJSONObject("default");
                                }
                                if (thumbnail == null) {
                                    if (thumbnails != null) {
                                        thumbnail = thumbnails.optJSONObject("medium");
                                    }
                                }
                                if (thumbnail == null) {
                                    if (thumbnails != null) {
                                        thumbnail = thumbnails.optJSONObject("high");
                                    }
                                }
                                String thumbnailUrl = thumbnail != null ? thumbnail.optString("url", "") : "";
                                // Each item carries the page's etag, not one of its own.
                                lazilyLoadedItems.add(new PlaylistItem(itemsETag, playlistId, title, description, thumbnailUrl));
                            }

                            // Post back the result at this stage.
                            onSuccess.onSuccess(new PlaylistItemsBatch<>(
                                    itemsETag,
                                    prevPageToken,
                                    nextPageToken,
                                    total,
                                    lazilyLoadedItems
                            ));
                        } catch (JSONException e) {
                            // Any parse failure is reported as 404, whatever the HTTP status was.
                            onError.onError(404, e);
                        }
                    }, error -> {
                NetworkResponse networkResponse = error.networkResponse;
                // Volley leaves networkResponse null when no response arrived, such as on a
                // timeout or lost connection, and that case is reported as 404. Otherwise the real
                // HTTP status is passed on.
                onError.onError(networkResponse != null ? networkResponse.statusCode : 404, error);
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Sends the ETag header built from the eTags given to this fetchBatch call.
                    return PlaylistListingLoaderV3.this.getHeaders.apply(eTags);
                }
            };
            // Tagging the request with the loader lets Volley's cancelAll(tag) target this
            // loader's requests.
            searchReq.setTag(this);
            VolleyRequestQueue.getInstance(mContext).addToRequestQueue(searchReq);
        }
    }

    /**
     * A playlist found by the search.
     */
    public static class PlaylistItem implements Serializable {
        /**
         * id holds the playlist id from the search result, and thumbUrl may be empty.
         */
        public final String eTag, title, id, description;
        final String thumbUrl;

        public PlaylistItem(String eTag, final String id, String title, String description, String thumbnailUrl) {
            this.eTag = eTag;
            this.title = title;
            this.id = id;
            this.description = description;
            this.thumbUrl = thumbnailUrl;
        }
    }

    private static class ViewHolder {
        public final AppCompatImageView playlistThumbnail;
        public final TextView playlistTitle;
        public final TextView playlistDescription;

        LinearLayout metaDataView;

        public ViewHolder(AppCompatImageView thumbNail,
                          TextView title,
                          TextView desc,
                          LinearLayout metaDataView) {
            this.playlistThumbnail = thumbNail;
            this.playlistTitle = title;
            this.playlistDescription = desc;
            this.metaDataView = metaDataView;
        }
    }

    /**
     * onPlay receives the PlaylistItem bound to the row whose metadata area was tapped.
     */
    public interface OnPlaylistPlayListener {
        public void onPlay(final PlaylistItem playlist);
    }

    public static class PlaylistItemsBatch<V extends Serializable> extends BatchLoader.Batch<V> implements Serializable {
        public String playListItemsETag;

        public PlaylistItemsBatch(String playListItemsETag,
                               String prevPageToken,
                               String nextPageToken,
                               int total,
                               List<V> fetchedVideoItems) {
            this.playListItemsETag =  playListItemsETag;
            this.prevPageToken = prevPageToken;
            this.nextPageToken = nextPageToken;
            this.totalCount = total;
            // fetchedCount counts only this page's items, while totalCount is the search's
            // totalResults. For example, a first page might give 40 and 1000.
            this.fetchedCount = fetchedVideoItems.size();
            this.lazilyLoadedItems = fetchedVideoItems;
        }
    }
}
