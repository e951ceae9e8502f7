package com.search.gurbani.adaptors;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.search.gurbani.Font;
import com.search.gurbani.SearchMode;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.FavoritesManager;
import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.AmritKirtanLine;
import com.search.gurbani.lucene.DasamGranthLine;
import com.search.gurbani.lucene.KabitBhaiGurdasJiLine;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.lucene.ProseVersesBhaiNandLalJiLine;
import com.search.gurbani.lucene.SGGSLine;
import com.search.gurbani.lucene.VaarLine;
import com.search.gurbani.lucene.search.GurbaniSearchUtil;
import com.search.gurbani.lucene.search.GurbaniSearchUtil.QueryFormat;
import com.search.gurbani.lucene.search.GurbaniSearchUtil.ResultHolder;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestAdapter<T> extends BaseAdapter implements Filterable {

	private static final String TAG = "SuggestAdapter";

	private Context mContext;

	private int mResource;
	private int mDropDownResource;
	private int mFieldId = 0;
	private int mFavViewId = 0;

	private boolean mNotifyOnChange = true;
	private boolean mIsFavoritesViewVisible;

	private Object mUserData;
	private OnPerformFilter mOnPerformFilterListener;

	private LayoutInflater mInflater;

	private List<T> mObjects;
	private int mHitsPerPage = 10;
	private SuggestFilter mFilter;

	private OnDecorateListener mDecorateListener;
	private Font mFont = null;

	private OnClickListener mFavoritesOnClickListener;

	/**
	 * Constructor
	 *
	 * @param context
	 *            The context where the View associated with this SuggestAdapter
	 *            is running
	 * @param dropDownResource
	 *            The resource ID for a layout file containing a TextView to
	 *            use when instantiating views.
	 * @param textViewResourceId
	 *            The id of the TextView within the layout resource to be
	 *            populated
	 * @param objects
	 *            The objects to represent in the ListView.
	 * @param onDecorateListener
	 *            OnDecorateListener used to decorate the Content
	 */
	public SuggestAdapter(Context context, int dropDownResource,
			int textViewResourceId, int favoritesViewId,
			OnDecorateListener onDecorateListener,
			OnClickListener favoritesOnClickListener, List<T> objects) {
		this.init(context, dropDownResource, textViewResourceId, favoritesViewId, true,
				null, null, onDecorateListener, favoritesOnClickListener,
				objects);
	}

	/**
	 * Constructor
	 *
	 * @param context
	 *            The context where the View associated with this SuggestAdapter
	 *            is running
	 * @param dropDownResource
	 *            The resource ID for a layout file containing a TextView to
	 *            use when instantiating views.
	 * @param textViewResourceId
	 *            The id of the TextView within the layout resource to be
	 *            populated
	 * @param objects
	 *            The objects to represent in the ListView.
	 * @param onPerformFilterListener
	 *            the onPerformFilterListener
	 */
	public SuggestAdapter(Context context, int dropDownResource,
			int textViewResourceId, int favoritesViewId,
			boolean isFavoritesViewVisible,
			OnPerformFilter onPerformFilterListener,
			OnDecorateListener onDecorateListener,
			OnClickListener favoritesOnClickListener, List<T> objects) {
		this.init(context, dropDownResource, textViewResourceId,
				favoritesViewId, isFavoritesViewVisible, null,
				onPerformFilterListener, onDecorateListener,
				favoritesOnClickListener, objects);
	}

	/**
	 * Constructor
	 *
	 * @param context
	 *            The context where the View associated with this SuggestAdapter
	 *            is running
	 * @param dropDownResource
	 *            The resource ID for a layout file containing a TextView to
	 *            use when instantiating views.
	 * @param textViewResourceId
	 *            The id of the TextView within the layout resource to be
	 *            populated
	 * @param objects
	 *            The objects to represent in the ListView.
	 */
	public SuggestAdapter(Context context, int dropDownResource,
			int textViewResourceId, int favoritesViewId,
			boolean isFavoritesViewVisible, Object userData,
			OnPerformFilter onPerformFilterListener,
			OnDecorateListener onDecorateListener,
			OnClickListener favoritesOnClickListener, List<T> objects) {
		this.init(context, dropDownResource, textViewResourceId,
				favoritesViewId, isFavoritesViewVisible, userData,
				onPerformFilterListener, onDecorateListener,
				favoritesOnClickListener, objects);
	}

	/**
	 * Adds the specified object at the end of the array.
	 *
	 * @param object
	 *            The object to add at the end of the array.
	 */
	public void add(T object) {
		mObjects.add(object);

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes all elements from the list.
	 */
	public void clear() {
		mObjects.clear();

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Each notification turns mNotifyOnChange back on, so turning it off lasts only until the
		// next notification.
		mNotifyOnChange = true;
	}

	/**
	 * @param context
	 *            the context
	 * @param dropDownResource
	 *            the drop down resouce
	 * @param textViewResourceId
	 *            the text view resource id
	 * @param favoritesViewId
	 *            the favorites view id
	 * @param isFavoritesViewVisible
	 *            if the favorits view is visible
	 * @param userData
	 *            the Object
	 * @param onPerformFilterListener
	 *            the OnPerformFilter
	 * @param onDecorateListener
	 *            the OnDecorateListener
	 * @param objects
	 *            the objects
	 */
	private void init(Context context, int dropDownResource,
			int textViewResourceId, int favoritesViewId,
			boolean isFavoritesViewVisible, Object userData,
			OnPerformFilter onPerformFilterListener,
			OnDecorateListener onDecorateListener,
			OnClickListener favoritesOnClickListener, List<T> objects) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The normal view and the drop-down view use the same layout, so getView and
		// getDropDownView build identical rows.
		mResource = mDropDownResource = dropDownResource;
		mObjects = objects;
		mFieldId = textViewResourceId;
		mFavViewId = favoritesViewId;
		mIsFavoritesViewVisible = isFavoritesViewVisible;
		mUserData = userData;
		mOnPerformFilterListener = onPerformFilterListener;
		mFilter = null;
		// Without a decorator, a default one loads the font file once, on first use, and keeps it
		// in mFont for later rows.
		if (onDecorateListener == null) {
			onDecorateListener = new OnDecorateListener() {

				@Override
				public Font useFont() {
					if (mFont == null) {
						mFont = new Font(getContext(), "fonts/amrlipi_.ttf");
					}

					return mFont;
				}
			};
		}

		mDecorateListener = onDecorateListener;
		mFavoritesOnClickListener = favoritesOnClickListener;
	}

	/**
	 * @return Context the Context associated with this SuggestAdapter's
	 *         ListView.
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getCount() {
		return mObjects.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public T getItem(int position) {
		return mObjects.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with items when the list changes.
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	/**
	 * <p>
	 * Creates a new view for each item referenced by the Adapter
	 * </p>
	 *
	 * @param position
	 *            the position within the list of item
	 * @param convertView
	 *            the old view to reuse, if possible
	 * @param parent
	 *            parent Viewgroup
	 * @param resource
	 *            the layout resource to use to create the view
	 *
	 * @return the view that displays the item data at the specified position in
	 *         dataset
	 */
	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;
		TextView textView;
		ImageView favView;

		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		// A row layout whose ids point at views of other types fails with ClassCastException,
		// which is rethrown as IllegalStateException. This covers the star id as well as the text
		// id.
		try {

			textView = (TextView) view.findViewById(mFieldId);
			favView = (ImageView) view.findViewById(mFavViewId);
			setContent(parent, view, textView, favView, position);
			return view;

		} catch (ClassCastException e) {
			Log.e(TAG, "You must supply a resource ID for a TextView");
			throw new IllegalStateException(
					"SuggestAdapter requires the resource ID to be a TextView",
					e);
		}
	}

	/**
	 * <p>
	 * Sets the content on the View
	 * </p>
	 *
	 * @param parent
	 *            The parent {@link ViewGroup}
	 * @param view
	 *            The View
	 * @param textView
	 *            the {@link TextView}
	 * @param favView
	 *            the favorites {@link ImageView}
	 * @param position
	 *            the position
	 */
	private void setContent(ViewGroup parent, View view, TextView textView,
			ImageView favView, int position) {
		Font font = mDecorateListener.useFont();
		font.setFont(textView);
		font.setFontSize(textView, TypedValue.COMPLEX_UNIT_DIP, 18.0F);

		// The text width is the parent width minus the star drawable's intrinsic width and the
		// paddings between them. Example: a parent of 480, a drawable of 48, right padding 8 and
		// star paddings 4 and 4 give 416. getDrawable() must return a drawable here, or this line
		// throws.
		textView.setWidth(parent.getWidth()
				- favView.getDrawable().getIntrinsicWidth()
				- textView.getPaddingRight() - favView.getPaddingLeft() - favView
				.getPaddingRight());

		T item = getItem(position);
		// Plain text and unknown items hide both the star layout and the star, using INVISIBLE so
		// the row keeps its space.
		if (item instanceof CharSequence) {
			((LinearLayout)view.findViewById(R.id.favorites_view_layout)).setVisibility(View.INVISIBLE);
			favView.setVisibility(View.INVISIBLE);
			textView.setText((CharSequence) item);
		} else if (item instanceof Line) {
			Line line = (Line) item;
			String content = line.getContent();
			Spannable wordtoSpan = new SpannableString(content);
			// Before KitKat the whole line is styled bold italic. The span ends at length - 1, so
			// the last character is left unstyled, and an empty content would give an end of -1.
			if (!BackwardsCompatibility.isKitKatOrLater()) {
				wordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0,
						content.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
						content.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(wordtoSpan, BufferType.SPANNABLE);

			// DasamGranthLine is checked inside SGGSLine, so it must be a subtype of SGGSLine to
			// get its own icon; the order of these checks decides which icon a subtype gets.
			if (item instanceof SGGSLine) {
				if (item instanceof DasamGranthLine) {
					textView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.dasamgranth_icon, 0, 0, 0);
				} else {
					textView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.sggs_icon, 0, 0, 0);
				}
			} else if (item instanceof KabitBhaiGurdasJiLine) {
				textView.setCompoundDrawablePadding(4);
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.kabit_bhaigurdasji_icon, 0, 0, 0);
			} else if (item instanceof ProseVersesBhaiNandLalJiLine) {
				textView.setCompoundDrawablePadding(4);
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.prose_bhai_nand_lalji_icon, 0, 0, 0);
			} else if (item instanceof VaarLine) {
				textView.setCompoundDrawablePadding(4);
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.vaar_icon, 0, 0, 0);
			}  else if (item instanceof AmritKirtanLine) {
				textView.setCompoundDrawablePadding(4);
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.amrit_kirtan_icon, 0, 0, 0);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			// This visibility holds only for translatable lines; other lines have the star removed
			// with GONE below.
			((LinearLayout)view.findViewById(R.id.favorites_view_layout)).setVisibility(View.VISIBLE);
			favView.setVisibility((mIsFavoritesViewVisible) ? View.VISIBLE
					: View.INVISIBLE);

			if (line instanceof AbstractSearchableTranslatableLine) {
				// A new FavoritesManager and a new click listener are made each time a row is
				// bound, so a recycled row never keeps the listener of its earlier line.
				final FavoritesManager favoritesManager = new FavoritesManager(
						getContext());
				favView.setOnClickListener(favoritesManager.new FavoritesViewOnClickListener(
						(AbstractSearchableTranslatableLine) line, false) {

					@Override
					public void onClick(View view) {
						// The favorites handling runs first, and the caller's listener, if any,
						// runs afterward.
						super.onClick(view);
						if (mFavoritesOnClickListener != null) {
							mFavoritesOnClickListener.onClick(view);
						}
					}
				});

				int drawableResource;
				// The star's selected state and its image both follow the favorites check, so a
				// recycled row shows the state of the line it now holds.
				if (favoritesManager
						.checkIfInFavorites((AbstractSearchableTranslatableLine) line)) {
					favView.setSelected(true);
					drawableResource = android.R.drawable.btn_star_big_on;
				} else {
					favView.setSelected(false);
					drawableResource = android.R.drawable.btn_star_big_off;
				}

				favView.setImageResource(drawableResource);
			} else {
				favView.setVisibility(View.GONE);
			}
		} else {
			((LinearLayout)view.findViewById(R.id.favorites_view_layout)).setVisibility(View.INVISIBLE);

			favView.setVisibility(View.INVISIBLE);
			textView.setText(item.toString());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mDropDownResource);
	}

	/**
	 * {@inheritDoc}
	 */
	public Filter getFilter() {
		// The filter is made once and keeps the query format and auto flag read from the
		// application at that time; later changes in the application do not reach it.
		if (mFilter == null) {
			Context context = getContext();
			GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) context
					.getApplicationContext();
			QueryFormat queryFormat = gurbaniSearchApplication.getQueryFormat();
			mFilter = new SuggestFilter(context, queryFormat,
					gurbaniSearchApplication.isAutoQueryFormat());
		}
		return mFilter;
	}

	/**
	 * Adds all of the elements of the {@code newObjects} {@code Collection} at
	 * the end of the array.
	 *
	 * @param newObjects
	 *            the objects to be added to the list
	 *
	 */
	public void add(List<T> newObjects) {
		// The flag is saved and cleared so each single add skips its own notification; one
		// notification is sent at the end only if notifying was on before.
		final boolean notifyOnChange = mNotifyOnChange;
		mNotifyOnChange = false;
		for (T object : newObjects) {
			add(object);
		}
		mNotifyOnChange = notifyOnChange;

		if (notifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * <p>
	 * An array filter and matches on the {@code Filter} clas constraints.
	 * </p>
	 */
	public class SuggestFilter extends Filter {
		Context mContext;

		private final QueryFormat mQueryFormat;
		boolean mIsAutoQueryFormat;

		public SuggestFilter(Context context, QueryFormat queryFormat,
				boolean isAutoQueryFormat) {
			this.mContext = context;
			this.mQueryFormat = queryFormat;
			this.mIsAutoQueryFormat = isAutoQueryFormat;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<AbstractSearchableTranslatableLine> results = null;
			FilterResults filterResults = new FilterResults();

			// Empty, null or all-whitespace input never reaches the search; it publishes an empty
			// list with count 0, which publishResults turns into notifyDataSetInvalidated.
			if (constraint == null || constraint.length() == 0
					|| "".equals(constraint.toString().trim())) {
				filterResults.values = new ArrayList<T>();
				filterResults.count = 0;
				return filterResults;
			}

			// A supplied OnPerformFilter replaces the built-in search entirely, including the
			// wildcard retry below; mHitsPerPage is passed on as its approximate count.
			if (mOnPerformFilterListener != null) {
				ResultsOfFilter resultsOfFilter = mOnPerformFilterListener
						.performFiltering(mContext, mUserData, mQueryFormat,
								constraint, mHitsPerPage);
				filterResults.values = resultsOfFilter.values;
				filterResults.count = resultsOfFilter.count;
				return filterResults;
			}

			try {
				GurbaniSearchApplication gurbaniSearchApplication = (GurbaniSearchApplication) mContext
						.getApplicationContext();

				SearchMode searchMode = gurbaniSearchApplication
						.getSearchMode();
				String buildQuery = GurbaniSearchUtil.buildQuery(mContext,
						constraint.toString(), this.mQueryFormat, searchMode);

				ResultHolder resultHolder = GurbaniSearchUtil.getResults(mContext, null,
					  buildQuery, searchMode, mHitsPerPage);

				results = resultHolder.list;
				// The retry runs only when the first search consumed no exception, found nothing,
				// used TRAILING_WILDCARD or EXACT, and auto query format is on. It rebuilds the
				// same text as LEADING_TRAILING_WILDCARD and keeps only the list of that second
				// result.
				if(resultHolder.consumedException == null) {
					if (results.size() <= 0
							&& (QueryFormat.TRAILING_WILDCARD == mQueryFormat || QueryFormat.EXACT == mQueryFormat)
							&& mIsAutoQueryFormat) {
						String stringQuery = constraint.toString();
						buildQuery = GurbaniSearchUtil.buildQuery(mContext,stringQuery, QueryFormat.LEADING_TRAILING_WILDCARD, searchMode);
						results = GurbaniSearchUtil.getResults(mContext, null,
								buildQuery, searchMode, mHitsPerPage).list;

					}
				}
			} catch (Throwable ex) {
				results = new ArrayList<AbstractSearchableTranslatableLine>();
				Log.e(TAG,
						"Can't parse the input query = '"
								+ constraint.toString()
								+ "'  Please Verify!", ex);
			} finally {
				// This runs on every path out of the try, so values and count always match; count
				// is 0 when results is still null.
				filterResults.values = results;
				filterResults.count = (results != null) ? results.size() : 0;
			}

			return filterResults;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			@SuppressWarnings("unchecked")
			List<T> newValues = (List<T>) results.values;
			// The published list replaces mObjects by reference, so the list given to a
			// constructor is no longer the one shown once a filter has run.
			mObjects = newValues;
			// An empty result invalidates the adapter instead of reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Sets the hits per page.
	 *
	 * @param hitsPerPage
	 *            the hitsPerPage
	 */
	public void setHitsPerPage(int hitsPerPage) {
		mHitsPerPage = hitsPerPage;
	}

	/**
	 * <p>
	 * The listener to perform filtering in the {@link SuggestAdapter}
	 * </p>
	 */
	public interface OnPerformFilter {

		/**
		 * <p>
		 * Performs the filtering operation on a worker thread when the
		 * {@link SuggestAdapter#getFilter().filter(CharSequence constraint)}
		 * method is called
		 * </p>
		 *
		 * @param constraint
		 *            the constraint to be filtered
		 * @return a {@link ResultsOfFilter} entity containing the results of
		 *         filtering operation
		 */
		public ResultsOfFilter performFiltering(final Context context,
				final Object userData, final QueryFormat queryFormat,
				final CharSequence constraint, int approximateCount);
	}

	/**
	 * <p>
	 * An information entity of the filtering results
	 * </p>
	 */
	public static class ResultsOfFilter {

		/**
		 * The holder for the values published by the performFiltering() method
		 */
		public Object values;

		/** the number of values held within the {@link ResultsOfFilter#values} */
		public int count;
	}

	/**
	 * <p>
	 * Listener to enable clients decorate the content being set on a
	 * {@link TextView} loaded in a {@link SuggestAdapter}
	 * </p>
	 */
	public interface OnDecorateListener {

		/**
		 * Use A specific {@link Font} for the {@link TextView}
		 */
		public Font useFont();

	}
}
