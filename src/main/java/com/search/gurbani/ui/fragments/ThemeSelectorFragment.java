/*
 * Lists UI themes from a content provider via a CursorLoader and passes a tapped theme to the
 * host's listener, either for editing or, when created with isDeleteTheme, for deletion. In delete
 * mode the query leaves out the rows with _id 0, 1 and 2, and only rows flagged is_custom_theme
 * get a delete confirmation, while other rows get an alert with only an OK button. After each tap
 * the list is hidden and loader 0 is told its content changed, so a fresh cursor arrives in
 * onLoadFinished, which swaps it into the ThemesAdapter and shows the list again. The listener is
 * the attached activity unless one was set before onAttach.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.search.gurbani.adaptors.ThemesAdapter;
import com.search.gurbani.database.UITheme;
import com.search.gurbani.ui.R;

public class ThemeSelectorFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Column names read back by onListItemClick and, presumably, bound by ThemesAdapter; "_id" is
	 * required by cursor-backed list adapters.
	 */
	private String[] THEMES_PROJECTION = new String[] {"_id", "name", "is_custom_theme"};
	/**
	 * Receives the update and delete calls; set in onAttach from the host activity when still
	 * null.
	 */
	private OnThemeSelectorFragmentListener mListener;

	public ThemeSelectorFragment()
	{
		super();
	}
	
	/**
	 * The flag in the arguments picks both the query in onCreateLoader and the tap behaviour in
	 * onListItemClick.
	 */
	public static ThemeSelectorFragment newInstance(boolean isDelete)
	{
		ThemeSelectorFragment themeSelectorFragment = new ThemeSelectorFragment ();

		Bundle args = new Bundle ();
		args.putBoolean ("isDeleteTheme", isDelete);
		themeSelectorFragment.setArguments (args);
		return themeSelectorFragment;
	}

	@Override
	public void onListItemClick (@NonNull ListView l, @NonNull View v, int position, long id)
	{
		// The adapter item at a position is the cursor already moved to that row, so the columns
		// are read straight from it.
		Cursor cursor = (Cursor) l.getAdapter ().getItem (position);
		final Long themeId = cursor.getLong (cursor.getColumnIndexOrThrow ("_id"));
		final String themeName = cursor.getString (cursor.getColumnIndexOrThrow ("name"));
		// The flag column is stored as an integer; any non-zero value counts as a custom theme.
		final boolean isCustomTheme = (0 != cursor.getInt (cursor.getColumnIndexOrThrow ("is_custom_theme")));

		if (getArguments ().getBoolean ("isDeleteTheme"))
		{
			if (isCustomTheme)
			{
				String message = String.format (getResources ().getString (R.string.alert_delete_theme_confirmation), themeName);
				showAlert (message, new OkCancelAction()
				{
					@Override
					public boolean ok()
					{
						mListener.onDeleteTheme (themeId);
						return true;
					}
					@Override
					public boolean cancel()
					{
						return false;
					}
				});
			}
			else
			{
				// With a null action only an OK button is added, and pressing it does nothing more
				// than close the alert.
				showAlert (getResources ().getString (R.string.alert_delete_canned_theme), null);
			}
		}
		else
		{
			mListener.onUpdateTheme (themeId, themeName, isCustomTheme);
		}
		
		// Runs right after the listener call, before any delete confirmation is answered, so the
		// list reloads in either mode.
		setListShown (false);
		Loader<Cursor> loader = getLoaderManager ().getLoader (0);
		// Marking content changed makes the loader query again, and the new cursor comes back
		// through onLoadFinished.
		loader.onContentChanged ();
	}

	/**
	 * Callbacks for the two alert buttons; showAlert ignores the boolean results.
	 */
	private interface OkCancelAction
	{
		boolean ok();
		boolean cancel();
	}

	private void showAlert (final String message, final OkCancelAction action)
	{
		// Returning true from onSearchRequested reports the search key as handled without opening
		// search while the alert is up.
		final AlertDialog dialog = new AlertDialog (getActivity () )
		{
			@Override
			public boolean onSearchRequested ()
			{
				return true;
			}
		};

		dialog.setTitle (getResources ().getString (R.string.alert_title_confirmation));
		dialog.setMessage (message);
		// The alert cannot be dismissed by the back key or by touching outside, so only a button
		// closes it.
		dialog.setCancelable (false);
		dialog.setCanceledOnTouchOutside (false);

		// The Cancel button exists only when an action is given.
		if (null != action)
		{
			dialog.setButton (DialogInterface.BUTTON_NEGATIVE, getResources ().getString (R.string.button_cancel), new DialogInterface.OnClickListener ()
			{
				public void onClick (DialogInterface dialog, int which)
				{
					action.cancel ();
				}
			});
		}

		dialog.setButton (DialogInterface.BUTTON_POSITIVE, getResources ().getString (R.string.button_ok), new DialogInterface.OnClickListener ()
		{
			public void onClick (DialogInterface dialog, int which)
			{
				// OK is always added; it triggers ok() only when an action exists.
				if (null != action)
				{
					action.ok ();
				}
			}
		});

		dialog.show();
	}
	
	/**
	 * Implemented by the host to apply a tapped theme; themeId is the row's _id.
	 */
	public interface OnThemeSelectorFragmentListener
	{
		void onUpdateTheme(@Nullable Long themeId, String themeName, boolean isCustomTheme);
		void onDeleteTheme(long themeId);
	}

	@Override
	public void onAttach (@NonNull Activity activity)
	{
		super.onAttach (activity);
		try
		{
			// A listener already set is kept; otherwise the activity is cast, and a wrong type
			// ends in the exception below.
			if (null == this.mListener)
			{
				setDialogFragmentListener ((OnThemeSelectorFragmentListener) activity);
			}
		}
		catch (ClassCastException e)
		{
			// Rethrows with a message naming the activity and the interface it must implement.
			throw new ClassCastException (activity.toString () + " must implement OnThemeSelectorFragmentListener or an Explicit Listener needs to be supplied");
		}
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		// The adapter starts with no cursor and the list stays hidden until the first load
		// finishes.
		setEmptyText(getString(R.string.no_data));
		setListAdapter (new ThemesAdapter (getActivity (), android.R.layout.simple_list_item_single_choice, 0, null));
		setListShown (false);
		// The fragment's own arguments are passed as the loader args, which is how onCreateLoader
		// sees isDeleteTheme.
		getLoaderManager ().initLoader (0, getArguments (), this);
		super.onActivityCreated (savedInstanceState);
	}
	
	@Override
	public void onLoaderReset (@NonNull Loader<Cursor> loader)
	{
	}

	@Override
	@NonNull
	public Loader<Cursor> onCreateLoader (int id, @Nullable Bundle args)
	{
		// args is the arguments bundle given to initLoader, so it has to have been set through
		// newInstance.
		if (args.getBoolean ("isDeleteTheme"))
		{
			// The three placeholders exclude the rows with _id 0, 1 and 2; both queries sort by
			// _id.
			String[] themeNamesArgs = {"0", "1", "2"};
			return new CursorLoader (getActivity (),
									 UITheme.THEMES_CONTENT_URI,
									 THEMES_PROJECTION,
									 "_id!= ? AND _id!= ? AND _id!= ?",
									 themeNamesArgs,
									 "_id");
		}
		return new CursorLoader (getActivity (),
								 UITheme.THEMES_CONTENT_URI,
								 THEMES_PROJECTION,
								 null,
								 null,
								 "_id");
	}

	@Override
	public void onLoadFinished (@NonNull Loader<Cursor> loader, Cursor cursor)
	{
		ThemesAdapter themesAdapter = (ThemesAdapter) getListAdapter ();
		themesAdapter.changeCursor (cursor);

		// Animates the list in only when the fragment is resumed; otherwise it is shown without
		// animation.
		if (isResumed ())
		{
			setListShown (true);
		}
		else
		{
			setListShownNoAnimation (true);
		}
	}
	
	private void setDialogFragmentListener(OnThemeSelectorFragmentListener listener)
	{
		this.mListener = listener;
	}
}
