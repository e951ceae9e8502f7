package com.search.gurbani.ui.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.search.gurbani.adaptors.GurbaniStreamArrayAdapter;
import com.search.gurbani.media.player.GurbaniStreamPlayerService;
import com.search.gurbani.media.player.MusicRetriever;
import com.search.gurbani.media.player.events.OnMusicItemsPreparedEvent;
import com.search.gurbani.media.player.events.OnMusicItemsStateChangedEvent;
import com.search.gurbani.media.player.events.OnTrackChangedEvent;
import com.search.gurbani.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A play-list of one music type in the player's sliding menu. It binds to the
 * {@link GurbaniStreamPlayerService}, switches the service's play-list to its type, shows the items
 * and keeps them up to date from the service's events. A tapped item goes to {@link #onItemPicked}.
 */
public abstract class BaseSlidingAudioPlayListFragment extends ListFragment {

	/**
	 * mService is non-null only from the connection until onStop or a disconnect.
	 */
	private GurbaniStreamArrayAdapter mAdapter;
	private GurbaniStreamPlayerService mService;
	private boolean mBound = false;

	/** The music type this list shows. */
	protected abstract MusicRetriever.MusicType getMusicType();

	/** The text shown while the list is empty. */
	protected abstract CharSequence getEmptyText();

	/** Called with the item the user tapped. */
	protected abstract void onItemPicked(MusicRetriever.Item item);

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = ((GurbaniStreamPlayerService.GurbaniStreamPlayerServiceBinder) binder).getService();
			mBound = true;
			// Switching makes this type the service's current list, so the service's later events
			// carry this type.
			List<MusicRetriever.Item> items = mService.switchPlayList(getMusicType());
			// showItems keeps only the items of this type, so a mixed list shows only this type
			// here.
			showItems(items);
			if (items.isEmpty()) {
				// Nothing loaded yet: load the play-lists; the service posts them when done.
				mService.retrievePlayListOffline(false);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			mBound = false;
		}
	};

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAdapter = new GurbaniStreamArrayAdapter(requireContext(), R.layout.stream_list_item,
				new ArrayList<>());
		setListAdapter(mAdapter);
		setEmptyText(getEmptyText());
	}

	@Override
	public void onStart() {
		super.onStart();
		// register and unregister are paired in onStart and onStop. EventBus throws if the same
		// subscriber is registered twice.
		EventBus.getDefault().register(this);
		Context context = requireContext();
		context.bindService(new Intent(context, GurbaniStreamPlayerService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		// mBound is set only once the service has connected. Only then is it unbound.
		if (mBound) {
			requireContext().unbindService(mConnection);
			mBound = false;
			mService = null;
		}
		super.onStop();
	}

	@Override
	public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
		// position comes from the list, so it indexes the adapter's current items. The null check
		// covers a missing item.
		MusicRetriever.Item item = mAdapter.getItem(position);
		if (item != null) {
			onItemPicked(item);
		}
	}

	private void showItems(List<MusicRetriever.Item> items) {
		// A connection or an event can come before onViewCreated has made the adapter; then
		// nothing is shown.
		if (mAdapter == null) {
			return;
		}
		List<MusicRetriever.Item> ofType = new ArrayList<>();
		for (MusicRetriever.Item item : items) {
			if (item.getItemContentType() == getMusicType()) {
				ofType.add(item);
			}
		}
		// Notification is off so that clear and addAllItems do not each redraw; one
		// notifyDataSetChanged follows them.
		mAdapter.setNotifyOnChange(false);
		mAdapter.clear();
		mAdapter.addAllItems(ofType);
		mAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMusicItemsPrepared(OnMusicItemsPreparedEvent event) {
		// The service posts the list of its current type; the lists of other types are ignored.
		List<MusicRetriever.Item> items = event.getItems();
		if (!items.isEmpty() && items.get(0).getItemContentType() == getMusicType()) {
			showItems(items);
		} else if (mService != null) {
			showItems(mService.switchPlayList(getMusicType()));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMusicItemsStateChanged(OnMusicItemsStateChangedEvent event) {
		// A state change only redraws the rows; the list of items stays the same.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTrackChanged(OnTrackChangedEvent event) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
