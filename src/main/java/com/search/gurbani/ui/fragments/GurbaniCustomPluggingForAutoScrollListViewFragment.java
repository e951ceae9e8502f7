/*
 * Plugs custom search modes for vaar, ang, first character, word, kosh word and kosh page into a
 * SearchPopupWindow, and keeps a reading session for bookmarks on top of the auto-scroll list
 * fragment. The numeric modes check the entered number against source metadata read through
 * LuceneSearch, then start an AsyncTask that moves the shared LineGroupIterator on a worker
 * thread. The task's onPostExecute goes through a weak reference to the fragment, which builds a
 * LineListViewAdaptor for the loaded group, restores the saved bookmark position and tells the
 * listener which line is on top. The first-character and word modes search inside the visible view
 * instead. The reading session survives recreation through the saved-state bundle and is handed to
 * a BookmarkStrategy whenever a bookmark is saved.
 */
package com.search.gurbani.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.search.gurbani.DataSource;
import com.search.gurbani.TranslationContext;
import com.search.gurbani.VaarSourceMeta;
import com.search.gurbani.adaptors.LineGroupIterator;
import com.search.gurbani.adaptors.LineListViewAdaptor;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.lucene.BookmarkedLine;
import com.search.gurbani.lucene.KoshLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.LineGroup;
import com.search.gurbani.lucene.VaarLine;
import com.search.gurbani.lucene.search.LuceneSearch;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.bookmarks.BookmarkStrategy;
import com.search.gurbani.ui.bookmarks.ReadingSession;
import com.search.gurbani.ui.widgets.SearchPopupWindow;
import com.search.gurbani.views.GurmukhiIndexedAutoCompleteTextView;
import com.search.gurbani.views.SearchableView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class GurbaniCustomPluggingForAutoScrollListViewFragment extends GurbaniAutoScrollListViewFragment {

	/**
	 * Session stats for the current reading: the start line is set once, while the end line and
	 * end time are overwritten on every bookmark save.
	 */
	private ReadingSession readingSession;

	/**
	 * Only the first call takes effect; while a start line is already recorded, later calls leave
	 * both the start line and the start time untouched.
	 */
	protected void onStartReadingSessionLine(final BookmarkedLine startBookmark) {
		if(null == this.readingSession.getStartLine()) {
			this.readingSession.startLine(startBookmark);
			this.readingSession.startTime(new Date());
		}
	}

	@Override
	protected void onPreCreate(Bundle bundle) {
		super.onPreCreate(bundle);
		// A restored bundle wins over any existing session; with no bundle, an existing session
		// (for example on a reused instance) is kept and a fresh one is created only when none
		// exists.
		if (bundle != null) {
			readingSession = (ReadingSession) bundle.getSerializable("KEY_READING_SESSION");
		} else if(null == readingSession) {
			readingSession = new ReadingSession(null);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		// Uses the same key that onPreCreate reads back, so the session survives recreation.
		bundle.putSerializable("KEY_READING_SESSION", readingSession);
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Stamps the session's end line, end time and last-page flag before handing the whole session
	 * to the strategy, so the strategy always sees a complete session.
	 */
	protected final void saveBookmark(
		final BookmarkStrategy bookmarkStrategy,
		final BookmarkedLine bookmark,
		final boolean isAtLastLineInPage) {
		this.readingSession.endLine(bookmark);
		this.readingSession.endTime(new Date());
		this.readingSession.onLastPage(isAtLastLineInPage);
		bookmarkStrategy.onSaveBookmark(this.readingSession);
	}

	/**
	 * The bookmark callbacks resolve their strategy from the captured lineGroupUniqueId, not from
	 * the bookmarkGroupId argument the adaptor passes in.
	 */
	protected LineListViewAdaptor<Line> getListViewAdaptor(
		final Context context,
		final TranslationContext translationContext,
		final List<Line> lines,
		final String lineGroupUniqueId) {
		return new LineListViewAdaptor<>(
			context,
			translationContext,
			lines,
			lineGroupUniqueId,
			new LineListViewAdaptor.OnBookmarkedListener<Line>() {
				@Override
				public void onClearBookmark(
					@NonNull final Context bookmarkContext,
					@NonNull final String bookmarkGroupId) {
					GurbaniCustomPluggingForAutoScrollListViewFragment
						.this
						.getBookmarkStrategy()
						.apply(lineGroupUniqueId)
						.onClearBookmark();
				}

				@Override
				public void onSaveBookmark(
					@NonNull final Context bookmarkContext,
					@NonNull final String bookmarkGroupId,
					@NonNull final Line line,
					final boolean atStartOfHeader) {
					// The last-page flag is true only when the bookmarked line starts a header and
					// the iterator has no further group after the current one; the BookmarkedLine
					// gets an empty second argument.
					GurbaniCustomPluggingForAutoScrollListViewFragment.this.saveBookmark(
						GurbaniCustomPluggingForAutoScrollListViewFragment.this.getBookmarkStrategy().apply(lineGroupUniqueId),
						new BookmarkedLine(line, ""),
						atStartOfHeader && !GurbaniCustomPluggingForAutoScrollListViewFragment.this.mLineGroupIterator.hasNext());
				}
			});
	}

	/**
	 * Supplies the bookmark strategy for a group id; subclasses decide how bookmarks are stored
	 * per group.
	 */
	protected abstract Function<String, BookmarkStrategy> getBookmarkStrategy();

	private void showProgressDialog() {
		showProgressDialog(getResources().getText(R.string.searching), 100L);
	}

	/**
	 * Runs on the UI thread after a search task finishes, and does nothing at all, not even
	 * dismissing the dialog, unless the fragment is at least RESUMED. A null or empty group leaves
	 * the list as it was, but the dialog is still dismissed.
	 */
	private void onPostExecute(String uniqueBaniId, LineGroup<? extends Line> lineGroup) {
		if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
			if (null != lineGroup && lineGroup.getLineCount() > 0) {
				final ListView listView = mListView;
				final FragmentActivity activity = requireActivity();
				final GurbaniSearchApplication application = (GurbaniSearchApplication)requireActivity().getApplication();
				// The cast to Line turns the wildcard-typed group contents into a List<Line> that
				// the adaptor accepts.
				final List<Line> lines = lineGroup
					.getLines()
					.stream()
					.map(line -> (Line)line)
					.collect(Collectors.toList());
				ViewCompat.setNestedScrollingEnabled(listView, true);
				final LineListViewAdaptor<Line> listViewAdaptor = getListViewAdaptor(
					activity,
					getTranslationContext(application),
					lines,
					uniqueBaniId);
				listViewAdaptor.enableBookmark(true);
				listView.setAdapter(listViewAdaptor);
				// Restores the saved bookmark only when its line belongs to this group:
				// getPosition returning -1 means it is elsewhere, and then the selection is left
				// unchanged.
				BookmarkedLine bookmarkedLine = getBookmarkStrategy()
					.apply(uniqueBaniId)
					.getBookmark();
				if (null != bookmarkedLine) {
					int position = listViewAdaptor
						.getPosition(bookmarkedLine.mLine);
					if (position > -1) {
						listViewAdaptor.setBookMarkPosition(bookmarkedLine.mLine);
						listView.setSelection(position);
					}
				}
				// Read after setSelection, so the listener sees the restored bookmark row as the
				// top line rather than row 0.
				final int firstVisibleRow = listView.getFirstVisiblePosition();
				mListener.onTopVisibleLineChanged(lineGroup, listViewAdaptor.getItem(firstVisibleRow));
			}
			dismissProgressDialog();
		}
	}

	/**
	 * Moves the iterator to the group for a vaar number. The weak reference lets the fragment be
	 * collected while the task is still running.
	 */
	private static class VaarPluginAsyncSearchTask
		extends AsyncTask<VaarSourceMeta, Integer, LineGroup<? extends Line>> {

		private final WeakReference<GurbaniCustomPluggingForAutoScrollListViewFragment> fragmentWeakReference;

		private final String queryString;

		private final String uniqueId;

		private final LineGroupIterator iterator;

		@NonNull
		private Optional<GurbaniCustomPluggingForAutoScrollListViewFragment> getFragment() {
			return Optional.ofNullable(fragmentWeakReference.get());
		}

		public VaarPluginAsyncSearchTask(
			final GurbaniCustomPluggingForAutoScrollListViewFragment fragment,
			final LineGroupIterator iterator,
			final String queryString,
			final String uniqueId) {
			this.fragmentWeakReference = new WeakReference<>(fragment);
			this.queryString = queryString;
			this.uniqueId = uniqueId;
			this.iterator = iterator;
		}

		@Override
		protected void onPreExecute() {
			getFragment()
				.ifPresent(GurbaniCustomPluggingForAutoScrollListViewFragment::showProgressDialog);
		}

		@Override
		protected LineGroup<? extends Line> doInBackground(final VaarSourceMeta... vaarSourceMetas) {
			// Tries a direct lookup first: the trimmed query, such as "3", is a key in the
			// metadata map of vaar starting pages. If that gives no group key, it scans groups one
			// by one comparing vaar indices.
			String lineGroupKey = null;

			if(null != vaarSourceMetas && vaarSourceMetas.length > 0) {
				final VaarSourceMeta vaarSourceMeta = vaarSourceMetas[0];
				if (null != vaarSourceMeta) {
					final Map<String, String> vaarKeyToLineGroupKeyMap = vaarSourceMeta.mStartingPageIndicesOfVaars;
					lineGroupKey = vaarKeyToLineGroupKeyMap.get(queryString.trim());
				}
			}
			if(null != lineGroupKey) {
				iterator.get(lineGroupKey);
			} else {
				// The cast assumes that every group in this iterator holds VaarLine samples.
				final VaarLine currentLine = (VaarLine) iterator.getSampleLineOfCurrentLoadedLineGroup();
				if(null != currentLine) {
					// If the currently loaded group already has the requested vaar index, the
					// iterator is not moved.
					if(!queryString.trim().contentEquals(currentLine.getVaarIndex())) {
						// The save point records the starting group so that a failed forward scan
						// can restart the backward scan from there.
						iterator.save();
						boolean saveRestored = false;
						// Each step loads the next group synchronously, with no async processing,
						// and stops at the first group whose sample line matches the query.
						while(!saveRestored && iterator.hasNext()) {
							iterator.next(false, LineGroupIterator.AsyncProcessingType.NONE);
							final VaarLine currentSequenceLine = (VaarLine) iterator.getSampleLineOfCurrentLoadedLineGroup();
							if (null != currentSequenceLine && queryString.trim().contentEquals(currentSequenceLine.getVaarIndex())) {
								saveRestored = true;
							}
						}
						// The forward scan reached the end without a match, so the iterator
						// returns to the save point and walks backwards.
						if(!saveRestored) {
							iterator.resumeFromLastSavePoint();
							while (!saveRestored && iterator.hasPrev()) {
								iterator.prev(false, LineGroupIterator.AsyncProcessingType.NONE);
								final VaarLine currentSequenceLine = (VaarLine) iterator.getSampleLineOfCurrentLoadedLineGroup();
								if (null != currentSequenceLine && queryString.trim().contentEquals(currentSequenceLine.getVaarIndex())) {
									saveRestored = true;
								}
							}
						} else {
							// A match was found going forward, so the save point is no longer
							// needed.
							iterator.discardLastSavePoint();
						}
					}
				}
			}
			// Returns whatever group the iterator now points to. If neither scan matched, that is
			// where the backward walk stopped.
			return iterator.get();
		}

		/**
		 * Runs on the UI thread and is skipped if the fragment has already been collected.
		 */
		protected void onPostExecute(LineGroup<? extends Line> lineGroup) {
			getFragment()
				.ifPresent(fragment -> fragment.onPostExecute(this.uniqueId, lineGroup));
		}
	}

	/**
	 * Loads a group by passing the trimmed query straight to iterator.get as a key; the ang, kosh
	 * word and kosh page modes all use it with different keys.
	 */
	private static class PluginAsyncSearchTask
		extends AsyncTask<Void, Integer, LineGroup<? extends Line>> {

		private final WeakReference<GurbaniCustomPluggingForAutoScrollListViewFragment> fragmentWeakReference;

		private final String queryString;

		private final String uniqueId;

		private final LineGroupIterator iterator;

		@NonNull
		private Optional<GurbaniCustomPluggingForAutoScrollListViewFragment> getFragment() {
			return Optional.ofNullable(fragmentWeakReference.get());
		}

		public PluginAsyncSearchTask(
			final GurbaniCustomPluggingForAutoScrollListViewFragment fragment,
				final LineGroupIterator iterator,
				final String queryString,
				final String uniqueId) {
			this.fragmentWeakReference = new WeakReference<>(fragment);
			this.queryString = queryString;
			this.uniqueId = uniqueId;
			this.iterator = iterator;
		}

		@Override
		protected void onPreExecute() {
			getFragment()
				.ifPresent(GurbaniCustomPluggingForAutoScrollListViewFragment::showProgressDialog);
		}

		@Override
		protected LineGroup<? extends Line> doInBackground(final Void... voids) {
			return iterator.get(queryString.trim());
		}

		protected void onPostExecute(LineGroup<? extends Line> lineGroup) {
			getFragment()
				.ifPresent(fragment -> fragment.onPostExecute(this.uniqueId, lineGroup));
		}
	}

	/**
	 * Builds the numeric vaar search mode. Its handler validates the input and starts a
	 * VaarPluginAsyncSearchTask with the source metadata as the task argument.
	 */
	SearchPopupWindow.CustomSearchPlugin getVaarSearchCustomPlugin(
		final String uniqueBaniId,
		final LineGroupIterator iterator,
		final int defaultSearchOption) {
		return SearchPopupWindow.getCustomSearchPlugin(
			"search_by_vaar",
			R.string.entry_vaar_search_mode_vaar,
			R.drawable.search_by_varran,
			defaultSearchOption,
			"Search By Vaar",
			InputType.TYPE_CLASS_NUMBER,
			false,
			SearchPopupWindow.getHintResourceListener(
				R.string.search_mode_vaar_hint,
				R.string.search_mode_vaar_hint),
			new SearchPopupWindow.OnSearchRequested() {
				@Override
				public boolean onSearchClicked(
					final SearchPopupWindow.CustomEntity customEntity,
					final String queryString,
					final View targetViewAsAnchor,
					final GurmukhiIndexedAutoCompleteTextView searchTextView) {
					final var context = requireActivity();
					final DataSource dataSource = iterator.getDataSource();
					// Returns true without searching when the iterator is not over the vaar data
					// source.
					if (DataSource.VAAR != dataSource) {
						return true;
					}
					final VaarSourceMeta meta;
					try {
						final var directory = ((GurbaniSearchApplication) context.getApplicationContext()).getCompositeDirectory(iterator.getDataSource());
						meta = (VaarSourceMeta) new LuceneSearch().getSourceMeta(directory);
						final long numberOfVaars = meta.mNumberOfVaars;
						// Empty or non-numeric input makes parseInt throw; the catch hands that to
						// the listener, whose answer becomes the return value.
						final int enteredVaarIndex = Integer.parseInt(queryString);
						// Accepts only 1 through mNumberOfVaars; with 40 vaars, both 0 and 41 are
						// ignored and the handler still returns true.
						if (enteredVaarIndex < 1 || enteredVaarIndex > numberOfVaars) {
							return true;
						}
					} catch (final Throwable t) {
						return mListener.onThrowFromCustomPluginWhileDoingLuceneSearchException(t);
					}
					// The metadata travels as the task argument so that doInBackground can use its
					// vaar-to-page map.
					executeTask(new VaarPluginAsyncSearchTask(GurbaniCustomPluggingForAutoScrollListViewFragment.this, iterator, queryString, uniqueBaniId), meta);
					return true;
				}

				// From Honeycomb on, the thread pool executor is used so that this task runs in
				// parallel with other AsyncTasks rather than on the serial default.
				private void executeTask(final AsyncTask<VaarSourceMeta, Integer, LineGroup<? extends Line>> task, final VaarSourceMeta sourceMeta) {
					if (BackwardsCompatibility.isHoneycombOrLater()) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceMeta);
					} else {
						task.execute(sourceMeta);
					}
				}
			}, null,
			null);
	}

	/**
	 * Builds the ang search mode. The entered number is checked against mNumberOfPages and then
	 * passed unchanged as the key to PluginAsyncSearchTask.
	 */
	SearchPopupWindow.CustomSearchPlugin getAngSearchCustomPlugin(
		final String uniqueBaniId,
		final LineGroupIterator iterator,
		final int defaultSearchOption) {
		return SearchPopupWindow.getCustomSearchPlugin(
			"search_by_ang",
			R.string.entry_sggs_search_mode_ang,
			R.drawable.search_by_ang,
			defaultSearchOption,
			"Search By Ang",
			InputType.TYPE_CLASS_NUMBER,
			false,
			SearchPopupWindow.getHintResourceListener(
				R.string.search_mode_ang_hint,
				R.string.search_mode_ang_hint),
			new SearchPopupWindow.OnSearchRequested() {
				@Override
				public boolean onSearchClicked(
					final SearchPopupWindow.CustomEntity customEntity,
					final String inputText,
					final View targetViewAsAnchor,
					final GurmukhiIndexedAutoCompleteTextView searchTextView) {
					final var context = requireActivity();
					try {
						final var directory = ((GurbaniSearchApplication) context.getApplicationContext()).getCompositeDirectory(iterator.getDataSource());
						final var meta = new LuceneSearch().getSourceMeta(directory);
						final long numberOfPages = meta.mNumberOfPages;
						final int enteredPageIndex = Integer.parseInt(inputText);
						// The range is 1 through the page count; a number outside it is dropped
						// and the handler still returns true.
						if (enteredPageIndex < 1 || enteredPageIndex > numberOfPages) {
							return true;
						}
					} catch (final Throwable t) {
						return mListener.onThrowFromCustomPluginWhileDoingLuceneSearchException(t);
					}
					executeTask(new PluginAsyncSearchTask(GurbaniCustomPluggingForAutoScrollListViewFragment.this, iterator, inputText, uniqueBaniId));
					return true;
				}

				private void executeTask(final AsyncTask<Void, Integer, LineGroup<? extends Line>> task) {
					if (BackwardsCompatibility.isHoneycombOrLater()) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					} else {
						task.execute((Void[]) null);
					}
				}
			}, null,
			null);
	}

	/**
	 * Builds the first-character mode, which searches within the current view without loading
	 * another group.
	 */
	SearchPopupWindow.CustomSearchPlugin getFirstCharSearchCustomPlugin(
		final int defaultSearchOption,
		final String name) {
		return SearchPopupWindow.getCustomSearchPlugin(
			"search_by_first_char",
			R.string.entry_sggs_search_mode_first_char,
			R.drawable.search_by_first_char,
			defaultSearchOption,
			name,
			InputType.TYPE_CLASS_TEXT,
			false,
			SearchPopupWindow.getHintResourceListener(
				R.string.search_mode_first_char_hindi_hint,
				R.string.search_mode_first_char_hint),
			(customEntity, inputText, targetViewAsAnchor, searchTextView) -> {
				// After findText the view is cast to ListView, so this mode expects the
				// SearchableView to be a ListView.
				if (targetViewAsAnchor instanceof SearchableView) {
					((SearchableView) targetViewAsAnchor).findText(inputText, SearchableView.SearchType.SEARCH_BY_FIRST_CHAR);
					//To update tracking context
					final ListView listView = (ListView) targetViewAsAnchor;
					final ListAdapter listAdaptor = listView.getAdapter();
					if (listAdaptor instanceof LineListViewAdaptor) {
						@SuppressWarnings("rawtypes") final LineListViewAdaptor lineAdaptor = (LineListViewAdaptor) listAdaptor;
						final int firstVisibleRowToTrack = listView.getFirstVisiblePosition();
						// Reports the new top visible row so the listener tracks the position
						// findText scrolled to.
						mListener.onTopVisibleLineChanged(mLineGroupIterator.get(), lineAdaptor.getItem(firstVisibleRowToTrack));
					}
				}
				return true;
			}, null,
			null);
	}

	/**
	 * Builds the word mode; it works like the first-character mode but uses phrase search.
	 */
	SearchPopupWindow.CustomSearchPlugin getWordSearchCustomPlugin(
		final int defaultSearchOption,
		final String name) {
		return SearchPopupWindow.getCustomSearchPlugin(
			"search_by_word",
			R.string.entry_sggs_search_mode_word,
			R.drawable.search_by_word,
			defaultSearchOption,
			name,
			InputType.TYPE_CLASS_TEXT,
			false,
			SearchPopupWindow.getHintResourceListener(
				R.string.search_mode_word_hint,
				R.string.search_mode_word_hint),
			(customEntity, inputText, targetViewAsAnchor, searchTextView) -> {
				if (targetViewAsAnchor instanceof SearchableView) {
					((SearchableView) targetViewAsAnchor).findText(inputText, SearchableView.SearchType.SEARCH_BY_PHRASE);
					//To update tracking context
					final ListView listView = (ListView) targetViewAsAnchor;
					final ListAdapter listAdaptor = listView.getAdapter();
					if (listAdaptor instanceof LineListViewAdaptor) {
						@SuppressWarnings("rawtypes") final LineListViewAdaptor lineAdaptor = (LineListViewAdaptor) listAdaptor;
						final int firstVisibleRowToTrack = listView.getFirstVisiblePosition();
						mListener.onTopVisibleLineChanged(mLineGroupIterator.get(), lineAdaptor.getItem(firstVisibleRowToTrack));
					}
				}
				return true;
			}, null,
			null);
	}

	/**
	 * Builds the kosh word mode: the search button does nothing and returns false, suggestions
	 * come from the filter listener, and choosing a suggestion loads its group.
	 */
	SearchPopupWindow.CustomSearchPlugin getKoshWordSearchCustomPlugin(
		final String uniqueBaniId,
		final LineGroupIterator iterator,
		final int defaultSearchOption,
		final String name) {
		return SearchPopupWindow.getCustomSearchPlugin(
			"search_kosh_by_word",
			R.string.kosh_word_search_mode_word,
			R.drawable.search_by_word,
			defaultSearchOption,
			name,
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
			true,
			SearchPopupWindow.getHintResourceListener(
				R.string.search_mode_word_hint,
				R.string.search_mode_word_hint),
			(customEntity, inputText, targetViewAsAnchor, searchTextView) -> false,
			getKoshWordSearchOnPerformFilterListener(iterator),
			new AdapterView.OnItemClickListener() {
				public void onItemClick(
					AdapterView<?> adapterView,
					View view,
					int position,
					long id) {
					final Object clickedItem;
					// A negative position comes from the enter key, so the selected item is used
					// instead of the item at that position.
					if (position < 0) {
						//To handle enter key press
						clickedItem = adapterView.getSelectedItem();
					} else {
						//To handle click
						clickedItem = adapterView.getItemAtPosition(position);
					}
					if (null == clickedItem) {
						return;
					}
					final KoshLine koshLine = (KoshLine) clickedItem;
					final String groupId = koshLine.getGroupId();
					// The kosh line's group id becomes the key that PluginAsyncSearchTask loads.
					executeTask(new PluginAsyncSearchTask(GurbaniCustomPluggingForAutoScrollListViewFragment.this, iterator, groupId, uniqueBaniId));
				}

				private void executeTask(final AsyncTask<Void, Integer, LineGroup<? extends Line>> task) {
					if (BackwardsCompatibility.isHoneycombOrLater()) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					} else {
						task.execute((Void[]) null);
					}
				}
			});
	}

	/**
	 * Builds the kosh page mode, which turns the 1-based page the user enters into a 0-based
	 * string key.
	 */
	SearchPopupWindow.CustomSearchPlugin getKoshPageSearchCustomPlugin(
		final String uniqueBaniId,
		final LineGroupIterator iterator,
		final int defaultSearchOption) {
		return SearchPopupWindow.getCustomSearchPlugin(
			"search_by_kosh_page",
			R.string.kosh_word_search_mode_page,
			R.drawable.search_by_page,
			defaultSearchOption,
			"Search By Kosh Page",
			InputType.TYPE_CLASS_NUMBER,
			false,
			SearchPopupWindow.getHintResourceListener(
				R.string.search_mode_page_hint,
				R.string.search_mode_page_hint),
			new SearchPopupWindow.OnSearchRequested() {
				@Override
				public boolean onSearchClicked(
					final SearchPopupWindow.CustomEntity customEntity,
					final String inputText,
					final View targetViewAsAnchor,
					final GurmukhiIndexedAutoCompleteTextView searchTextView) {
					final var context = requireActivity();
					final int enteredPageIndex;
					try {
						final var directory = ((GurbaniSearchApplication) context.getApplicationContext()).getCompositeDirectory(iterator.getDataSource());
						final var meta = new LuceneSearch().getSourceMeta(directory);
						final long numberOfPages = meta.mNumberOfPages;
						enteredPageIndex = Integer.parseInt(inputText);
						if (enteredPageIndex < 1 || enteredPageIndex > numberOfPages) {
							return true;
						}
					} catch (final Throwable t) {
						return mListener.onThrowFromCustomPluginWhileDoingLuceneSearchException(t);
					}
					// Entering 5 produces the key "4".
					final int pageIndex = enteredPageIndex - 1;
					final String koshPageId = "" + pageIndex;
					executeTask(new PluginAsyncSearchTask(GurbaniCustomPluggingForAutoScrollListViewFragment.this, iterator, koshPageId, uniqueBaniId));
					return true;
				}

				private void executeTask(final AsyncTask<Void, Integer, ?> task) {
					if (BackwardsCompatibility.isHoneycombOrLater()) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
					} else {
						task.execute((Void[]) null);
					}
				}
			}, null,
			null);
	}
}
