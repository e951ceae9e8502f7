/*
 * Edits one bani, which is an ordered list of shabad entries with a display title. A background
 * loader reads the bani from the pothi or pre-canned database, named by the id in the fragment
 * arguments, and the fragment then fills a draggable, multi-choice list and the title field. Users
 * reorder entries by dragging, tap to preview and check them, long-press to edit one, and use a
 * contextual action bar to delete, edit or regenerate the checked entries. After each change,
 * getBani rebuilds a pair of the loaded bani and the edited bani and passes it to the listener.
 * Saved state keeps that pair, the next line id, the preview position and whether the action bar
 * was showing.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.search.gurbani.Constants;
import com.search.gurbani.Font;
import com.search.gurbani.Pair;
import com.search.gurbani.Version;
import com.search.gurbani.adaptors.PothiBaniShabadEntryArrayAdapter;
import com.search.gurbani.database.AbstractPothiDatabaseHelper;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.database.GurbaniSearcherSQLiteDatabase;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.lucene.PothiBani.PothiShabadEntry;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.ui.BaniFlavour;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.unicode.GurmukhiToHindiFontMapper;
import com.search.gurbani.util.TextWatcherAdapter;
import com.search.gurbani.views.GurmukhiIndexedAutoCompleteTextView;
import com.search.gurbani.views.TouchListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the callbacks for one loader, id 1, whose result pairs the largest stored line id with
 * the loaded bani.
 */
public class PothiBaniEditFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Pair<Integer,PothiBani>>
{

	/**
	 * Callbacks to the host. The mutation callbacks get getBani's pair, so the previous bani is
	 * null until a load has finished.
	 */
	public static interface OnPothiBaniEditListener 
	{
		/**
		 * The answer is passed to setRetainInstance in onCreateView.
		 */
		public boolean isRetainBaniViewFragment();
		public void onBaniDisplayNameChanged(PothiBani previousBaniDef, PothiBani updatedBaniDef);
		public void onShabadEntryMutated(PothiBani previousBaniDef, PothiBani updatedBaniDef, PothiShabadEntry shabadEntryMutated, PothiBaniEditShabadEntryFragment.Operation operation);
		public void onShabadEntryDeleted(PothiBani previousBaniDef, PothiBani updatedBaniDef, List<PothiShabadEntry> deletedshabadEntries);
		public void onShabadEntryOrderChanged(PothiBani previousBaniDef, PothiBani updatedBaniDef, PothiShabadEntry shabadEntryMoved, int previousPosition, int newPosition);
		
		public void onShabadEntryClicked(PothiShabadEntry shabadEntry);
		
		public void onEditShabadEntry(PothiShabadEntry shabadEntry, int position);
		
		public void onShabadEntrySearched();
		
		public void onRegenerateShabadEntry(PothiShabadEntry shabadEntry, int position);
	}
	
	/**
	 * Set in onAttach from the context, but only when no listener was set before.
	 */
	private OnPothiBaniEditListener mListener;
	/**
	 * Non-null while the contextual action bar is showing; onDestroyActionMode clears it.
	 */
	private ActionMode mMode;
	/**
	 * The bani the loader delivered. It is null before delivery or after a loader reset, and
	 * getBani then uses default properties.
	 */
	private PothiBani mLoadedBani = null;
    /**
     * One past the largest stored line id, raised by the line count of each added entry. For
     * example, a max id of 41 gives 42, and adding a three-line entry makes it 45. A new bani
     * loads max -1, so it starts at 0.
     */
    private int mNextAvailableLineId = 0;
    /**
     * Position of the entry last tapped, saved so the host can preview it again after recreation.
     */
    private int mPreviewShabadEntryPostion = 0;
    private GurmukhiIndexedAutoCompleteTextView mBaniTitleView;
	private Font mGurmukhiFont = null;
	private Font mHindiFont = null;
	// The stored Gurmukhi title last shown converted to Hindi, so getBani can give it back.
	private String mHindiShownBaniTitle = null;
    
	/**
	 * @param baniId id of the bani to edit, empty for a new bani
	 * @param isPreCannedBani whether the bani is a pre-canned bani
	 */
	public static PothiBaniEditFragment newInstance(final String baniId, final boolean isPreCannedBani)
	{
		// An empty id is stored as "-1", which the loader treats like an empty id and reads
		// nothing from the database.
		Bundle arguments = new Bundle();
		if(TextUtils.isEmpty(baniId) == false)
			arguments.putString("baniToEditId", baniId);
		else
			arguments.putString("baniToEditId", "-1"); // new bani event
		// Picks which database helper the loader reads and, for a new bani, the pre-canned flag in
		// getBani.
		arguments.putBoolean("isPreCannedBani", isPreCannedBani);
		PothiBaniEditFragment pothiBaniEditFragment = new PothiBaniEditFragment();
		pothiBaniEditFragment.setArguments(arguments);
		return pothiBaniEditFragment;
	}
	
	@Override
    public void onAttach(Context context) 
	{
	    super.onAttach(context);
	    try 
	    {
	    	// A context that does not implement the interface fails the cast, and the
	    	// ClassCastException is rethrown with a clearer message.
	    	if(mListener == null)
	    		setFragmentListener((OnPothiBaniEditListener) context);
	    } catch (ClassCastException e) 
	    {
	        throw new ClassCastException(context.toString() +
	        		" must implement OnPothiBaniEditListener or an Explicit Listener needs to be supplied");
	    }
	}

	private void setFragmentListener(final OnPothiBaniEditListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// The cast relies on the list inflated in onCreateView being a TouchListView.
		final TouchListView listView = (TouchListView) getListView();
		final PothiBaniEditFragment context = this;
		// On a fresh start the list stays empty until onLoadFinished replaces the adapter with the
		// loaded entries.
		if (savedInstanceState == null)
		{
			ArrayList<PothiShabadEntry> emptyShabadEntries = new ArrayList<PothiShabadEntry>();
			setListAdapter(new PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>(requireActivity(),
					R.layout.pothi_item_list_layout, R.id.pothi_line_item_layout , R.id.line_item_gurmukhi_text_view, 
					R.id.line_item_hindi_text_view, R.id.line_item_check_box_view, R.id.drag_grabber_view, emptyShabadEntries, 22, 18));
			LoaderManager.getInstance(this)
					.initLoader(1, getArguments(), this);
		}
    	else
    	{
    		mNextAvailableLineId = savedInstanceState.getInt("saveStateNextAvailableLineId");
    		// The restored pair holds the loaded bani first and the edited state second; the
    		// adapter and title are rebuilt from the edited state so unsaved changes survive
    		// recreation, and the loader is reattached only while the initial load is unfinished.
    		Pair<PothiBani, PothiBani> initialPair = (Pair<PothiBani, PothiBani>) savedInstanceState.getSerializable("saveStatePothiBani");
    		mLoadedBani = initialPair.first;
			setListAdapter(new PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>(requireActivity(),
					R.layout.pothi_item_list_layout, R.id.pothi_line_item_layout , R.id.line_item_gurmukhi_text_view, 
					R.id.line_item_hindi_text_view, R.id.line_item_check_box_view, R.id.drag_grabber_view, 
					new ArrayList<PothiShabadEntry>(initialPair.second.getShabadEntries()), 22, 18));
			setBaniTitle(initialPair.second.getDisplayName());
			if (mLoadedBani == null)
				LoaderManager.getInstance(this)
						.initLoader(1, getArguments(), this);
    	}
        
        // A drag moves the entry by removing it and reinserting it at the target. Dropping from 4
        // to 1 shifts the old rows 1 to 3 down by one, and getBani then renumbers the shabad order
        // 0 to n-1.
        listView.setDropListener(new TouchListView.DropListener() 
        {
        	@Override
            public void drop(int from, int to) 
        	{
        		// Dropping an entry back where it started changes nothing and sends no callback.
        		if (from != to) 
        		{
        			PothiBaniShabadEntryArrayAdapter<PothiShabadEntry> adapter =
        				(PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>) listView.getAdapter();
        			PothiShabadEntry item = adapter.getItem(from);
        			adapter.remove(item);
        			adapter.insert(item, to);
        			if(mListener != null)
        			{
        				// Built after the move, so the updated bani already has the new order.
        				Pair<PothiBani,PothiBani> pair = context.getBani();
        				mListener.onShabadEntryOrderChanged(pair.first, pair.second, item, from, to);
        			}
        		}
        	}
        });
        
        // A long press finishes any action mode first; its destroy callback unchecks all rows
        // before the host is asked to edit this entry.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
        {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, 
					final int position, final long id) 
			{
				// Close the contextual action bar if it is showing
				if(mMode != null)
					mMode.finish();
				
				PothiBaniShabadEntryArrayAdapter<PothiShabadEntry> adapter = 
					(PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>) listView.getAdapter();
				PothiShabadEntry item = adapter.getItem(position);
				if(mListener != null)
					mListener.onEditShabadEntry(item,position);
				// Returning true consumes the long press, so no item click follows.
				return true;
			}
		} );
	}

	@Override
	public void onListItemClick(final ListView listView, final View view, final int position, final long id) 
	{
        // The list uses multiple-choice mode, so the tap has already toggled this row's check
        // before this method runs.
        final PothiBaniShabadEntryArrayAdapter<PothiShabadEntry> adapter = (PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>) requireListAdapter();
        mPreviewShabadEntryPostion = position;
        if(mListener != null)
        	 mListener.onShabadEntryClicked(adapter.getItem(position));
		// Makes the action bar match the check state after the toggle.
		startActionMode(listView);
	}
	
	/**
	 * Starts the action bar, or refreshes it, while any row is checked, and finishes it when none
	 * is.
	 */
	private void startActionMode(final ListView listView)
    {
    	boolean isItemSelected = false;
		final SparseBooleanArray selectedItems = listView.getCheckedItemPositions();
		// The checked-position array can hold false entries for rows that were unchecked, so its
		// size alone does not mean anything is selected. The loop stops at the first true value.
		for(int index = 0; selectedItems != null && index < selectedItems.size() 
							&& isItemSelected == false; index++) 
		{
			isItemSelected = selectedItems.valueAt(index);
		}
		
		if(isItemSelected)
		{
			if (mMode == null) 
			{
		        mMode = ((AppCompatActivity)requireActivity()).startSupportActionMode(new ActionModeCallback());
		    }
			// Invalidating reruns onPrepareActionMode, so edit and regenerate follow the current
			// selection.
			mMode.invalidate();
		}
		else
		{
			if(mMode != null)
		        mMode.finish();
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Required for the search item from onCreateOptionsMenu to appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		if(savedInstanceState != null)
		{
			// Reopens the action bar if it was showing when state was saved.
			if(savedInstanceState.getBoolean("saveStateIsContextualMenuActive"))
			{
				startActionMode(getListView());
			}
			
			mPreviewShabadEntryPostion = savedInstanceState.getInt("saveStatePreviewShabadEntryPosition");
			final Adapter adapter = requireListAdapter();
			// Skips the preview when the saved position is past the end of the list, for example
			// position 0 with no entries.
			if(mListener != null && mPreviewShabadEntryPostion < adapter.getCount())
			{
				mListener.onShabadEntryClicked(
						(PothiShabadEntry)adapter.getItem(mPreviewShabadEntryPostion));
			}
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
	{
		final Activity activity = requireActivity();
		final GurbaniSearchApplication gurbaniSearchApplication = ((GurbaniSearchApplication)activity.getApplication());
		View layoutView = inflater.inflate(R.layout.pothi_bani_edit_layout, container, false);
		TouchListView touchListView = (TouchListView)layoutView.findViewById(android.R.id.list);
		TextView emptyView = (TextView) layoutView.findViewById(android.R.id.empty);
		touchListView.setEmptyView(emptyView);
		emptyView.setText("Please press Lens button from Menubar to search & append a shabad.");
		
		// List divider fading out from the center towards both edges
		touchListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Transparent at both ends and light grey in the middle, so each one-pixel divider fades
		// out toward the edges.
		final int[] gradientColors = new int[] { 0, 0xFFCCCCCC, 0 };
		final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientColors);
		touchListView.setDivider(gradientDrawable);
		final int dividerHeight = 1;
		touchListView.setDividerHeight(dividerHeight);
		
		mBaniTitleView = (GurmukhiIndexedAutoCompleteTextView) layoutView.findViewById(R.id.title_editText);
		// The private options ask the input method for the Gurmukhi font. The listener below
		// answers the input method's language query.
		mBaniTitleView.setPrivateImeOptions(Constants.IME_GURMUKHI_FONT.getValue());
		mBaniTitleView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		final PothiBaniEditFragment context = this;
 		// On a current-language request, replies with Punjabi or Hindi through the input method
 		// manager and reapplies the font. The lambda returns true for every action.
 		mBaniTitleView.setOnPrivateIMECommandListener( (final String action, final Bundle data) -> {
			final Activity context1 = context.requireActivity();
			if(action.equals(Constants.IME_ACTION_GET_CURRENT_LANGUAGE.getValue()))
			{
				final GurbaniSearchApplication application = ((GurbaniSearchApplication)context1.getApplicationContext());
				final boolean gurmukhi = application.isGurmukhiTextEnabled();
				final boolean hindi = application.isOnlyHindiTextEnabled();
				final String languagesSupported = data.getString(Constants.IME_SUPORTED_LANGUAGES.getValue());
				final InputMethodManager imeManager = (InputMethodManager) context1.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imeManager != null)
				{
					Bundle bundle = new Bundle();
					bundle.putString(Constants.IME_ACTION_GET_CURRENT_LANGUAGE.getValue(), 
							getIMELanguage(gurmukhi, languagesSupported).getValue());
					imeManager.sendAppPrivateCommand(mBaniTitleView, action, bundle);
				}
				mBaniTitleView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				// Apply the matching font once the current message has been handled
				mBaniTitleView.post(() -> {
					if(hindi)
						new Font(context1, "fonts/gurhindi.ttf").setFont(mBaniTitleView);
					else
						new Font(context1, "fonts/amrlipi_.ttf").setFont(mBaniTitleView);
				});
			}

			//handling a hidden IME message
            return true;
		});

		// Apply the font of the enabled script
 		if(gurbaniSearchApplication.isGurmukhiTextEnabled())
		{
			// The font is created once and kept in the field so setBaniTitle can reuse it.
			if(mGurmukhiFont == null)
				mGurmukhiFont = new Font(getActivity(), "fonts/amrlipi_.ttf");
			mGurmukhiFont.setFont(mBaniTitleView);
		}
		else if (gurbaniSearchApplication.isHindiTextEnabled())
 		{
			if(mHindiFont == null)
				mHindiFont = Theme.getDefaultHindiFont
						(gurbaniSearchApplication, 1);
 			mHindiFont.setFont(mBaniTitleView);
 		}
		mBaniTitleView.setHint("bwxI dw nwm");
 		
 		// Fires on every title change, including setText calls from setBaniTitle after a load or
 		// restore, and each change sends a rebuilt pair.
 		mBaniTitleView.addTextChangedListener(new TextWatcherAdapter(){
 			@Override
			public void afterTextChanged(final Editable editable) 
 			{
 				if(mListener != null)
 				{
 					final Pair<PothiBani,PothiBani> pair = getBani();
 					mListener.onBaniDisplayNameChanged(pair.first, pair.second);
 				}
            }
 		});
 		
 		setRetainInstance(mListener.isRetainBaniViewFragment());
		
		return layoutView;
    }
	
	/**
	 * Chooses Hindi only when Gurmukhi text is off and the input method lists Hindi as supported;
	 * otherwise Punjabi. For example, Gurmukhi off with a null list gives Punjabi.
	 */
	private Constants getIMELanguage(final boolean gurmukhi, final String languagesSupported)
	{
		if(gurmukhi || languagesSupported == null 
				|| languagesSupported.contains(Constants.IME_HINDI_LANGUAGE.getValue()) == false)
			return Constants.IME_PUNJABI_LANGUAGE;
		return Constants.IME_HINDI_LANGUAGE;
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt("saveStatePreviewShabadEntryPosition", mPreviewShabadEntryPostion);

		// Records whether the action bar was showing, so onViewStateRestored can reopen it.
		outState.putBoolean("saveStateIsContextualMenuActive", mMode != null);

		outState.putInt("saveStateNextAvailableLineId", mNextAvailableLineId);
		
		// getBani also renumbers each entry's shabad order as a side effect. The stored pair is
		// rebuilt in onActivityCreated.
		outState.putSerializable("saveStatePothiBani", getBani());
	}
	
	@Override
    public Loader<Pair<Integer,PothiBani>> onCreateLoader(int id, Bundle args) 
	{
        // Uses the same arguments given to initLoader, which are the ones set by newInstance.
        return new PothiBaniLoader(
        		getActivity(), args.getString("baniToEditId"), args.getBoolean("isPreCannedBani"));
    }
	
	/**
	 * Caches its last result so a restarted loader hands it back without reading the database
	 * again.
	 */
	private static class PothiBaniLoader extends AsyncTaskLoader<Pair<Integer, PothiBani>> 
	{
		private final String mBaniId;
		private final boolean mIsPreCannedBani;
		/**
		 * Only its application context is used, to reach the database helpers.
		 */
		Context mContext;
		Pair<Integer, PothiBani> mResult;

		PothiBaniLoader(final Context context, final String baniId, final boolean isPreCannedBani) 
		{
			super(context);
			mContext = context;
			mBaniId = baniId;
			mIsPreCannedBani = isPreCannedBani;
		}

		@Override
		public Pair<Integer, PothiBani> loadInBackground() 
		{
			PothiLightWeightBani pothiCompiledBani = null;
			// Stays -1 when nothing is read, so onLoadFinished sets the next line id to 0.
			int maxLineId = -1;
			if(TextUtils.isEmpty(mBaniId) == false && "-1".contentEquals(mBaniId) == false)
			{
				GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication)mContext.getApplicationContext();
				// Pre-canned banis come from one helper and user banis from the other, both opened
				// for reading.
				AbstractPothiDatabaseHelper databaseHelper = 
						mIsPreCannedBani ? gurbaniSearchApplication.getSunderGutkaDBSQLHelper() : 
							gurbaniSearchApplication.getPothiDBSQLHelper();
				GurbaniSearcherSQLiteDatabase readableDatabase =
						databaseHelper.getGurbaniSearcherSQLiteDatabase(databaseHelper.getReadableDatabase());
				CompiledBaniDatabaseManager compiledBaniDatabaseManager = new CompiledBaniDatabaseManager(gurbaniSearchApplication);
				pothiCompiledBani = compiledBaniDatabaseManager.getPothiCompiledBani(readableDatabase, mBaniId, false);
				maxLineId = compiledBaniDatabaseManager.getMaxLineId(readableDatabase, mBaniId);
			}
			// A new bani, or an id that returned nothing, gets an empty bani with "-1" ids and an
			// empty title, keeping the pre-canned flag.
			if(pothiCompiledBani == null)
			{
				pothiCompiledBani = new PothiBani("-1", "-1", "");
				pothiCompiledBani.mIsPreCannedBani = mIsPreCannedBani;
			}
			Pair<Integer, PothiBani> result =
					new Pair<Integer, PothiBani>(maxLineId, (PothiBani)pothiCompiledBani);
			return result;
		}

		/**
		 * Called when there is new data to deliver to the client. The super class
		 * will take care of delivering it; the implementation here just adds a
		 * little more logic.
		 */
		@Override
		public void deliverResult(Pair<Integer, PothiBani> listOfData) 
		{
			// The result is cached even while stopped, so onStartLoading can deliver it later.
			mResult = listOfData;

			if (isStarted()) 
			{
					// If the Loader has been started and has not been stopped, deliver
					// the results to the client.
					super.deliverResult(listOfData);
			}
		}

		@Override
		protected void onStartLoading() 
		{
			if (mResult != null) 
			{
				deliverResult(mResult);
			}

			// Since && binds tighter than ||, this loads when content changed or when nothing is
			// cached and the id is non-empty. newInstance always stores an id, so the first start
			// loads.
			if (takeContentChanged() || mResult == null && TextUtils.isEmpty(mBaniId) == false) 
			{
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() 
		{
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		@Override
		protected void onReset() 
		{
			// Dropping the cache makes the next start read the database again.
			super.onReset();
			onStopLoading();
			mResult = null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Pair<Integer, PothiBani>> emptyLoader,
			Pair<Integer, PothiBani> initialPair) 
	{
		// Entry edits are checked against this bani, which getBani also uses for the primary id
		// and copied properties.
		mLoadedBani = initialPair.second;
		// The next id follows the largest stored line id, e.g. 41 gives 42.
		mNextAvailableLineId = initialPair.first + 1;
		// The adapter gets a new list, so adding or removing rows leaves the loaded bani's list
		// untouched, though the entry objects are shared.
		setListAdapter(new PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>(requireActivity(),
				R.layout.pothi_item_list_layout, R.id.pothi_line_item_layout , R.id.line_item_gurmukhi_text_view, 
				R.id.line_item_hindi_text_view, R.id.line_item_check_box_view, R.id.drag_grabber_view, 
				new ArrayList<PothiShabadEntry>(initialPair.second.getShabadEntries()), 22, 18));
		setBaniTitle(initialPair.second.getDisplayName());
	}

	@Override
	public void onLoaderReset(Loader<Pair<Integer, PothiBani>> loader) 
	{
		ArrayList<PothiShabadEntry> emptyShabadEntries = new ArrayList<PothiShabadEntry>();
		// Clears the list and title and forgets the loaded bani, so getBani falls back to new-bani
		// defaults.
		setListAdapter(new PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>(requireActivity(),
				R.layout.pothi_item_list_layout, R.id.pothi_line_item_layout , R.id.line_item_gurmukhi_text_view, 
				R.id.line_item_hindi_text_view, R.id.line_item_check_box_view, R.id.drag_grabber_view, emptyShabadEntries, 22, 18));
		setBaniTitle("");
		mLoadedBani = null;
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu,final MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.pothi_edit_shabad_entry_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Forwards a search request to the host and reports the item as handled even when there is
		// no listener.
		if(item.getItemId() == R.id.search_shabad)
		{
			if(mListener != null)
        	 	mListener.onShabadEntrySearched();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Does nothing before the title view exists. In Gurmukhi mode the stored title is shown as is;
	 * in Hindi mode it is shown converted, and the original is kept so getBani can give it back.
	 * With neither mode on, the title is not set.
	 */
	private void setBaniTitle(final String title)
	{
		if(mBaniTitleView != null)
		{
			GurbaniSearchApplication gurbaniSearchApplication = 
					((GurbaniSearchApplication)requireActivity().getApplication());
			
			if(gurbaniSearchApplication.isGurmukhiTextEnabled())
			{
				if(mGurmukhiFont == null)
					mGurmukhiFont = new Font(getActivity(), "fonts/amrlipi_.ttf");
				mBaniTitleView.setText(title, TextView.BufferType.SPANNABLE);
			}
			else if (gurbaniSearchApplication.isHindiTextEnabled())
			{
				if(mHindiFont == null)
					mHindiFont = Theme.getDefaultHindiFont
							(gurbaniSearchApplication, 1);
				final String translatedTitle = GurmukhiToHindiFontMapper.convert(title);
				mHindiShownBaniTitle = title;
				mBaniTitleView.setText(translatedTitle);
			}
		}
	}

	
	/**
	 * Builds a new bani on each call from the argument id, the title field and the adapter order,
	 * and pairs it with the loaded bani. The title view must already exist.
	 */
	public Pair<PothiBani,PothiBani> getBani()
	{
		final String identifier = requireArguments().getString("baniToEditId");
		final String shownTitle = mBaniTitleView.getText().toString();
		// The primary id falls back to the edited id when nothing has been loaded yet. A title still
		// showing its Hindi conversion is given back as the Gurmukhi title it came from.
		final PothiBani updatedPothiBani = new PothiBani(identifier,
				mLoadedBani != null ? mLoadedBani.mPrimaryBaniId : identifier,
						mHindiShownBaniTitle != null && GurmukhiToHindiFontMapper.convert(mHindiShownBaniTitle).equals(shownTitle)
								? mHindiShownBaniTitle : shownTitle);
		// Each entry's shabad order is set to its list position, so three entries get 0, 1 and 2.
		// These are the adapter's own entry objects.
		int order = 0;
		final PothiBaniShabadEntryArrayAdapter<PothiShabadEntry> adapter = (PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>) 
				requireListAdapter();
		ArrayList<PothiShabadEntry> shabadEntries = adapter.getItems();
		for(final PothiShabadEntry shabadEntry : shabadEntries)
		{
			shabadEntry.mPothiLightWeightShabadEntry.mShabadOrder = order++;
			updatedPothiBani.appendShabadEntry(shabadEntry);
		}
		
		// Properties that the editor does not change are kept from the loaded bani.
		if(mLoadedBani != null)
		{
			// Copy properties from the previously loaded bani
			updatedPothiBani.mIsVisible = mLoadedBani.mIsVisible;
			updatedPothiBani.mOrder = mLoadedBani.mOrder;
			updatedPothiBani.mFormat = mLoadedBani.mFormat;
			updatedPothiBani.mIsPreCannedBani = mLoadedBani.mIsPreCannedBani;
			updatedPothiBani.mIsActiveBaniFormat = mLoadedBani.mIsActiveBaniFormat;
		}
		else
		{
			// New default state for a bani
			updatedPothiBani.mIsVisible = true;
			updatedPothiBani.mOrder = -1;
			updatedPothiBani.mIsPreCannedBani = requireArguments().getBoolean("isPreCannedBani");
			updatedPothiBani.mIsActiveBaniFormat = true;
			updatedPothiBani.mFormat = BaniFlavour.BaniFormat.STANDARD;
		}
		
		return new Pair<PothiBani,PothiBani>(mLoadedBani, updatedPothiBani);
	}
	
	/**
	 * Counts the entries now in the list, including edits not yet saved.
	 */
	public int getShabadEntriesSize()
	{
		final PothiBaniShabadEntryArrayAdapter<PothiShabadEntry> adapter = (PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>) 
				requireListAdapter();
		ArrayList<PothiShabadEntry> shabadEntries = adapter.getItems();
		return shabadEntries.size();
	}
	
	/**
	 * The line id for the host to give the next new line; it is raised in mutateShabadEntry.
	 */
	public long getNextLineId()
	{
		return mNextAvailableLineId;
	}
	
	/**
	 * EDIT and REGENERATE replace the entry at the position. Any other operation appends it and
	 * reserves its lines' ids. Does nothing while no adapter is set.
	 */
	public void mutateShabadEntry(PothiShabadEntry pothiShabadEntry, final PothiBaniEditShabadEntryFragment.Operation operation,
			final int position) 
	{
		PothiBaniShabadEntryArrayAdapter<PothiShabadEntry> adapter = 
				(PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>) getListAdapter();
        if(adapter != null)
        {
        	if(PothiBaniEditShabadEntryFragment.Operation.EDIT == operation)
        		adapter.replace(pothiShabadEntry, position);
        	else if(PothiBaniEditShabadEntryFragment.Operation.REGENERATE == operation)
        		adapter.replace(pothiShabadEntry, position);
        	else
        	{
        		adapter.add(pothiShabadEntry);
				// Adding a three-line entry when the next id is 42 makes it 45.
				mNextAvailableLineId += pothiShabadEntry.mLines.size();
        	}
    		// The callback comes after the adapter change, so the updated bani already holds the
    		// entry.
    		if(mListener != null)
        	{
        		final Pair<PothiBani,PothiBani> pair = getBani();
        		mListener.onShabadEntryMutated(pair.first, pair.second, pothiShabadEntry, operation);
        	}
        }
	}

	/**
	 * Contextual action mode for the checked shabad entries.
	 */
	private final class ActionModeCallback implements ActionMode.Callback 
    {
        /**
         * Inflates the contextual menu that onPrepareActionMode and onActionItemClicked work with.
         */
        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) 
        {
            MenuInflater inflater = requireActivity().getMenuInflater();
            inflater.inflate(R.menu.pothi_edit_shabad_entry_context_menu, menu);
            return true;
        }

		/**
		 * Edit shows only when exactly one entry is checked. Regenerate also needs that entry's
		 * index version to differ from the application's version for its data source.
		 */
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			MenuItem menuItemEdit = menu .findItem(R.id.edit_shabad_entry);
			MenuItem menuItemRegenerate = menu .findItem(R.id.regenerate_shabad_entry);
			if(menuItemEdit != null)
			{
				final SparseBooleanArray selectedItems = getListView().getCheckedItemPositions();
				final PothiBaniShabadEntryArrayAdapter<PothiShabadEntry> adapter = 
						(PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>) requireListAdapter();
				int selectedItemCount = 0;
				boolean regenerateOptionEnabled = false;
				// Counting stops after a second checked entry, because two or more hide both items
				// anyway.
				for(int position = 0; position < adapter.getCount() 
						&& selectedItemCount <= 1; position++) 
				{
					if(selectedItems != null && selectedItems.get(position))
					{
						selectedItemCount++;
						final PothiShabadEntry item = adapter.getItem(position);
						float applicationPreferenceIndexVersion = Version.getApplicationPreferenceIndexVersion(
								requireActivity(), item.mPothiLightWeightShabadEntry.mDataSource);
						// Regenerating is offered when the entry's index version differs from the application's
						if (Float.compare((float) item.mPothiLightWeightShabadEntry
								.mDataSourceIndexVersion, applicationPreferenceIndexVersion) != 0)
						{
							regenerateOptionEnabled = true;
						}
					}
				}
				
				if(selectedItemCount == 1)
				{
					menuItemEdit.setVisible(true);
					menuItemRegenerate.setVisible(regenerateOptionEnabled);
				}
				else
				{
					menuItemEdit.setVisible(false);
					menuItemRegenerate.setVisible(false);
				}
			}
			// Returning false tells the action mode the menu was not changed, although item
			// visibility may have been set.
			return false;
		}

		@Override
        public void onDestroyActionMode(final ActionMode mode) 
        {
        	// Unchecks every row when the bar closes, which also happens after each action.
        	final ListView list = getListView();
			 for(int index=0; index < list.getAdapter().getCount(); index++)
			 {
				 list.setItemChecked(index, false);
			 }
			 // Clears the field only for the current mode, so an older mode finishing cannot clear
			 // a newer one.
			 if(mode == mMode)
				 mMode = null;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) 
        {
        	final int itemId = item.getItemId();
			// Collects the checked entries in list order, removes them together, and notifies the
			// host only if something was removed. With no listener nothing is deleted.
			if(itemId == R.id.delete_shabad) 
			{
				if(mListener != null)
				{
					final SparseBooleanArray selectedItems = getListView().getCheckedItemPositions();
					final PothiBaniShabadEntryArrayAdapter<PothiShabadEntry> adapter = 
							(PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>) requireListAdapter();
					final List<PothiShabadEntry> shabadEntriesToDelete = new ArrayList<PothiShabadEntry>();
					for(int position = 0; position < adapter.getCount(); 
							position++) 
					{
						if(selectedItems != null && selectedItems.get(position))
						{
							shabadEntriesToDelete.add(adapter.getItem(position));
						}
					}
					adapter.removeAll(shabadEntriesToDelete);
					if(shabadEntriesToDelete.size() > 0)
					{
						final Pair<PothiBani,PothiBani> pair = getBani();
						mListener.onShabadEntryDeleted(pair.first, pair.second, shabadEntriesToDelete);
					}
				}
			} 
			else if(itemId == R.id.edit_shabad_entry)
			{
				// Edit acts on the first checked entry only; the menu offers it only when one
				// entry is checked.
				if(mListener != null)
				{
					final SparseBooleanArray selectedItems = getListView().getCheckedItemPositions();
					final PothiBaniShabadEntryArrayAdapter<PothiShabadEntry> adapter = 
							(PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>) requireListAdapter();
					for(int position = 0; position < adapter.getCount(); position++) 
					{
						if(selectedItems != null && selectedItems.get(position))
						{
							final PothiShabadEntry item2 = adapter.getItem(position);
							mListener.onEditShabadEntry(item2,position);
							break;
						}
					}
				}
			}
			else if(itemId == R.id.regenerate_shabad_entry)
			{
				// Regenerate likewise acts on the first checked entry and leaves the replacement
				// to the host, which calls mutateShabadEntry.
				if(mListener != null)
				{
					final SparseBooleanArray selectedItems = getListView().getCheckedItemPositions();
					final PothiBaniShabadEntryArrayAdapter<PothiShabadEntry> adapter = 
							(PothiBaniShabadEntryArrayAdapter<PothiShabadEntry>) requireListAdapter();
					for(int position = 0; position < adapter.getCount(); position++) 
					{
						if(selectedItems != null && selectedItems.get(position))
						{
							final PothiShabadEntry item2 = adapter.getItem(position);
							mListener.onRegenerateShabadEntry(item2,position);
							break;
						}
					}
				}
			}
			// Redraws the rows so removals and checks show at once. Finishing the mode then
			// unchecks every row through onDestroyActionMode.
			getListView().invalidateViews();
        	mode.finish();
            return true;
        }
    }
}
