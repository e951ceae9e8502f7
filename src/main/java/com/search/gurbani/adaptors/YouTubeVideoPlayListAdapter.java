package com.search.gurbani.adaptors;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.arch.core.util.Function;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.api.closedsource.ApiKey;
import com.search.gurbani.media.player.BatchLoader;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.VolleyRequestQueue;
import com.search.gurbani.views.InfiniteScrollListView;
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
 * List adapter that pages through one YouTube playlist's videos through PlaylistLoaderV3 and shows
 * each with its thumbnail, title and duration.
 */
public class YouTubeVideoPlayListAdapter<V extends YouTubeVideoPlayListAdapter.YouTubeVideo> extends BaseInfiniteScrollListAdapter<V> implements InfiniteScrollListView.InfiniteScrollListAdapter {

    /**
     * A prepared PlaylistLoader instance to be used for fetching video items from the YouTube Data Api V3.
     */
    private final PlaylistLoaderV3 mLoader;



    /**
     * The first eTag goes out as the ETag request header. The playlist items eTag is passed to
     * initiateFetch with it.
     */
    public YouTubeVideoPlayListAdapter(final Context context,
                              String shabadSlok,
                              final String playListId,
                              @Nullable String eTag,
                              @Nullable String playListItemsEtag) {
        super(context);
        // The loader posts its results through mPrivateHandler from the base adapter, so
        // super(context) has to run before this line.
        mLoader = new PlaylistLoaderV3(context, mPrivateHandler, playListId, shabadSlok);
        initiateFetch(new String[]{eTag, playListItemsEtag});
    }

    /**
     * {@inheritDoc}
     * @return Return the YouTube Data Api V3 PlaylistLoader instance.
     */
    @Override
    protected BatchLoader getLoader() {
        return mLoader;
    }

    /**
     * Binds a video item to a newly inflated or recycled list view item. The child views of a
     * newly inflated item are cached in a view holder, so recycled items don't need to look them
     * up again. The item height is derived from a 16:9 thumbnail of half the available width.
     *
     * @param convertView Existing list view item for recycling.
     * @param parent Container view for the convertView referenced in this case.
     * @return The (re)created ListView item.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is cast to YouTubeVideo so its fields can be read without knowing the generic
        // type V.
        final YouTubeVideo item = (YouTubeVideo) getItem(position);

        AppCompatImageView thumbNail;
        TextView title;
        TextView duration;
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.video_list_item, parent, false);

            thumbNail = convertView.findViewById(R.id.videoListThumbnail);
            title = convertView.findViewById(R.id.videoListTitle);
            duration = convertView.findViewById(R.id.videoThumbnailDuration);

            convertView.setTag(new ViewHolder(thumbNail, title, duration));
            // Make the thumbnail fit in its place.
            thumbNail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A new row loads its thumbnail here, right after its view holder is stored.
            loadThumbNail(thumbNail, (V) item);
        } else {
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            thumbNail = viewHolder.videoThumbnail;
            title = viewHolder.videoTitle;
            duration = viewHolder.videoDuration;

            // Make the thumbnail fit in its place.
            thumbNail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A recycled row still shows the previous item's image until the new load replaces it
            // with the placeholder or the bitmap.
            loadThumbNail(thumbNail, (V) item);
        }

        // Hide the loading indicator.
        final ProgressBar loadingIndicator = convertView.findViewById(R.id.videoListProgressBar);
        // The progress bar in the row layout is hidden on every bind, whether the row is new or
        // recycled.
        loadingIndicator.setVisibility(View.INVISIBLE);

        title.setText(item.title);
        duration.setText(item.duration);

        // Get the persisted padding dimension value.
        final float rowPadding = mContext
                .getResources()
                .getDimension(R.dimen.row_padding);

        final ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // The padding is cut to an int so the height math below stays in whole pixels.
        final int nRowPadding = Float.valueOf(rowPadding).intValue();
        // Apply the determined dimension to the current list view item.
        params.height = 9 * ((parent.getWidth() - (2 * nRowPadding)) / 2 - nRowPadding) / 16 + 2 * nRowPadding;
        convertView.setLayoutParams(params);

        return convertView;
    }

    /**
     * A helper method to load a video item thumbnail programmatically.
     *
     * @param thumbNail ImageView that will be used to hold the loaded thumbnail.
     * @param item Holds the thumbnail url, or else the video id used to build one.
     */
    private void loadThumbNail(final AppCompatImageView thumbNail, V item) {
        // Fall back to a thumbnail url built from the video id.
        String vThumbUrl = item.thumbUrl;
        String thumbUrl;
        // A missing or empty snippet thumbnail url falls back to the image url built from the
        // video id.
        if (vThumbUrl == null || vThumbUrl.length() == 0) {
            thumbUrl = "https://img.youtube.com/vi/" + item.videoId + "/" + "0" + ".jpg";
        } else {
            thumbUrl = item.thumbUrl;
        }
        // The image is loaded straight into the given view, so a new load on a recycled view
        // replaces the earlier one.
        Picasso.get()
                .load(thumbUrl)
                .error(R.drawable.no_thumbnail)
                .placeholder(R.drawable.loading_thumbnail)
                .into(thumbNail);
    }

    /**
     * Nothing to release here.
     */
    @Override
    public void releaseLoaders() {

    }

    /**
     * YouTube Data Api V3 Playlist video list item loader.
     *
     */
    static class PlaylistLoaderV3 extends BatchLoader {
        // Track each playlist search context with valid playlist id field.
        private final String mPlaylistId, mPlaylistTitle;

        /**
         * playlistTitle is only carried through into each YouTubePlaylist batch. It is never sent
         * in a request.
         */
        public PlaylistLoaderV3(Context context,
                                Handler mPrivateHandler,
                                final String playlistId,
                                final String playlistTitle) {
            super(context, mPrivateHandler);
            mPlaylistId = playlistId;
            mPlaylistTitle = playlistTitle;
        }

        /**
         * Only the first entry of eTags is used. A null or empty array, or a null first entry,
         * gives an empty header map.
         */
        final Function<String[], Map<String, String>> getHeaders = (eTags) -> {
            final Map<String, String> headers = new HashMap<>();
            if (eTags != null && eTags.length > 0) {
                final String eTag = eTags[0];
                if (eTag != null) {
                    headers.put("ETag", eTag);
                }
            }
            return headers;
        };

        /**
         * Fetch a page of playlist items, then fetch the duration and the player embed html of
         * those videos in a second request.
         *
         * @param pageSize Max number of playlist items to fetch.
         * @param pageToken Next page token if any.
         * @param eTags Etags to hold ETag field values, if any.
         * @param onSuccess Success callback listener.
         * @param onError Error callback listener.
         */
        @Override
        protected void fetchBatch(int pageSize, final String pageToken, final String[] eTags, final OnSuccessListener onSuccess, final OnErrorListener onError) {
            // Get the max number of playlist video items to fetch once.
            String url;
            url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=" +
                    pageSize +
                    "&playlistId=" +
                    mPlaylistId;
            // With no token the first page is requested.
            if (pageToken != null) {
                url += "&pageToken=" + pageToken;
            }
            // Limit the response to the needed fields.
            url += "&fields=etag%2Citems(contentDetails%2Cetag%2Cid%2Csnippet(title%2C+description%2C+publishedAt%2C+channelId%2C+resourceId%2C+thumbnails(default%2C+high))%2Cstatus)%2CnextPageToken%2CpageInfo%2CtokenPagination";
            url += "&key=" + ApiKey.API_ANYREFERER_KEY;
            // A bad or missing pageInfo, totalResults or items field in the page response is
            // reported as error 404 through the catch below.
            final JsonObjectRequest playlistItemsLoader = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                    playListJson -> {
                        try {
                            final JSONObject pageInfo = playListJson.getJSONObject("pageInfo");
                            // Get total video item count.
                            final int total = pageInfo.getInt("totalResults");
                            String nextPageToken = null;
                            if (playListJson.has("nextPageToken")) {
                                // Has more Next Page ?
                                nextPageToken = playListJson.optString("nextPageToken");
                            }
                            // Get video items' eTag if any.
                            final String itemsETag = playListJson.optString("etag", "");
                            // Get playlist items json array.
                            final JSONArray videos = playListJson.getJSONArray("items");
                            // Maps each video id to its position in the playlist item list, used
                            // to update the items with the fetched video details.
                            Map<String, Integer> videoIdsMap = new HashMap<>();
                            int index = 0;
                            // Form a comma(%2C) separated video id list.
                            StringBuilder videoIds = new StringBuilder();
                            List<YouTubeVideo> playlistItems = new ArrayList<>();
                            for (; index < videos.length(); ++index) {
                                // Each item is parsed on its own, so one bad item is dropped and
                                // the rest of the page still loads.
                                try {
                                    final JSONObject item = videos.getJSONObject(index);
                                    final JSONObject snippet = item.getJSONObject("snippet");
                                    final JSONObject resourceId = snippet.getJSONObject("resourceId");
                                    final String videoId = resourceId.getString("videoId");
                                    final String title = snippet.getString("title");
                                    final String description = snippet.optString("description", "");
                                    final JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                                    JSONObject thumbnail = null;
                                    if (thumbnails != null) {
                                        thumbnail = thumbnails.optJSONObject("default");
                                    }
                                    // Thumbnail sizes are tried in the order default, medium,
                                    // high. If none is present the url stays empty and
                                    // loadThumbNail builds one from the video id.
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
                                    final String uploaded = snippet.optString("publishedAt", "");
                                    if (index == 0) {
                                        // The ids are joined with encoded commas for the single
                                        // videos request, for example "a%2Cb%2Cc".
                                        videoIds = new StringBuilder(videoId);
                                    } else {
                                        videoIds.append("%2C").append(videoId);
                                    }
                                    // Duration starts as "--:--" and the url as empty. Both are
                                    // filled in only when the video appears in the details
                                    // response.
                                    playlistItems.add(new YouTubeVideo("", title, description, "", thumbnailUrl, videoId, uploaded, "--:--"));
                                    // The id maps to the item's index in playlistItems, not its
                                    // index in the JSON. Skipped items make the two differ.
                                    videoIdsMap.put(videoId, playlistItems.size() - 1);
                                } catch (Exception e) {
                                    continue;//If problem detected, just skip that specific video item.
                                }
                            }
                            // Perform a separate request to get the video durations and the
                            // player embed html of all the listed videos at once.
                            String videoListUrl = "https://www.googleapis.com/youtube/v3/videos?part=contentDetails%2C+player&id=" + videoIds;
                            videoListUrl += "&key=" + ApiKey.API_ANYREFERER_KEY;
                            // The lambda below needs an effectively final copy of the token.
                            String finalNextPageToken = nextPageToken;
                            final JsonObjectRequest videoDetailsLoader = new JsonObjectRequest(Request.Method.GET, videoListUrl, new JSONObject(),
                                    (batchJson) -> {
                                        try {
                                            final JSONArray items = batchJson.getJSONArray("items");
                                            final String eTag = batchJson.optString("etag", "");
                                            for (int i = 0; i < items.length(); ++i) {
                                                JSONObject contentDetails = items.getJSONObject(i).getJSONObject("contentDetails");
                                                // Videos that come back without a known id are
                                                // ignored. Their playlist item keeps its placeholder
                                                // duration.
                                                Integer currentItemIndex = videoIdsMap.get(items.getJSONObject(i).getString("id"));
                                                if (currentItemIndex != null) {
                                                    YouTubeVideo vItem = playlistItems.get(currentItemIndex);
                                                    // Each matched video takes the etag of the details
                                                    // response, not the playlist page etag.
                                                    vItem.eTag = eTag;
                                                    // Get video duration in ISO format.
                                                    String dur = contentDetails.getString("duration");
                                                    // Parse the ISO 8601 duration with ical4j.
                                                    net.fortuna.ical4j.model.Dur cal = new net.fortuna.ical4j.model.Dur(dur);
                                                    int h = cal.getDays();
                                                    int m = cal.getHours();
                                                    int mins = cal.getMinutes();
                                                    // Days and hours are folded into minutes, so no hour
                                                    // field is shown. For example P1DT1H5M3S gives
                                                    // 1440+60+5 = 1505 minutes.
                                                    int min = mins + (m * 60 + h * 24 * 60);
                                                    int sec = cal.getSeconds();
                                                    // Format for readability
                                                    StringBuilder formattedDur = new StringBuilder();
                                                    // Values under ten get a leading zero. 4 min 7 s
                                                    // becomes "04:07", and 65 min 3 s becomes "65:03".
                                                    if (min < 10) {
                                                        formattedDur.append("0").append(min);
                                                    } else {
                                                        formattedDur.append("").append(min);
                                                    }
                                                    formattedDur.append(":");
                                                    if (sec < 10) {
                                                        formattedDur.append("0").append(sec);
                                                    } else {
                                                        formattedDur.append("").append(sec);
                                                    }
                                                    vItem.duration = formattedDur.toString();
                                                    vItem.url = items.getJSONObject(i).getJSONObject("player").getString("embedHtml");
                                                }
                                            }
                                            // Post the fetched playlist back for listing.
                                            onSuccess.onSuccess(new YouTubePlaylist<>(
                                                    itemsETag,
                                                    finalNextPageToken,
                                                    mPlaylistId,
                                                    mPlaylistTitle,
                                                    total,
                                                    playlistItems));
                                        } catch (JSONException | RuntimeException e) {
                                            // A JSON failure in the details response, including an
                                            // unparseable duration field, is reported as code 403.
                                            onError.onError(403, e);
                                        }
                                    }, videosError -> {
                                        NetworkResponse networkResponse = videosError.networkResponse;
                                        // A Volley error with no network response, such as a
                                        // timeout or no connection, is reported as 404.
                                        if (networkResponse == null) {
                                            onError.onError(404, videosError);
                                        } else {
                                            onError.onError(networkResponse.statusCode, videosError);
                                        }
                                    }) {
                                @Override
                                public Map<String, String> getHeaders() {
                                    return PlaylistLoaderV3.this.getHeaders.apply(eTags);
                                }
                            };

                            // Both requests are tagged with this loader, so requests queued under
                            // this tag can be found by it.
                            videoDetailsLoader.setTag(this);
                            VolleyRequestQueue.getInstance(mContext).addToRequestQueue(videoDetailsLoader);
                        } catch (JSONException e) {
                            onError.onError(404, e);
                        }
                    }, error -> {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    onError.onError(404, error);
                } else {
                    onError.onError(networkResponse.statusCode, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return PlaylistLoaderV3.this.getHeaders.apply(eTags);
                }
            };
            playlistItemsLoader.setTag(this);
            VolleyRequestQueue.getInstance(mContext).addToRequestQueue(playlistItemsLoader);
        }
    }

    /**
     * YouTube video data structure.
     *
     */
    public static class YouTubeVideo implements Serializable {
        public String title, description, url, videoId;
        String eTag, uploaded, duration, thumbUrl;

        public YouTubeVideo(String eTag,
                     String title,
                     String description,
                     String url,
                     final String thumbUrl,
                     String videoId,
                     String uploaded,
                     String duration) {
            this.eTag = eTag;
            this.title = title;
            this.description = description;
            this.url = url;
            this.thumbUrl = thumbUrl;
            this.videoId = videoId;
            this.uploaded = uploaded;
            this.duration = duration;
        }
    }

    /**
     * For performance, we do cache the fetched views in the ListView as member of and Object.
     * ViewHolder pattern to avoid repetitive inflation of similar views( actually these views are
     * those that have the same ui widget hierarchy).
     */
    private static class ViewHolder {
        public final AppCompatImageView videoThumbnail;
        public final TextView videoTitle;
        public final TextView videoDuration;

        public ViewHolder(AppCompatImageView videoThumbnail,
                          TextView videoTitle,
                          TextView videoDuration) {
            this.videoThumbnail = videoThumbnail;
            this.videoTitle = videoTitle;
            this.videoDuration = videoDuration;
        }
    }

    /**
     * A fetched batch of playlist video items along with the playlist details.
     *
     */
    public static class YouTubePlaylist<M extends Serializable> extends BatchLoader.Batch<M> {
        public String playListItemsETag, playlistId, playlistTitle;

        /**
         * @param playListItemsETag Playlist item's ETag field value if any.
         * @param nextPageToken Next playlist item page value used for fetching the corresponding result.
         * @param playlistId Playlist id value.
         * @param playlistTitle Playlist title.
         * @param total Total number video count in the given playlist.
         * @param fetchedVideoItems Fetched playlist items.
         */
        public YouTubePlaylist(String playListItemsETag,
                               String nextPageToken,
                               String playlistId,
                               String playlistTitle,
                               int total,
                               List<M> fetchedVideoItems) {

            this.playListItemsETag =  playListItemsETag;
            this.nextPageToken = nextPageToken;
            this.playlistId = playlistId;
            this.playlistTitle = playlistTitle;
            this.totalCount = total;
            // The fetched count is this page's size after bad items were skipped, so it can be
            // less than the requested page size.
            this.fetchedCount = fetchedVideoItems.size();
            this.lazilyLoadedItems = fetchedVideoItems;
        }
    }
}
