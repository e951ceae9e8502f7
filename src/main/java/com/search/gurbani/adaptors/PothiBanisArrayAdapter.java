/*
 * A list adapter that shows each bani in the caller's list as one row, with a Gurmukhi line, a
 * Hindi line converted from the same display name, or both, depending on the application's text
 * settings. Rows are reused through a holder kept in each row's tag, and every bind first resets
 * the row before applying this item's state. The constructor turns the two dip font sizes into
 * whole pixels once, and every span built in getView reuses them. Edits made through insert,
 * remove and removeAll change the caller's list directly and notify the view. saveOrder writes a
 * drag move to one of two databases, picked by the pre-canned flag.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.search.gurbani.Font;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.database.AbstractPothiDatabaseHelper;
import com.search.gurbani.database.CompiledBaniDatabaseManager;
import com.search.gurbani.lucene.PothiLightWeightBani;
import com.search.gurbani.style.CustomTypefaceSpan;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.unicode.GurmukhiToHindiFontMapper;
import com.search.gurbani.views.CheckableLinearLayout;

import java.util.List;

/**
 * Holds the caller's list itself rather than a copy, so insert and remove also change that list.
 */
public class PothiBanisArrayAdapter<T extends PothiLightWeightBani> extends BaseAdapter {

	/**
	 * Child views found once when a row is inflated, so a reused row can skip the findViewById
	 * lookups.
	 */
	static class LineViewHolder {
		ImageView grabberView;
		TextView gurmukhiTextView;
		TextView hindiTextView;
		CheckBox checkBoxView;
		CheckableLinearLayout checkedLayout;
	}

	private Context mContext;
	private int mResource;
	private List<T> mObjects;
	/**
	 * While true, each insert or remove calls notifyDataSetChanged at once; removeAll turns it off
	 * for a while so it notifies a single time.
	 */
	private boolean mNotifyOnChange = true;
	/**
	 * Ids of child views inside the mResource layout; the constructor sets all of them.
	 */
	protected int mGrabberId = 0;
	protected int mCheckedLayoutId = -1;
	protected int mGurmukhiTextViewId = -1;
	protected int mHindiTextViewId = -1;
	protected int mCheckBoxViewId = -1;
	protected boolean mIsPreCannedBanis;
	protected boolean mIsManageMode;
	private LayoutInflater mInflater;
	private Font mFont = null;
	/**
	 * Pixel sizes rounded up from dip: mFontSize1 is for the first visible line and mFontSize2 for
	 * a Hindi line shown under Gurmukhi.
	 */
	protected final int mFontSize1;
	protected final int mFontSize2;

	public PothiBanisArrayAdapter(Context context, int textViewResourceId, int checkedViewId, int pungktTextViewId,
									int sathTextViewId, int checkBoxTextViewId, boolean isPreCannedBanis,
									boolean isManageMode, int grabberId, List<T> pothiTreeBranches,
									float fontSizeWebRoot, float fontSizeWebBranch) {
		mContext = context;
		mObjects = pothiTreeBranches;
		mResource = textViewResourceId;
		mIsPreCannedBanis = isPreCannedBanis;
		mIsManageMode = isManageMode;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCheckedLayoutId = checkedViewId;
		mGurmukhiTextViewId = pungktTextViewId;
		mHindiTextViewId = sathTextViewId;
		mCheckBoxViewId = checkBoxTextViewId;
		mGrabberId = grabberId;
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// For example, 20 dip at density 1.5 gives 30.0 px, and 21.3 px would round up to 22.
		final float floatFontSize1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSizeWebRoot, displayMetrics);
		mFontSize1 = (int)Math.ceil(floatFontSize1);
		final float floatFontSize2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSizeWebBranch, displayMetrics);
		mFontSize2 = (int)Math.ceil(floatFontSize2);
	}

	public void insert(T object, int index) {
		mObjects.add(index, object);
		if (mNotifyOnChange) notifyDataSetChanged();
	}

	public void remove(T object) {
		// List.remove(Object) drops only the first equal element and does nothing if there is
		// none, yet the view is still notified.
		mObjects.remove(object);
		if (mNotifyOnChange) notifyDataSetChanged();
	}

	/**
	 * Turns off notification for each single removal, then restores the earlier flag and notifies
	 * at most once for the whole batch.
	 */
	public void removeAll(List<T> objects) {
		boolean previousNotifyOnChange = mNotifyOnChange;
		mNotifyOnChange = false;
		for (T object : objects) {
			remove(object);
		}
		mNotifyOnChange = previousNotifyOnChange;
		if (mNotifyOnChange) notifyDataSetChanged();
	}

	/**
	 * Passes the current list and both positions to the manager, which writes to the pre-canned
	 * banis database or to the pothi database, depending on mIsPreCannedBanis.
	 */
	public void saveOrder(int startPosition, int dropPosition) {
		CompiledBaniDatabaseManager manager = new CompiledBaniDatabaseManager(mContext);
		GurbaniSearchApplication gurbaniSearchApplication = GurbaniSearchApplication.class.cast(mContext.getApplicationContext());
		AbstractPothiDatabaseHelper banisSQLHelper;
		if (mIsPreCannedBanis) {
			banisSQLHelper = gurbaniSearchApplication.getSunderGutkaDBSQLHelper();
		} else {
			banisSQLHelper = gurbaniSearchApplication.getPothiDBSQLHelper();
		}
		manager.saveOrder(banisSQLHelper.getGurbaniSearcherSQLiteDatabase(banisSQLHelper.getWritableDatabase()),
				mObjects, startPosition, dropPosition);
	}

	/**
	 * Besides telling observers, this turns automatic notification back on after any explicit
	 * call.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mNotifyOnChange = true;
	}

	public Context getContext() {
		return mContext;
	}

	public int getCount() {
		return mObjects.size();
	}

	public T getItem(int position) {
		return mObjects.get(position);
	}

	/**
	 * Parses the item's string id as a long, which throws NumberFormatException if the id is not
	 * numeric; a position out of range gives -1 instead of throwing.
	 */
	public long getItemId(int position) {
		if (mObjects.size() > position && position >= 0) {
			return Long.parseLong(mObjects.get(position).getId());
		} else {
			return -1;
		}
	}

	/**
	 * This claim holds only while item ids parse to distinct values that stay with their items
	 * when the list is reordered.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView grabberView;
		TextView gurmukhiTextView;
		TextView hindiTextView;
		CheckBox checkBoxView;
		LineViewHolder lineViewholder;
		final GurbaniSearchApplication gurbaniSearchApplication = GurbaniSearchApplication.class.cast(getContext().getApplicationContext());

		View view = null;

		// Passing false inflates with the parent's layout params but does not attach the row; the
		// list attaches it itself.
		if (convertView == null) {
			view = mInflater.inflate(mResource, parent, false);
			lineViewholder = new LineViewHolder();
			grabberView = lineViewholder.grabberView = (ImageView) view.findViewById(mGrabberId);
			gurmukhiTextView = lineViewholder.gurmukhiTextView = (TextView) view.findViewById(mGurmukhiTextViewId);
			hindiTextView = lineViewholder.hindiTextView = (TextView) view.findViewById(mHindiTextViewId);
			checkBoxView = lineViewholder.checkBoxView = (CheckBox) view.findViewById(mCheckBoxViewId);
			lineViewholder.checkedLayout = (CheckableLinearLayout) view.findViewById(mCheckedLayoutId);
			view.setTag(lineViewholder);
		} else {
			view = convertView;
			lineViewholder = (LineViewHolder) view.getTag();
			grabberView = lineViewholder.grabberView;
			gurmukhiTextView = lineViewholder.gurmukhiTextView;
			hindiTextView = lineViewholder.hindiTextView;
			checkBoxView = lineViewholder.checkBoxView;
		}

		T listItem = getItem(position);
		// A reused row may still hold checked state, visibility or an out-of-sync drawable from an
		// earlier item, so all of these are reset before the new item is bound.
		lineViewholder.checkedLayout.setChecked(false);
		checkBoxView.setChecked(false);
		// Made not clickable so the check box does not take taps that the row should get.
		checkBoxView.setClickable(false);

		grabberView.setVisibility(View.VISIBLE);
		gurmukhiTextView.setSingleLine();
		hindiTextView.setSingleLine();
		gurmukhiTextView.setIncludeFontPadding(true);
		hindiTextView.setIncludeFontPadding(true);
		gurmukhiTextView.setVisibility(View.GONE);
		hindiTextView.setVisibility(View.GONE);
		gurmukhiTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		hindiTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		// In manage mode the grabber shows; pre-canned lists mark selected rows with a background
		// colour, and other lists with a visible check box. Outside manage mode both controls are
		// hidden.
		if (mIsManageMode) {
			grabberView.setVisibility(View.VISIBLE);
			if (mIsPreCannedBanis) {
				checkBoxView.setVisibility(View.GONE);
				// Lets the text views take the row's checked state, so the checked background and
				// the text agree.
				gurmukhiTextView.setDuplicateParentStateEnabled(true);
				hindiTextView.setDuplicateParentStateEnabled(true);
				// Checked rows get a grey highlight instead of a check box
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(Color.parseColor("#33999999")));
				// StateListDrawable uses the first state that matches, so the wildcard entry has
				// to come after the checked entry or it would always win.
				stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.parseColor("#000000")));
				view.setBackgroundDrawable(stateListDrawable);
			} else {
				checkBoxView.setVisibility(View.VISIBLE);
			}
		} else {
			checkBoxView.setVisibility(View.GONE);
			grabberView.setVisibility(View.GONE);
		}

		CharSequence gurmukhiText = listItem.getDisplayName();
		SpannableString gurmukhiSpannableStringObj;
		// There are three cases: with Gurmukhi on, the Gurmukhi line is drawn at size 1 and a
		// Hindi line at size 2 is added if Hindi is also on; with only Hindi on, the Hindi line
		// alone uses size 1; with both off, both lines stay GONE.
		if (gurbaniSearchApplication.isGurmukhiTextEnabled()) {
			// The Gurmukhi font is loaded the first time it is needed and then reused for every
			// row.
			if (mFont == null) {
				mFont = new Font(getContext(), "fonts/amrlipi_.ttf");
			}
			boolean isHindiEnable = gurbaniSearchApplication.isHindiTextEnabled();
			CharSequence hindiText;
			if (isHindiEnable) {
				hindiText = GurmukhiToHindiFontMapper.convert(gurmukhiText);
			} else {
				hindiText = "";
			}
			gurmukhiSpannableStringObj = new SpannableString(gurmukhiText);
			gurmukhiSpannableStringObj.setSpan(new CustomTypefaceSpan(mFont.getTypeface(), mFont.getFontFullPath(), -1, mFontSize1, null, null), 0, gurmukhiText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			gurmukhiSpannableStringObj.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, gurmukhiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Text is bold before KitKat and normal on KitKat and later.
			if (!BackwardsCompatibility.isKitKatOrLater()) {
				gurmukhiSpannableStringObj.setSpan(new StyleSpan(Typeface.BOLD), 0, gurmukhiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				gurmukhiSpannableStringObj.setSpan(new StyleSpan(Typeface.NORMAL), 0, gurmukhiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			gurmukhiTextView.setVisibility(View.VISIBLE);
			gurmukhiTextView.setText(gurmukhiSpannableStringObj, BufferType.SPANNABLE);
			// The out-of-sync marker goes to the left of whichever line is drawn first.
			if (listItem.mIsOutOfSync) {
				gurmukhiTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.out_of_sync_indicator, 0, 0, 0);
			}

			if (isHindiEnable) {
				SpannableString hindiSpannableStringObj = new SpannableString(hindiText);
				Font hindiFont = Theme.getDefaultHindiFont(gurbaniSearchApplication, 1);
				hindiSpannableStringObj.setSpan(new CustomTypefaceSpan(hindiFont.getTypeface(), hindiFont.getFontFullPath(), -1, mFontSize2, null, null), 0, hindiText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				hindiSpannableStringObj.setSpan(new ForegroundColorSpan(Theme.getDefaultIntHindiFontColor(1)), 0, hindiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (!BackwardsCompatibility.isKitKatOrLater()) {
					hindiSpannableStringObj.setSpan(new StyleSpan(Typeface.BOLD), 0, hindiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					hindiSpannableStringObj.setSpan(new StyleSpan(Typeface.NORMAL), 0, hindiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				hindiTextView.setVisibility(View.VISIBLE);
				hindiTextView.setText(hindiSpannableStringObj, BufferType.SPANNABLE);
			}
		} else if (gurbaniSearchApplication.isHindiTextEnabled()) {
			// Here the Hindi line is the only line, so it takes the primary size mFontSize1.
			Font hindiFont = Theme.getDefaultHindiFont(gurbaniSearchApplication, 1);
			CharSequence hindiText = GurmukhiToHindiFontMapper.convert(gurmukhiText);
			SpannableString hindiSpannableStringObj = new SpannableString(hindiText);
			hindiSpannableStringObj.setSpan(new CustomTypefaceSpan(hindiFont.getTypeface(), hindiFont.getFontFullPath(), -1, mFontSize1, null, null), 0, hindiText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			hindiSpannableStringObj.setSpan(new ForegroundColorSpan(Theme.getDefaultIntHindiFontColor(1)), 0, hindiText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (!BackwardsCompatibility.isKitKatOrLater()) {
				hindiSpannableStringObj.setSpan(new StyleSpan(Typeface.BOLD), 0, hindiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				hindiSpannableStringObj.setSpan(new StyleSpan(Typeface.NORMAL), 0, hindiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			hindiTextView.setVisibility(View.VISIBLE);
			hindiTextView.setText(hindiSpannableStringObj, BufferType.SPANNABLE);
			if (listItem.mIsOutOfSync) {
				hindiTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.out_of_sync_indicator, 0, 0, 0);
			}
		}
		return view;
	}
}
