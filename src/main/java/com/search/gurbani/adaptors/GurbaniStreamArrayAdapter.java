/*
 * Binds MusicRetriever items to row views for a list or drop-down, reusing each inflated row
 * through a tag-held view holder. Both getView and getDropDownView route to one builder, which
 * branches on the item's content type. URL audio and video streams show album, bitrate and a
 * coloured network or channel status. Other items show title, artist and a formatted play time.
 * addAllItems bulk-loads data and falls back to adding items one at a time.
 */
package com.search.gurbani.adaptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.media.player.ConnectivityReceiver;
import com.search.gurbani.media.player.MusicRetriever;
import com.search.gurbani.media.player.MusicRetriever.Item.ChannelStateAssessmentMethod;
import com.search.gurbani.media.player.MusicRetriever.Item.ChannelStatus;
import com.search.gurbani.media.player.MusicRetriever.MusicType;
import com.search.gurbani.ui.R;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class GurbaniStreamArrayAdapter extends
		ArrayAdapter<MusicRetriever.Item> {

	private final LayoutInflater mInflater;
	private final int mResource;
	Context mContext;

	// Uses reflection to invoke addAll on older devices when needed, and
	// falls back to adding the items one by one.
	@SuppressLint("NewApi")
	public void addAllItems(List<MusicRetriever.Item> data) {
		// try to call add all when possible
		final Class<?>[] sig = { Collection.class };
		// On Honeycomb or later the framework addAll is called directly; on older releases
		// addAll(Collection) is looked up by reflection and cached in the static mMethodAddAll, so
		// a successful lookup runs at most once per process.
		try {
			if (BackwardsCompatibility.isHoneycombOrLater()) {
				addAll(data);
				return;
			}
			// on older devices, fallback manually
			if (mMethodAddAll == null)
				mMethodAddAll = GurbaniStreamArrayAdapter.class.getMethod(
						"addAll", sig);
			mMethodAddAll.invoke(this, data);
		} catch (Exception ex) {
			// Any exception from the lookup or the invoke ends up here, and the items are added
			// one at a time in list order; with the adapter's default notify-on-change, this
			// refreshes the list after each add.
			for (MusicRetriever.Item item : data)
				add(item);
		}
	}

	/**
	 * Static cache for the reflective addAll lookup, shared by every adapter instance; it stays
	 * null until addAllItems first needs it on a pre-Honeycomb device.
	 */
	private static Method mMethodAddAll;

	public GurbaniStreamArrayAdapter(Context context, int resource,
			List<MusicRetriever.Item> aData) {
		super(context, resource, aData);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = resource;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	/*
	 * Prepares the string to display for duration.
	 */
	private void setDuration(TextView tv, long duration) {
		// Duration is treated as milliseconds: for 125000, min = 2 and sec = (125000 - 120000) /
		// 1000 = 5, shown as "2.05". Zero or negative values show a dash placeholder instead.
		if (duration > 0) {
			long min = duration / 60000;
			long sec = (duration - (min * 60000)) / 1000;
			tv.setText(String.format(Locale.US, "%d.%02d", (int) min, (int) sec));
		} else
			tv.setText("-:--");
	}

	/*
	 * Get the layout rendered based on GurbaniStream and
	 * return the row view
	 */
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent) {
		View view;
		StreamViewHolder holder;
		
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// child views are looked up once and stored in a StreamViewHolder tag. Recycled rows read
		// the holder back from that tag.
		if (convertView == null) {
			view = mInflater.inflate(mResource, parent, false);
			// Get the row play status indicator
			ImageView playIndicator = (ImageView) view
					.findViewById(R.id.play_indicator);
			// Get the row icon
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			// The first <TextView> will hold the main item title
			TextView line1 = (TextView) view.findViewById(R.id.line1);
			// The second <TextView> will hold the supporting data
			TextView line2 = (TextView) view.findViewById(R.id.line2);
			// The 3rd <TextView> will hold the contextual meta data
			TextView duration = (TextView) view.findViewById(R.id.duration);
			holder = new StreamViewHolder();
			holder.playIndicator = playIndicator;
			holder.icon = icon;
			holder.line1 = line1;
			holder.line2 = line2;
			holder.meta = duration;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (StreamViewHolder) convertView.getTag();
		}

		MusicRetriever.Item item = getItem(position);
		ImageView playIndicator = holder.playIndicator;
		ImageView icon = holder.icon;
		TextView line1 = holder.line1;
		TextView line2 = holder.line2;
		TextView duration = holder.meta;

		/* Initialize . */
		playIndicator.setVisibility(View.GONE);
		duration.setVisibility(View.GONE);

		MusicType type = item.getItemContentType();

		// Stream items take this branch and return early; every other content type falls through
		// to the local-file layout below.
		if (MusicType.URL_AUDIO_STREAM == type
				|| MusicType.URL_VIDEO_STREAM == type) {
			if (item.isPlaying()) {
				icon.setImageResource(MusicType.URL_AUDIO_STREAM == type ? R.drawable.url_audio_current_stream
						: R.drawable.url_video_stream_current);// We are playing this stream
			} else {
				icon.setImageResource(MusicType.URL_AUDIO_STREAM == type ? R.drawable.url_audio_stream
						: R.drawable.url_video_stream);// We are not playing this stream
			}

			// When there is no network this status is shown and the liveness check below is
			// skipped.
			if (!ConnectivityReceiver.isConnected(mContext)) {
				SpannableString spannableString = new SpannableString(
						"No Network!");
				spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0,
						"No Network!".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				line2.setText(spannableString, BufferType.SPANNABLE);
			} else if (!item.isChannelProbablyLive()) {
				SpannableString spannableString = new SpannableString(
						"Offline!");
				spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0,
						"Offline!".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				line2.setText(spannableString, BufferType.SPANNABLE);
			} else {
				String channelStatus = "Live!";
				int statusColor = Color.GREEN;
				// A channel whose status is still being computed, or one judged only by the fast
				// approximate method, shows Checking... in opaque amber instead of a green Live!.
				if (ChannelStatus.COMPUTING == item.getChannelStatus()
						|| ChannelStateAssessmentMethod.FAST_AND_APPROX == item
								.getChannelStateAssessmentMethod()) {
					channelStatus = "Checking...";
					statusColor = Color.argb(255, 255, 204, 0);
				}
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
						channelStatus);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(
						statusColor), 0, spannableStringBuilder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// The colour span was set before appending and is exclusive-exclusive, so it stays
				// on the status word while the separator and info text keep the default colour.
				spannableStringBuilder.append(" -").append(item.getInfo());
				float fontSizeSp = 12;
				// Converts 12sp to pixels for the current display and rounds up; for example, 12sp
				// at a scaled density of 2.0 gives 24 px.
				int fontSizePixels = (int) Math.ceil(TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSizeSp,
								getContext().getResources().getDisplayMetrics()));
				TextAppearanceSpan textSpan = new TextAppearanceSpan(null,
						Typeface.NORMAL, fontSizePixels, null, null);
				// The size span starts at index 1, so it covers every character after the first
				// one of the status word, plus the appended separator and info.
				spannableStringBuilder.setSpan(textSpan, 1,
						spannableStringBuilder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				line2.setText(spannableStringBuilder, BufferType.SPANNABLE);
			}

			// For streams the album fills the title line, and the bitrate string takes the place
			// of a play time in the meta view.
			line1.setText(item.getAlbum());
			duration.setVisibility(View.VISIBLE);
			duration.setText(item.getBitrate());
			return view;
		}

		// Non-stream items are drawn as local library files, with a separate icon for the one
		// currently playing.
		if (item.isPlaying())
			icon.setImageResource(R.drawable.media_content_library_local_current); /* We are playing this file. */
		else
			icon.setImageResource(R.drawable.media_content_library_local); /* We are not playing this file. */

		line1.setText(item.getTitle());
		line2.setText(item.getArtist());
		duration.setVisibility(View.VISIBLE);
		setDuration(duration, item.getDuration());

		return view;
	}

	/*
	 * Holds the views for a single row, prevents redundant calls to
	 * findViewById()
	 */
	private static class StreamViewHolder {

		public ImageView playIndicator;
		public ImageView icon;
		public TextView line1;
		public TextView line2;
		public TextView meta;
	}

}
