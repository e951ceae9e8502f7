/*
 * Adapts a list of pothi shabad entries for a list view, showing each row's source icon and the
 * searched line in Gurmukhi, in Hindi script, or both, as the application's text settings choose.
 * A parallel list of integers gives each item an id that stays with it through inserts and
 * removals, which is why hasStableIds reports true. The mutators keep both lists in step and
 * notify observers unless notification is switched off, as removeAll does so that a batch sends
 * only one notification. Rows reuse recycled views through a view holder and reset their state
 * before each bind.
 */
package com.search.gurbani.adaptors;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.search.gurbani.Font;
import com.search.gurbani.Version;
import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.lucene.PothiBani;
import com.search.gurbani.style.CustomTypefaceSpan;
import com.search.gurbani.ui.GurbaniSearchApplication;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.Theme;
import com.search.gurbani.unicode.GurmukhiToHindiFontMapper;
import com.search.gurbani.views.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PothiBaniShabadEntryArrayAdapter<T extends PothiBani.PothiShabadEntry> 
		extends BaseAdapter {

	/**
	 * Contains the list of objects that represent the data of this ArrayAdapter.
	 * The content of this list is referred to as "the array" in the
	 * documentation.
	 */
	private final List<T> mObjects;

	/**
	 * Parallel to mObjects: the id at index i belongs to the item at index i, and each new item
	 * takes the next mSeq value. After construction with three items the ids are 0, 1, 2;
	 * inserting at index 1 gives 0, 3, 1, 2.
	 */
	private final List<Integer> mStableIds;
	
	/**
	 * The resource indicating what views to inflate to display the content of this view row.
	 */
	private final int mResource;

	private final LayoutInflater mInflater;

	/**
	 * Next id to hand out; it is only ever incremented.
	 */
	private int mSeq = 0;
	
	private final Context mContext;
	
	/**
	 * Set to false only by removeAll, for the length of its loop; notifyDataSetChanged sets it
	 * back to true.
	 */
	private boolean mNotifyOnChange = true;
	
	/**
	 * Pixel size for the primary line, converted from the dp value passed in.
	 */
	private final int mFontSize1; 
	
	private final int mFontSize2; 
	
	/**
	 * Resource ids of the child views inside each row, looked up once when a row is inflated.
	 */
	private int mGrabberId = 0;
	private int mCheckedLayoutId = -1;
	private int mGurmukhiTextViewId = -1;
  private int mHindiTextViewId = -1;
  private int mCheckBoxViewId = -1;
	
	/**
	 * Gurmukhi font, loaded on first use in getView and kept for later rows.
	 */
	private Font mFont = null;
	
	public PothiBaniShabadEntryArrayAdapter(Context context, int resource,
    		int checkedLayoutId, int gurmukhiTextViewId, int hindiTextViewId, int mCheckBoxViewId,
    		int grabberId, List<T> listItemObjects, float fontSize1, float fontSize2) {
		this.mContext = context;
		// The caller's list is kept, not copied, so changes made through this adapter also appear
		// in that list.
		this.mObjects = listItemObjects;
		this.mStableIds = new ArrayList<Integer>(listItemObjects.size());
		this.mResource = resource;
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mCheckedLayoutId = checkedLayoutId;
		this.mGurmukhiTextViewId = gurmukhiTextViewId;
		this.mHindiTextViewId = hindiTextViewId;
		this.mCheckBoxViewId = mCheckBoxViewId;
		this.mGrabberId = grabberId;
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics ();
		// Converts dp to pixels for this display and rounds up. For example, at density 1.5, 18 dp
		// gives 27 px and 17 dp gives 26 px (25.5 rounded up).
		mFontSize1 = (int)Math.ceil (TypedValue.applyDimension (
    		TypedValue.COMPLEX_UNIT_DIP, fontSize1, metrics));
		mFontSize2 = (int)Math.ceil (TypedValue.applyDimension (
    		TypedValue.COMPLEX_UNIT_DIP, fontSize2, metrics));
		
		// Gives the starting items ids 0 to n-1 and leaves mSeq at n.
		for (int i = 0; i < listItemObjects.size(); i++) {
			mStableIds.add(i, mSeq++);
		}
	}

	/**
	 * Adds the specified object at the end of the array.
	 *
	 * @param object The object to add at the end of the array.
	 */
	public void add(T object) {
		mObjects.add (object);
		mStableIds.add (mSeq++);
		if (mNotifyOnChange) notifyDataSetChanged();
	}
	
	public void insert (T object, int index) {
		mObjects.add(index, object);
		mStableIds.add(index, mSeq++);
		if (mNotifyOnChange) notifyDataSetChanged();
	}
	
	/**
	 * mStableIds is left alone, so the new object takes over the replaced item's id at that index.
	 */
	public void replace (T object, int index) {
		mObjects.remove (index);
		mObjects.add(index, object);
		if (mNotifyOnChange) notifyDataSetChanged();
	}
	
	/**
	 * Removes the first equal item and the id at the same index, which keeps both lists aligned.
	 */
	public void remove (T object) {
		int index = mObjects.indexOf(object);
		mObjects.remove(index);
		mStableIds.remove(index);
		if (mNotifyOnChange) notifyDataSetChanged();
	}
	
	/**
	 * Notification is switched off so that each single remove does not notify; the previous
	 * setting is then restored and observers are told once.
	 */
	public void removeAll (List<T> sublist) {
		final boolean lNotifyOnChange = mNotifyOnChange;
		mNotifyOnChange = false;
		for (T lineGroup : sublist) {
			this.remove (lineGroup);
		}
		mNotifyOnChange = lNotifyOnChange;
		if (mNotifyOnChange) notifyDataSetChanged();
	}
	
	/**
	 * Returns a new list, so callers can change it without touching the adapter's items.
	 */
	public ArrayList<T> getItems () {
		return new ArrayList<T> (this.mObjects);
	}

    /**
     * Setting the flag back to true here means any notification, including one from outside, turns
     * automatic notification back on.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mNotifyOnChange = true;
    }

	/**
	 * Returns the context associated with this array adapter. The context is used
	 * to create views from the resource passed to the constructor.
	 *
	 * @return The Context associated with this adapter.
	 */
	public Context getContext() {
		return mContext;
	}
	
	public int getCount() {
		return this.mObjects.size ();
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
		// Positions outside the list return -1 instead of throwing.
		return (mObjects.size() > position && position >= 0 ? mStableIds.get(position) : -1);
	}

	@Override
    public boolean hasStableIds() {
        return true;
    }

    /**
	 * {@inheritDoc}
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final GurbaniSearchApplication gurbaniSearchApplication = 
		    (GurbaniSearchApplication)getContext().getApplicationContext ();
		final View view; 
		final LineViewHolder holder;
        // A new row is inflated and its child views are looked up once into a holder stored as the
        // view's tag; a recycled row gets its holder back from the tag.
        if (convertView == null) {
        	view = mInflater.inflate(mResource, parent, false);
        	holder = new LineViewHolder ();
	    	holder.checkedLayout = (CheckableLinearLayout)
	    		view.findViewById(mCheckedLayoutId);
	    	holder.grabberView = (ImageView)view.findViewById (mGrabberId);
	    	holder.gurmukhiTextView = (TextView)view.findViewById(mGurmukhiTextViewId);
	    	holder.hindiTextView = (TextView)view.findViewById(mHindiTextViewId);
	    	holder.checkBoxView = (CheckBox)view.findViewById (mCheckBoxViewId);
	    	
        	view.setTag(holder);
        } else {
            view = convertView;
            holder = (LineViewHolder) view.getTag();
        }
        
        final ImageView grabberView = holder.grabberView;
        final TextView gurmukhiTextView = holder.gurmukhiTextView; 
        final TextView hindiTextView = holder.hindiTextView;
        final CheckBox checkBoxView = holder.checkBoxView;
        final CheckableLinearLayout checkedLayout = holder.checkedLayout;
        
        final T item = getItem(position);
        // A recycled row may still carry state from an earlier item, so visibility, checked state,
        // single-line mode, font padding and left drawables are all reset before binding; both
        // text views start hidden.
        grabberView.setVisibility(View.VISIBLE);
        checkedLayout.setChecked(false);
        checkBoxView.setChecked(false);
        checkBoxView.setClickable(false);
        gurmukhiTextView.setSingleLine();
        hindiTextView.setSingleLine();
        gurmukhiTextView.setIncludeFontPadding(true);
        hindiTextView.setIncludeFontPadding(true);
        gurmukhiTextView.setVisibility(TextView.GONE);
		hindiTextView.setVisibility(TextView.GONE);
		gurmukhiTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		hindiTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		CharSequence line1 = "";
		CharSequence line2 = "";
		// Without a lightweight entry, or with a null searched line, line1 stays empty and no icon
		// is set here.
		if (null != item.mPothiLightWeightShabadEntry) {
		  line1 = item.mPothiLightWeightShabadEntry.mSearchedLine;
    	if (null != line1) {
    		// Picks the row icon from the entry's data source.
    		switch (item.mPothiLightWeightShabadEntry.mDataSource) {
          case SGGS:
            grabberView.setImageDrawable(ResourcesCompat.getDrawable (mContext.getResources(),
                R.drawable.sggs_icon, mContext.getTheme ()));
            break;
          case DASAM_GRANTH:
            grabberView.setImageDrawable(ResourcesCompat.getDrawable (mContext.getResources(),
                R.drawable.dasamgranth_icon, mContext.getTheme ()));
            break;
          case KABIT_BHAIGURDASJI:
            grabberView.setImageDrawable(ResourcesCompat.getDrawable (mContext.getResources(),
                R.drawable.kabit_bhaigurdasji_icon, mContext.getTheme ()));
            break;
          case PROSE_BHAINANDLALJI:
            grabberView.setImageDrawable(ResourcesCompat.getDrawable (mContext.getResources(),
                R.drawable.prose_bhai_nand_lalji_icon, mContext.getTheme ()));
            break;
          case VAAR:
            grabberView.setImageDrawable(ResourcesCompat.getDrawable (mContext.getResources(),
                R.drawable.vaar_icon, mContext.getTheme ()));
            break;  
          case ASSET_FILE_BASED_BANI:
            grabberView.setImageDrawable(ResourcesCompat.getDrawable (mContext.getResources(),
                R.drawable.sunder_gutka_icon, mContext.getTheme ()));
            break;  
          case AMRIT_KIRTAN:
            grabberView.setImageDrawable(ResourcesCompat.getDrawable (mContext.getResources(),
                R.drawable.amrit_kirtan, mContext.getTheme ()));
            break;
    		}
    	} else {
    		line1 = "";
    	}
		}
		
    // Compares the index version stored with the entry to the one in the application preferences;
    // any difference puts an out-of-sync marker before the text. This reads
    // mPothiLightWeightShabadEntry with the same null check used above.
    final boolean mDataSourceIdxVersionMisMatch = null != item.mPothiLightWeightShabadEntry && Float.compare (
        Version.getApplicationPreferenceIndexVersion(mContext, 
          item.mPothiLightWeightShabadEntry.mDataSource).floatValue(), 
            (float) item.mPothiLightWeightShabadEntry.mDataSourceIndexVersion) != 0; 
    // With Gurmukhi enabled, line1 is drawn in the Gurmukhi font, and line2 holds its Hindi-script
    // form only when Hindi is enabled as well.
    if (gurbaniSearchApplication.isGurmukhiTextEnabled ()) {
  		if (null == mFont) mFont = new Font (
  		    getContext(), "fonts/amrlipi_.ttf");
  		final boolean hindiTextEnabled = gurbaniSearchApplication.isHindiTextEnabled ();
    	if (hindiTextEnabled) {
    	  line2 = GurmukhiToHindiFontMapper.convert (line1);
    	}
				
    	SpannableString span1 = new SpannableString (line1);
		  span1.setSpan (new CustomTypefaceSpan (mFont.getTypeface (), 
		      mFont.getFontFullPath (), -1, mFontSize1, null, null), 
				  0, line1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		  // The Gurmukhi line is always drawn white.
		  span1.setSpan (new ForegroundColorSpan (Color.parseColor(
		      "#FFFFFF")), 
        0, line1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Before KitKat the text gets a bold span, and on KitKat and later a normal one; the
			// Hindi spans below follow the same rule.
			if (!BackwardsCompatibility.isKitKatOrLater ()) {
		  	span1.setSpan (new StyleSpan (Typeface.BOLD), 0, 
				    line1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
		  	span1.setSpan (new StyleSpan (Typeface.NORMAL), 0, 
				    line1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			gurmukhiTextView.setVisibility(TextView.VISIBLE);
			gurmukhiTextView.setText (span1, TextView.BufferType.SPANNABLE);
			
			// The out-of-sync marker goes to the left of the Gurmukhi line, so a row shows it once
			// even when the Hindi line is also visible.
			if (mDataSourceIdxVersionMisMatch) {
				gurmukhiTextView.setCompoundDrawablesWithIntrinsicBounds
					(com.search.gurbani.ui.R.drawable.out_of_sync_indicator, 0, 0, 0);
			}

    	if (hindiTextEnabled) {
    		SpannableString span2 = new SpannableString (line2);
				// The second line uses the theme's default Hindi font and colour at mFontSize2.
				final Font font = Theme.getDefaultHindiFont (gurbaniSearchApplication, 1);
				span2.setSpan(new CustomTypefaceSpan(font.getTypeface(), 
					font.getFontFullPath(), -1, mFontSize2, null, null), 
						0, line2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span2.setSpan(new ForegroundColorSpan(
					Theme.getDefaultIntHindiFontColor (1)) , 0, line2.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (!BackwardsCompatibility.isKitKatOrLater ()) {
					span2.setSpan (new StyleSpan (Typeface.BOLD), 0, 
						line2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					span2.setSpan (new StyleSpan (Typeface.NORMAL), 0, 
						line2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				hindiTextView.setVisibility(TextView.VISIBLE);
				hindiTextView.setText (span2, TextView.BufferType.SPANNABLE);
    	}			
    } else if (gurbaniSearchApplication.isHindiTextEnabled ()) {
  		// With only Hindi enabled, the converted line uses the primary size and carries the
  		// out-of-sync marker itself. With neither script enabled, both text views stay hidden.
  		final Font font = Theme.getDefaultHindiFont (gurbaniSearchApplication, 1);
	  	final CharSequence text = GurmukhiToHindiFontMapper.convert (line1);
  		SpannableString span = new SpannableString (text);
		  span.setSpan (new CustomTypefaceSpan (font.getTypeface(), 
		      font.getFontFullPath(), -1, mFontSize1, null, null), 
				  0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		  span.setSpan (new ForegroundColorSpan (Theme.getDefaultIntHindiFontColor(1)), 
        0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (!BackwardsCompatibility.isKitKatOrLater ()) {
		  	span.setSpan (new StyleSpan (Typeface.BOLD), 0, 
				    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
		  	span.setSpan (new StyleSpan (Typeface.NORMAL), 0, 
				    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}				
			hindiTextView.setVisibility(TextView.VISIBLE);
			hindiTextView.setIncludeFontPadding(true);
			hindiTextView.setText(span, TextView.BufferType.SPANNABLE);
			
			if (mDataSourceIdxVersionMisMatch) {
				hindiTextView.setCompoundDrawablesWithIntrinsicBounds
					(com.search.gurbani.ui.R.drawable.out_of_sync_indicator, 0, 0, 0);
			}
    }
    
    return view;
  }
	
	/**
	 * Holds one row's child views, found once at inflation and reused each time the row is bound
	 * again.
	 */
	static class LineViewHolder {
		CheckableLinearLayout checkedLayout;
    	ImageView grabberView;
    	TextView gurmukhiTextView;
    	TextView hindiTextView;
    	CheckBox checkBoxView;
	}
	
}
