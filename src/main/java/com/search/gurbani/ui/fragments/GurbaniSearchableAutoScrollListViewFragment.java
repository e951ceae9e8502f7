/*
 * Displays one shabad (a LineGroup) in an auto-scrolling list centred on an anchor line, and lets
 * the user move to the home, next or previous shabad by horizontal fling or options menu. Every
 * load goes through loadShabadInViewAndUpdateDependentViews, which lets only one
 * ListViewShabadLoaderAsyncTask run at a time via isLoadingShabad. The task moves the
 * LineGroupIterator off the main thread, then onListViewShabadLoaderPostExecute builds a fresh
 * adapter and restores either a pending SearchMeta or the anchor's position. mSearchMetaForResume
 * is the shared pending position: it is filled from history or saved state at init and on every
 * pause, and cleared by the apply listeners once a load has used it. The scroll listener writes
 * UserScrollDataForList into the host's live data, which toggleBetweenAnchorAndLastBrowsedPosition
 * and getSearchMetaForCurrentPosition read back.
 */
package com.search.gurbani.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import com.search.gurbani.DataSource;
import com.search.gurbani.SearchMeta;
import com.search.gurbani.SearchMeta.SerializableJSON;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.LineGroupIterator.IterationType;
import com.search.gurbani.adaptors.LineListViewAdaptor;
import com.search.gurbani.adaptors.ShabadIterator;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.ui.AbstractBaseSlidingMenuFullScreenFragmentActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.fragments.GurbaniViewFragment.SearchSeekDirection;
import com.search.gurbani.ui.fragments.interfaces.SearchableViewFragment;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.views.AutoScrollableListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class GurbaniSearchableAutoScrollListViewFragment extends GurbaniAutoScrollListViewFragment implements SearchableViewFragment {

	/**
	 * Host activity cast in onAttach; supplies the UI-state live data, the title fragment and the
	 * top-line-changed callback used throughout loading and scrolling.
	 */
	private OnGurbaniSearchableAutoScrollListViewFragmentListener mListener;
	private ImageView mFavoritesView;
	/**
	 * Bundle key under which onSaveInstanceState stores the current SearchMeta and
	 * initSearchMetaForResume reads it back.
	 */
	private final String SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE = "com.search.gurbani.ui.data.GurbaniSearchableAutoScrollListViewFragment.lastOpenStateMeta";
	/**
	 * Set by compareAndSet when a load starts and cleared after post-execute; while it is true,
	 * further load requests are dropped rather than queued.
	 */
	private final AtomicBoolean isLoadingShabad = new AtomicBoolean(false);

	/**
	 * Position, scale and scratch data still to be applied by the next load; null means the next
	 * load just highlights the anchor.
	 */
	private SearchMeta mSearchMetaForResume = null;

	@Override
	public void setFavouritesViewState(boolean isFavorite) {
		setFavouritesViewState(mFavoritesView, isFavorite);
	}

	/**
	 * Every argument goes into the Bundle so it survives fragment recreation; the private getters
	 * and the is...EnabledForCurrentUser overrides read the same keys back.
	 */
	public static GurbaniSearchableAutoScrollListViewFragment newInstance(AbstractSearchableTranslatableLine inputLineData,
	                                                                      boolean isOpenFromLastPositionInHistory,
	                                                                      boolean isEngTransliterationEnabled,
	                                                                      boolean isEngTransEnabled,
	                                                                      boolean isPunjabiTransEnabled,
	                                                                      boolean isPunjabiTeekaEnabled,
	                                                                      boolean isFaridkotTeekaEnabled,
	                                                                      boolean isHindiTransEnabled,
	                                                                      boolean isHindiTeekaEnabled) {
		Bundle args = new Bundle();
		GurbaniSearchableAutoScrollListViewFragment fragment = new GurbaniSearchableAutoScrollListViewFragment();
		args.putSerializable("inputData", inputLineData);
		args.putBoolean("isOpenFromLastPositionInHistory", isOpenFromLastPositionInHistory);
		args.putBoolean("isEngTransliterationEnabled", isEngTransliterationEnabled);
		args.putBoolean("isEngTransEnabled", isEngTransEnabled);
		args.putBoolean("isPunjabiTransEnabled", isPunjabiTransEnabled);
		args.putBoolean("isPunjabiTeekaEnabled", isPunjabiTeekaEnabled);
		args.putBoolean("isFaridkotTeekaEnabled", isFaridkotTeekaEnabled);
		args.putBoolean("isHindiTransEnabled", isHindiTransEnabled);
		args.putBoolean("isHindiTeekaEnabled", isHindiTeekaEnabled);
		fragment.setArguments(args);
		return fragment;
	}

	public GurbaniSearchableAutoScrollListViewFragment() {
	}


	/**
	 * The attaching context must implement the listener interface, otherwise a ClassCastException
	 * naming the context is thrown; a listener that is already set is kept.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			if(mListener == null) {
				mListener = (OnGurbaniSearchableAutoScrollListViewFragmentListener) context;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(context	+ " must implement OnGurbaniSearchableAutoScrollListViewFragmentListener");
		}
	}

	/**
	 * Clears the listener only when it is the context itself, which is the one taken in onAttach.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if(mListener == getContext()) {
			mListener = null;
		}
	}

	private AbstractSearchableTranslatableLine getSearchableLineFromInput() {
		return (AbstractSearchableTranslatableLine)requireArguments().getSerializable("inputData");
	}

	private boolean isOpenFromLastPositionInHistory() {
		return requireArguments().getBoolean("isOpenFromLastPositionInHistory");
	}

	/**
	 * Opening from history takes priority: the application's stored SearchMeta for the input line
	 * is used and any saved instance state is ignored. Otherwise the meta saved by
	 * onSaveInstanceState is restored, and with neither the pending meta stays as it was.
	 */
	protected void initSearchMetaForResume(Bundle savedInstanceState) {

		if (isOpenFromLastPositionInHistory()) {
			//Restore activity state for this shabad from history
			AbstractSearchableTranslatableLine searchableLineFromInput = getSearchableLineFromInput();
			GurbaniSearchApplication app = (GurbaniSearchApplication)requireActivity().getApplication();
			mSearchMetaForResume =
					app.getSearchMeta(searchableLineFromInput);
		}
		else if (savedInstanceState != null) {
			mSearchMetaForResume =
					(SearchMeta) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE);
		}
	}

	/**
	 * Caches the favourites icon so onInitView and post-execute can update it.
	 */
	@Override
	protected void onCreateView(@NonNull View root) {
		super.onCreateView(root);
		mFavoritesView = (ImageView) root.findViewById(R.id.FavoritesView);
	}

	/**
	 * The resume meta is resolved first so that the first load, started from onResume, can apply
	 * it.
	 */
	@Override
	protected void onInitView(@NonNull ListView listView, Bundle savedInstanceState) {

		initSearchMetaForResume(savedInstanceState);

		mFavoritesView.setVisibility(View.VISIBLE);
		initFavoritesView(mFavoritesView, getSearchableLineFromInput());

		if (listView instanceof AutoScrollableListView) {
			final AutoScrollableListView autoScrollableListView = (AutoScrollableListView) listView;
			autoScrollableListView.setOnGestureListener(new GestureDetector.SimpleOnGestureListener() {

				// A fling counts as horizontal only when vertical drift stays under
				// SWIPE_MAX_OFF_PATH and both the distance and the horizontal speed exceed their
				// minimums. Any fling with a start event is consumed even when neither direction
				// matches; only a null start event returns false.
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 != null) {
						if ((Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH) &&
								(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) &&
								(Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
							//Swipe right to left
							loadNextShabad();
							return true;
						}

						if ((Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH) &&
								(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) &&
								(Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
							//Swipe left to right
							loadPrevShabad();
						}
						return true;
					}
					return false;
				}



			});

			// Records where the user left the list so the anchor toggle and the saved SearchMeta
			// can restore it, and keeps the title's anchor-direction icon current.
			autoScrollableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView listView, int scrollState) {

					if(listView == null) {
						return;
					}
					final Adapter adapter = listView.getAdapter();
					if(!(adapter instanceof LineListViewAdaptor)) {
						return;
					}

					// Only the settled position is recorded, not each intermediate scroll step.
					if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						return;
					}

					AutoScrollableListView.ScrollState auto_scroll_state = AutoScrollableListView.ScrollState.READY;

					if (listView instanceof AutoScrollableListView) {
						auto_scroll_state = ((AutoScrollableListView) listView).getScrollingState();
					}

					// While auto-scroll is running, its movement is not treated as user browsing.
					if(auto_scroll_state != AutoScrollableListView.ScrollState.READY && AutoScrollableListView.ScrollState.PAUSED != auto_scroll_state) {
						//Only process the callback when the auto-scroll is ready or paused
						return;
					}

					// Adapter position of the iterator's anchor line, compared below with the
					// visible range.
					final int anchorPosition = ((LineListViewAdaptor)adapter).getPosition(mLineGroupIterator.getAnchor());
					final MutableLiveData<SerializableJSON> uiStateLiveData = mListener.getUiStateLiveData();
					//COMPUTE OFFSET from top of anchor
					final int firstVisiblePosition = listView.getFirstVisiblePosition();
					final int lastVisiblePosition = listView.getLastVisiblePosition();

					// Anchor on screen: store its pixel offset. For example, with the anchor at
					// position 12 and the first visible at 10, child index 2 is read and a top of
					// 140 is stored as anchorLineOffset. An existing UserScrollDataForList is
					// updated in place so its other fields survive; any other stored type is
					// replaced by a fresh object.
					if(anchorPosition >= firstVisiblePosition && anchorPosition <= lastVisiblePosition) {
						SerializableJSON uiState = uiStateLiveData.getValue();
						if(!(uiState instanceof UserScrollDataForList)) {
							uiState = new UserScrollDataForList();
						}
						final UserScrollDataForList userScrollDataForList = (UserScrollDataForList) uiState;
						final View anchorView = listView.getChildAt(anchorPosition - firstVisiblePosition);
						if(anchorView != null) {
							userScrollDataForList.anchorLineOffset = anchorView.getTop();
							uiStateLiveData.setValue(userScrollDataForList);
						}
					} else { // anchorPosition > lastVisiblePosition || anchorPosition < firstVisiblePosition)
						//User scrolled away from anchor, remember the top position so that it can be brought back to the user, e.g. when toggling back
						if(listView.getChildAt(0) != null) {
							SerializableJSON uiState = uiStateLiveData.getValue();
							if(!(uiState instanceof UserScrollDataForList)) {
								uiState = new UserScrollDataForList();
							}
							final UserScrollDataForList userScrollDataForList = (UserScrollDataForList) uiState;
							userScrollDataForList.offsetFromTopForLastVisitedView = listView.getChildAt(0).getTop();
							userScrollDataForList.lastVisitedViewPosition = firstVisiblePosition;
							uiStateLiveData.setValue(userScrollDataForList);
						}
					}
				}

				@Override
				public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Sets the title icon from where the anchor lies relative to the visible
					// range; for example, with the first visible at 5 and four items visible the
					// range is 5 to 8, so an anchor at 3 gives the up icon and one at 9 the down
					// icon.
					final Adapter adapter = listView.getAdapter();
					if(!(adapter instanceof LineListViewAdaptor)) {
						return;
					}

					final int anchorPosition = ((LineListViewAdaptor)adapter).getPosition(mLineGroupIterator.getAnchor());

					final TitleFragment titleFragment = mListener.getTitleFragment();
					// The title fragment may not exist yet, in which case the icon is skipped.
					if(titleFragment == null) return;

					if(anchorPosition>=firstVisibleItem && anchorPosition <= (firstVisibleItem+visibleItemCount-1)) {
						titleFragment.setTitleLeftIcon(R.drawable.anchor_location_current);
					} else if(anchorPosition < firstVisibleItem){
						titleFragment.setTitleLeftIcon(R.drawable.anchor_location_up);
					} else { //anchorPosition is below last visible item
						titleFragment.setTitleLeftIcon(R.drawable.anchor_location_down);
					}
				}
			});//ListView.OnScrollListener()

		}//	if (listView instanceof AutoScrollableListView)


	}//onInitView()


	/**
	 * If the anchor is on screen and a browsed position was recorded, jumps back to that position
	 * and offset; otherwise jumps to the anchor using its recorded offset when one exists.
	 * lineToSelect is used only when there is no iterator, and a uiState of any other type just
	 * selects the anchor.
	 */
	public void toggleBetweenAnchorAndLastBrowsedPosition(Object uiState, final Line lineToSelect) {
		if(mListView == null) {
			return;
		}
		final Adapter adapter = mListView.getAdapter();
		if(!(adapter instanceof LineListViewAdaptor)) {
			return;
		}
		final LineListViewAdaptor adaptor = (LineListViewAdaptor)adapter;
		final int position = adaptor.getPosition(mLineGroupIterator!=null?mLineGroupIterator.getAnchor():lineToSelect);
		final int firstVisiblePosition = mListView.getFirstVisiblePosition();
		final int lastVisiblePosition = mListView.getLastVisiblePosition();

		if(uiState instanceof UserScrollDataForList) {
			final UserScrollDataForList userScrollDataForList = (UserScrollDataForList) uiState;
			Integer lastVisitedViewPosition = userScrollDataForList.lastVisitedViewPosition;
			int offsetFromTopForLastVisitedView= userScrollDataForList.offsetFromTopForLastVisitedView;
			Integer anchorLineOffset = userScrollDataForList.anchorLineOffset;
			if(position >= firstVisiblePosition && position <= lastVisiblePosition && lastVisitedViewPosition != null) {
				//Anchor is on current visible screen
				//Change to user browsed position
				mListView.setSelectionFromTop(lastVisitedViewPosition, offsetFromTopForLastVisitedView);
			} else {
				//Anchor is not visible on current screen
				//Change to Anchor position
				if(anchorLineOffset != null) {
					mListView.setSelectionFromTop(position, anchorLineOffset);
				} else {
					mListView.setSelection(position);
				}
			}
		} else {
			mListView.setSelection(position);
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// The anchor is null when no iterator exists yet; the saved meta is read back by
		// initSearchMetaForResume after recreation.
		outState.putSerializable(SAVED_INSTANCE_STATE_DATA_FOR_RESUME_FROM_LAST_OPENED_STATE, getSearchMetaForCurrentPosition(mLineGroupIterator!=null?mLineGroupIterator.getAnchor():null));
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		// Snapshot of the current position becomes the pending meta, so the reload in onResume
		// returns to the same place after a pause.
		mSearchMetaForResume = getSearchMetaForCurrentPosition(mLineGroupIterator.getAnchor());
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume reloads the current shabad with no progress delay, applying any pending
		// resume meta, which onPause sets to the position shown.
		AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener appplyAnchorMetaListener = new AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener() {
			@Override
			public void onApply() {
				mSearchMetaForResume = null;
			}

			@Override
			public SearchMeta getSearchMetaToApply() {
				return mSearchMetaForResume;
			}
		};

		// A zero delay lets the progress indicator appear without waiting.
		loadShabadInViewAndUpdateDependentViews(SearchSeekDirection.RELOAD_CURRENT, appplyAnchorMetaListener, 0L);
	}

	private void loadHomeShabad() {
		// Each navigation load builds the same kind of listener: it hands any pending resume meta
		// to the load and clears it once applied. User-triggered loads wait 100 ms before showing
		// progress.
		AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener appplyAnchorMetaListener = new AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener() {
			@Override
			public void onApply() {
				mSearchMetaForResume = null;
			}

			@Override
			public SearchMeta getSearchMetaToApply() {
				return mSearchMetaForResume;
			}
		};
		// HOME resets the iterator to its starting shabad in the background task.
		loadShabadInViewAndUpdateDependentViews(SearchSeekDirection.HOME, appplyAnchorMetaListener, 100L);
	}

	private void loadPrevShabad() {
		AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener appplyAnchorMetaListener = new AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener() {
			@Override
			public void onApply() {
				mSearchMetaForResume = null;
			}

			@Override
			public SearchMeta getSearchMetaToApply() {
				return mSearchMetaForResume;
			}
		};
		//check if prev shabad exists
		if(mLineGroupIterator.hasPrev()) {
			loadShabadInViewAndUpdateDependentViews(SearchSeekDirection.PREV, appplyAnchorMetaListener, 100L);
		}
	}

	private void loadNextShabad() {
		AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener appplyAnchorMetaListener = new AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener() {
			@Override
			public void onApply() {
				mSearchMetaForResume = null;
			}

			@Override
			public SearchMeta getSearchMetaToApply() {
				return mSearchMetaForResume;
			}
		};
		//check if next shabad exists
		if(mLineGroupIterator.hasNext()) {
			loadShabadInViewAndUpdateDependentViews(SearchSeekDirection.NEXT, appplyAnchorMetaListener, 100L);
		}
	}

	private void loadShabadInViewAndUpdateDependentViews(SearchSeekDirection direction, AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener onApplyAnchorMetaListener, long showProgressWithDelayMillis) {
		// The task is built before the flag check, so a request made during another load is simply
		// discarded.
		ListViewShabadLoaderAsyncTask task = new ListViewShabadLoaderAsyncTask(GurbaniSearchableAutoScrollListViewFragment.this, onApplyAnchorMetaListener, showProgressWithDelayMillis);
		if(isLoadingShabad.compareAndSet(false,true)) {
			executeTask(task, new InputHolder(direction));
		}
	}

	/**
	 * On Honeycomb and later the thread-pool executor is used explicitly; older platforms use
	 * plain execute.
	 */
	private void executeTask(final AsyncTask<InputHolder, Integer, ResultHolder> task, final InputHolder inputHolder) {

		if (BackwardsCompatibility.isHoneycombOrLater()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputHolder);
		} else {
			task.execute(inputHolder);
		}
	}
	/**
	 * Lets the host reload the shown shabad with its own apply listener and delay.
	 */
	@Override
	public void reloadShabad(AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener onApplyAnchorMetaListener, long showProgressWithDelayMillis) {
		loadShabadInViewAndUpdateDependentViews(SearchSeekDirection.RELOAD_CURRENT, onApplyAnchorMetaListener, showProgressWithDelayMillis);
	}

	/**
	 * Builds the meta from the first available source: the populated list (adapter scale, first
	 * visible line, top offset of the first child), else the pending resume meta including its
	 * scratch data and scrollX, else the iterator's anchor with default scale 1.0 and zero
	 * offsets. The offset is always recorded as relative here.
	 */
	@Override
	public SearchMeta getSearchMetaForCurrentPosition(final Line anchor) {
		SerializableJSON scratchData = mListener.getUiStateLiveData().getValue();
		float fontScale = 1.0f;
		int scrollX = 0;
		int scrollY = 0;
		AbstractSearchableTranslatableLine topLineInVisibleRange = null;
		boolean isScrollOffsetAbsolute = false;
		final Adapter adapter = mListView!=null?mListView.getAdapter():null;
		if(adapter != null
				&& mListView.getChildCount() > 0) {
			// Scale stays 1.0 for adapters other than LineListViewAdaptor.
			fontScale = adapter instanceof LineListViewAdaptor ? ((LineListViewAdaptor)adapter).getFontScale() : 1.0f;
			topLineInVisibleRange = (AbstractSearchableTranslatableLine) adapter.getItem(mListView.getFirstVisiblePosition());
			scrollY = mListView.getChildAt(0).getTop();
		} else if(mSearchMetaForResume != null) {
			//This is possible at the very first entry, because anchor may be loading at the moment
			//and therefore the list view has no items yet
			fontScale = mSearchMetaForResume.getScale();
			topLineInVisibleRange = (AbstractSearchableTranslatableLine) mSearchMetaForResume.getTopLineInVisiblePage();
			scrollY = mSearchMetaForResume.getScrollY ();
			scrollX = mSearchMetaForResume.getScrollX ();
			scratchData = mSearchMetaForResume.getScratchData();
		} else {
			topLineInVisibleRange = (AbstractSearchableTranslatableLine) mLineGroupIterator.getAnchor ();
		}

		final SearchMeta searchMeta = new SearchMeta(anchor, topLineInVisibleRange, fontScale, scrollX, scrollY, isScrollOffsetAbsolute, scratchData);
		return searchMeta;
	}
	@Override
	protected LineGroupIterator initLineGroupIterator(Context context) {
		final AbstractSearchableTranslatableLine resultLine = getSearchableLineFromInput();
		final DataSource dataSource = DataSource.getDataSource(resultLine);
		final String iterationId = DataSource.AMRIT_KIRTAN == dataSource? resultLine.getShabadIndex (): resultLine.getGroupId();
		final IterationType iterationType = DataSource.AMRIT_KIRTAN == dataSource ? IterationType.SHABAD_WISE_INDEX : IterationType.SHABAD_WISE_ID;

		return new ShabadIterator(context, mPrivateHandler, iterationId, resultLine, dataSource, iterationType);
	}



	@Override
	protected String getSearchPopUpPrefixId() {
		final AbstractSearchableTranslatableLine searchableLineFromInput = getSearchableLineFromInput();
		return searchableLineFromInput.getGroupId();
	}

	@Override
	public Line getTopLineInVisibleRange() {
		if (mListView == null) {
			return null;
		}

		final Adapter adapter = mListView.getAdapter();
		if (adapter == null) {
			return null;
		}

		return (Line) adapter.getItem(mListView.getFirstVisiblePosition());
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.shabad_options_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled by the superclass win; only unhandled ones are checked against the home,
		// next and previous menu ids.
		if(!super.onOptionsItemSelected(item)) {
			final int itemId = item.getItemId();
			if (itemId == R.id.browse_home) {
				loadHomeShabad();
				return true;
			}
			if (itemId == R.id.browse_next) {
				loadNextShabad();
				return true;
			}
			if (itemId == R.id.browse_prev) {
				loadPrevShabad();
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public boolean isEngTransliterationEnabledForCurrentUser() {
		return requireArguments().getBoolean("isEngTransliterationEnabled");
	}

	@Override
	public boolean isEngTranslationEnabledForCurrentUser() {
		return requireArguments().getBoolean("isEngTransEnabled");
	}

	@Override
	public boolean isPunjabiRegularTranslationEnabledForCurrentUser() {
		return requireArguments().getBoolean("isPunjabiTransEnabled");
	}

	@Override
	public boolean isPunjabiTeekaEnabledForCurrentUser() {
		return requireArguments().getBoolean("isPunjabiTeekaEnabled");
	}

	@Override
	public boolean isFaridkotTeekaEnabledForCurrentUser() {
		return requireArguments().getBoolean("isFaridkotTeekaEnabled");
	}

	@Override
	public boolean isHindiRegularTranslationEnabledForCurrentUser() {
		return requireArguments().getBoolean("isHindiTransEnabled");
	}

	@Override
	public boolean isHindiTeekaEnabledForCurrentUser() {
		return requireArguments().getBoolean("isHindiTeekaEnabled");
	}

	/**
	 * Shows the searching text, after the given delay.
	 */
	private void showProgressDialog(long showProgressWithDelayMillis) {
		showProgressDialog(getResources().getText(R.string.searching), showProgressWithDelayMillis);
	}

	/**
	 * UI work runs only while this fragment is at least RESUMED; otherwise the result is dropped,
	 * though the load flag is still cleared at the end.
	 */
	private void onListViewShabadLoaderPostExecute(ResultHolder result, AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener onApplyAnchorMetaListener) {
		final Lifecycle lifecycle    = getLifecycle();
		final Lifecycle.State state  = lifecycle.getCurrentState();
		if(state.isAtLeast(Lifecycle.State.RESUMED)) {
			final Context context        = requireActivity().getApplicationContext();
			final GurbaniSearchApplication app = (GurbaniSearchApplication) requireActivity().getApplication();
			final SearchMeta searchMetaToApply = onApplyAnchorMetaListener != null ? onApplyAnchorMetaListener.getSearchMetaToApply() : null;
			if (result != null) {
				// Favourites state is updated only when the anchor is a searchable line or null,
				// which keeps the cast below valid.
				if(mFavoritesView != null && (result.mAnchorLine instanceof AbstractSearchableTranslatableLine|| result.mAnchorLine == null) ) {
					setFavouritesViewState (mFavoritesView, (AbstractSearchableTranslatableLine) result.mAnchorLine);
				}

				final LineGroup<? extends Line> lineGroup = result.mLineGroup;
				// Lines are upcast to Line for the adapter's list type.
				final List<Line> mGurbaniLines = lineGroup.getLines().stream().map(line -> (Line) line).collect(Collectors.toList());

				ViewCompat.setNestedScrollingEnabled(mListView, true);
				// A new adapter is created for every load, carrying the anchor and the group's
				// unique id.
				final LineListViewAdaptor adapter = new LineListViewAdaptor(context, getTranslationContext(app), result.mAnchorLine, mGurbaniLines, lineGroup.getUniqueId());
				mListView.setAdapter(adapter);
				// Pending meta takes precedence over highlighting: its scratch data is republished
				// to the live data before positioning, its scale is applied, and onApply clears
				// the pending meta so it is used only once.
				if (searchMetaToApply != null) {
					mListener.getUiStateLiveData().setValue(searchMetaToApply.getScratchData ());
					// A relative offset restores the top line scrolled by scrollY; an absolute one
					// only brings the line into view.
					if (!searchMetaToApply.isScrollOffsetAbsolute()) {
						if (mListView instanceof AutoScrollableListView) {
							((AutoScrollableListView) mListView).requestPositionToScreenWithOffset(adapter.getPosition(searchMetaToApply.getTopLineInVisiblePage()), searchMetaToApply.getScrollY(), true);
						} else {
							mListView.setSelectionFromTop(adapter.getPosition(searchMetaToApply.getTopLineInVisiblePage()), searchMetaToApply.getScrollY());
						}
					} else {
						if (mListView instanceof AutoScrollableListView) {
							((AutoScrollableListView) mListView).requestPositionToScreen(adapter.getPosition(searchMetaToApply.getTopLineInVisiblePage()), true);
						} else {
							mListView.setSelection(adapter.getPosition(searchMetaToApply.getTopLineInVisiblePage()));
						}
					}
					adapter.setFontScale(searchMetaToApply.getScale());
					onApplyAnchorMetaListener.onApply();
				} else if (result.getIndxOfHighlightedLine() >= 0) {
					if (mListView instanceof AutoScrollableListView) {
						((AutoScrollableListView) mListView).requestPositionToScreen(result.getIndxOfHighlightedLine(), true);
					} else {
						mListView.setSelection(result.getIndxOfHighlightedLine());
					}
				}

				final Activity activity = getActivity();
				// The host gets the new group and a sample line; the menu is then invalidated so
				// navigation items reflect the new position.
				mListener.onTopVisibleLineChanged(result.mLineGroup, mLineGroupIterator.getSampleLineOfCurrentLoadedLineGroup());
				//This will force options menu to refresh
				if (activity != null) {
					activity.invalidateOptionsMenu();
				}
			}
			dismissProgressDialog();
		}
		isLoadingShabad.set(false);
	}

	@Override
	protected List<SearchPopupWindow.CustomSearchPlugin> getCustomSearchPlugins() {
		return null;
	}

	@Override
	protected boolean isNextAndPrevSupported() {
		return true;
	}

	@Override
	protected boolean isSearchPopUpEnabled() {
		return false;
	}

	/**
	 * Host contract: beyond the base listener it must expose the shared UI-state live data and the
	 * title fragment.
	 */
	public interface OnGurbaniSearchableAutoScrollListViewFragmentListener extends GurbaniViewFragment.OnGurbaniViewFragmentListener {
		public MutableLiveData<SerializableJSON> getUiStateLiveData();
		public TitleFragment getTitleFragment();
	}

	/**
	 * Scroll state stored in the live data and in SearchMeta scratch data; a null Integer means
	 * "not recorded" and is left out of the JSON.
	 */
	public static class UserScrollDataForList implements Serializable, SerializableJSON {
		final static String LAST_VISITED_VIEW_POSITION = "lastVisitedViewPosition";
		final static String OFFSET_FROM_TOP_FOR_LAST_VISITED_VIEW = "offsetFromTopForLastVisitedView";
		final static String ANCHOR_LINE_OFFSET = "anchorLineOffset";

		//Position of last browsed view, if anchor is out of current view
		Integer lastVisitedViewPosition;
		int offsetFromTopForLastVisitedView;

		//Offset of the anchor line from the top, if anchor is in view
		Integer anchorLineOffset;

		public UserScrollDataForList() {
			lastVisitedViewPosition = null;
			anchorLineOffset = null;
		}

		/**
		 * Serialisation failure yields an empty string instead of an exception.
		 */
		@Override
		public String toJSONString() {
			try {
				return toJSONObject().toString();
			} catch (JSONException e) {}

			return "";
		}

		public JSONObject toJSONObject() throws JSONException {
			final JSONObject jsonObject = new JSONObject();
			// The classType tag identifies this scratch-data type inside SearchMeta.
			jsonObject.put("classType", SearchMeta.UserScrollableDataType.SEARCHABLE_AUTO_SCROLL_LIST_VIEW.getValue());
			put(jsonObject, LAST_VISITED_VIEW_POSITION, lastVisitedViewPosition);
			jsonObject.put(OFFSET_FROM_TOP_FOR_LAST_VISITED_VIEW, offsetFromTopForLastVisitedView);
			put(jsonObject, ANCHOR_LINE_OFFSET, anchorLineOffset);
			return jsonObject;
		}
		/**
		 * Omits the key for null so fromJSONString can restore the null.
		 */
		private void put(final JSONObject jsonObject,
		                 final String key,
		                 final Integer value) throws JSONException {
			if(value != null) {
				jsonObject.put(key, value);
			}
		}

		/**
		 * Missing keys restore null for the positions and 0 for the browsed-view offset. On a
		 * parse error fields keep whatever was set before the failure, and the same instance is
		 * returned in every case.
		 */
		@SuppressWarnings("unused")
		@Override
		public UserScrollDataForList fromJSONString(String jsonSrcString) {
			try {
				final JSONObject jsonObject = new JSONObject(jsonSrcString);

				this.lastVisitedViewPosition = jsonObject.has(LAST_VISITED_VIEW_POSITION) ? jsonObject.getInt(LAST_VISITED_VIEW_POSITION) : null;
				this.offsetFromTopForLastVisitedView  = jsonObject.optInt(OFFSET_FROM_TOP_FOR_LAST_VISITED_VIEW, 0);
				this.anchorLineOffset  = jsonObject.has(ANCHOR_LINE_OFFSET) ? jsonObject.getInt(ANCHOR_LINE_OFFSET) : null;
			} catch (JSONException ignored) {}
			return this;
		}
	}

	/**
	 * Result passed from the background thread: the group, its anchor and the anchor's index
	 * within the group.
	 */
	private static final class ResultHolder {
		private final int mIndxOfHighlightedLine;
		private final LineGroup<? extends Line> mLineGroup;
		private final Line mAnchorLine;

		public ResultHolder (final int indxOfHighlightedLine,
		                     final LineGroup<? extends Line> lineGroup,
		                     final Line anchor) {
			this.mIndxOfHighlightedLine = indxOfHighlightedLine;
			this.mLineGroup = lineGroup;
			this.mAnchorLine = anchor;
		}

		int getIndxOfHighlightedLine () {
			return mIndxOfHighlightedLine;
		}
	}

	/**
	 * Wraps the seek direction as the single task parameter.
	 */
	private static final class InputHolder {
		private final SearchSeekDirection mDirection;

		InputHolder(final SearchSeekDirection direction) {
			this.mDirection = direction;
		}
	}

	/**
	 * Holds the fragment weakly so a pending load does not keep it alive; the iterator is captured
	 * at construction so the background step never touches the fragment.
	 */
	private static class ListViewShabadLoaderAsyncTask extends AsyncTask<InputHolder, Integer, ResultHolder> {

		private final WeakReference<GurbaniSearchableAutoScrollListViewFragment> fragmentWeakReference;
		private final LineGroupIterator lineGroupIterator;
		private final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener srcMetaApplyListener;
		private final long showProgressWithDelayMillis;

		public ListViewShabadLoaderAsyncTask(final GurbaniSearchableAutoScrollListViewFragment activityWeakReference,
		                                     final AbstractBaseSlidingMenuFullScreenFragmentActivity.OnSearchMetaApplyListener onApplyAnchorMetaListener,
		                                     final long showProgressWithDelayMillis) {
			this.fragmentWeakReference = new WeakReference<>(activityWeakReference);
			this.srcMetaApplyListener = onApplyAnchorMetaListener;
			this.showProgressWithDelayMillis = showProgressWithDelayMillis;
			this.lineGroupIterator = activityWeakReference.mLineGroupIterator;
		}

		/**
		 * Yields the fragment only if it is still referenced, has a view and its view lifecycle is
		 * at least STARTED.
		 */
		private Optional<GurbaniSearchableAutoScrollListViewFragment> getFragment() {
			return Optional.ofNullable(fragmentWeakReference.get())
					.map(fragment ->
					{
						if(fragment.getView() == null) {
							return null;
						}
						final Lifecycle lifecycle    = fragment.getViewLifecycleOwner().getLifecycle();
						final Lifecycle.State state  = lifecycle.getCurrentState();
						if(state.isAtLeast(Lifecycle.State.STARTED)) {
							return fragment;
						} else {
							return null;
						}
					});
		}

		@Override
		protected void onPreExecute() {
			getFragment().ifPresent(fragment -> fragment.showProgressDialog(showProgressWithDelayMillis));
		}

		@Override
		protected ResultHolder doInBackground(final InputHolder... serviceType) {
			// Exactly one input is accepted.
			if (serviceType.length != 1) {
				throw new IllegalArgumentException();
			}
			SearchSeekDirection direction = serviceType[0].mDirection;

			LineGroup<? extends Line> lineGroup;
			if(SearchSeekDirection.HOME == direction) {
				// HOME rewinds the iterator before reading the current group; RELOAD_CURRENT just
				// rereads it.
				lineGroupIterator.inlineReset();

				lineGroup = lineGroupIterator.get();
			} else if(SearchSeekDirection.RELOAD_CURRENT== direction) {
				lineGroup = lineGroupIterator.get();
			} else if(SearchSeekDirection.PREV == direction) {
				lineGroup = lineGroupIterator.prev(false,
						LineGroupIterator.AsyncProcessingType.AUTO);
			} else if(SearchSeekDirection.NEXT == direction) {
				lineGroup = lineGroupIterator.next(false,
						LineGroupIterator.AsyncProcessingType.AUTO);
			} else {
				throw new RuntimeException("Seek Direction "+direction.name()+" not supported");
			}

			final Line anchor = lineGroupIterator.getAnchor();
			// indexOf gives -1 when the anchor is not in this group, which post-execute treats as
			// "nothing to highlight".
			int indxOfHighlightedLine = lineGroup.getLines().indexOf(anchor);

			return new ResultHolder(indxOfHighlightedLine,
					lineGroup,
					anchor);
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(final ResultHolder result) {
			// Delegates UI work only to a live, started fragment, then clears the flag through the
			// weak reference alone, so a load that finishes while the view is stopped still allows
			// later loads.
			getFragment()
					.ifPresent(fragment -> fragment.onListViewShabadLoaderPostExecute(
							result,
							srcMetaApplyListener));
			Optional.ofNullable(fragmentWeakReference.get())
					.ifPresent(fragment -> fragment.isLoadingShabad.set(false));
		}
	}


}//GurbaniSearchableAutoScrollListViewFragment
