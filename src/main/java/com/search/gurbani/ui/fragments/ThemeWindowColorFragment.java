/*
 * Lets the user pick seven theme window colours, each shown as a tappable swatch, and passes every
 * pick on as an Intent of changed values. A caller builds the fragment through newInstance, whose
 * Bundle arguments hold the starting colours, the update flag and a bitmask of colours already set
 * by hand. onCreateView decodes that mask into the retained ThemeWindowColorData and wires each
 * swatch. A tap opens ColorPickerDialogFragment targeted back at this fragment, with the setting
 * key as request code. onActivityResult then records the chosen colour in the shared data,
 * repaints swatches and forwards the result to this fragment's own target fragment.
 */
package com.search.gurbani.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.search.gurbani.compatibility.BackwardsCompatibility;
import com.search.gurbani.ui.R;
import com.search.gurbani.util.ColorUtils;

/**
 * Results only leave this fragment through getTargetFragment(), so its creator must set a target
 * fragment before any colour is picked.
 */
public class ThemeWindowColorFragment extends Fragment
{
	/**
	 * Per-session state that outlives view rebuilds because the fragment retains its instance. A
	 * null colour means nothing was picked yet, so the argument colour applies. A true flag means
	 * the colour was chosen by hand, so a background change will not replace it automatically.
	 */
	public static class ThemeWindowColorData
	{
		public Boolean mIsCustomTheme = null;
		
		public String mBackgroundColor = null;
		public Boolean mIsBackgrounColorExplicitlyChanged = false;
		
		public String mHighlightBackgroundColor = null;
		public Boolean mIsHighlightBackgroundColorExplicitlyChanged = false;
		
		public String mHighlightForegroundColor = null;
		public Boolean mIsHighlightForegroundColorExplicitlyChanged = false;
		
		public String mNavBarTintColor = null;
		public Boolean mIsNavBarTintColorExplicitlyChanged = false;
		
		public String mStatusBarTintColor = null;
		public Boolean mIsStatusBarTintColorExplicitlyChanged = false;
		
		public String mSelectorColor = null;
		public Boolean mIsSelectorColorExplicitlyChanged = false;
		
		public String mGranthViewBorderColor = null;
		public Boolean mIsGranthViewBorderColorExplicitlyChanged = false;
		
		public long mThemeId = -1;
	}
	
	/**
	 * Setting keys take even bit positions (1, 4, 16, 64, 256, 1024, 4096) and double as request
	 * codes for the colour picker, so they must stay distinct.
	 */
	public static final int KEY_BACKGROUND_COLOR_SETTING 						= 1;
	public static final int KEY_HIGHLIGHT_BACKGROUND_COLOR_SETTING 				= (KEY_BACKGROUND_COLOR_SETTING << 2);
	public static final int KEY_HIGHLIGHT_FOREGROUND_COLOR_SETTING 				= (KEY_HIGHLIGHT_BACKGROUND_COLOR_SETTING << 2);
	public static final int KEY_NAV_BAR_TINT_COLOR_SETTING 						= (KEY_HIGHLIGHT_FOREGROUND_COLOR_SETTING << 2);
	public static final int KEY_STATUS_BAR_TINT_COLOR_SETTING 					= (KEY_NAV_BAR_TINT_COLOR_SETTING << 2);
	public static final int KEY_SELECTOR_COLOR_SETTING 							= (KEY_STATUS_BAR_TINT_COLOR_SETTING <<2);
	public static final int KEY_GRANTH_VIEW_BORDER_COLOR_SETTING 				= (KEY_SELECTOR_COLOR_SETTING << 2);
	
	/**
	 * Each explicit-change flag sits one bit above its setting key (2, 8, 32, 128, 512, 2048,
	 * 8192), so the two series never overlap. For example, a mask of 2056 is 8 plus 2048, which
	 * marks the highlight background and the selector as set by hand.
	 */
	public static final int KEY_IS_BACKGROUND_COLOR_EXPLICITLY_CHANGED 			= (KEY_BACKGROUND_COLOR_SETTING << 1);
	
	public static final int KEY_IS_HIGHLIGHT_BACKGROUND_COLOR_EXPLICITLY_CHANGED = (KEY_IS_BACKGROUND_COLOR_EXPLICITLY_CHANGED << 2);
	
	public static final int KEY_IS_HIGHLIGHT_FOREGROUND_COLOR_EXPLICITLY_CHANGED = (KEY_IS_HIGHLIGHT_BACKGROUND_COLOR_EXPLICITLY_CHANGED << 2);
	
	public static final int KEY_IS_NAV_BAR_TINT_COLOR_EXPLICITLY_CHANGED 		= (KEY_IS_HIGHLIGHT_FOREGROUND_COLOR_EXPLICITLY_CHANGED << 2);
	
	public static final int KEY_IS_STATUS_BAR_TINT_COLOR_EXPLICITLY_CHANGED 	= (KEY_IS_NAV_BAR_TINT_COLOR_EXPLICITLY_CHANGED << 2);
	
	public static final int KEY_IS_SELECTOR_COLOR_EXPLICITLY_CHANGED 			= (KEY_IS_STATUS_BAR_TINT_COLOR_EXPLICITLY_CHANGED << 2);
	
	public static final int KEY_IS_GRANTH_VIEW_BORDER_COLOR_EXPLICITLY_CHANGED 	= (KEY_IS_SELECTOR_COLOR_EXPLICITLY_CHANGED << 2);
	
	/**
	 * Extra names for the result Intent, with one for each colour value and one for its
	 * explicit-change flag. A result holds only the entries that a pick touched.
	 */
	public static final String KEY_INTENT_DATA_BACKGROUND_COLOR_SETTING 						= "0";
	public static final String KEY_INTENT_DATA_IS_BACKGROUND_COLOR_EXPLICITLY_CHANGED			= "1";
	
	public static final String KEY_INTENT_DATA_HIGHLIGHT_BACKGROUND_COLOR_SETTING 				= "2";
	public static final String KEY_INTENT_DATA_IS_HIGHLIGHT_BACKGROUND_COLOR_EXPLICITLY_CHANGED = "3";
	
	public static final String KEY_INTENT_DATA_HIGHLIGHT_FOREGROUND_COLOR_SETTING 				= "4";
	public static final String KEY_INTENT_DATA_IS_HIGHLIGHT_FOREGROUND_COLOR_EXPLICITLY_CHANGED = "5";
	
	public static final String KEY_INTENT_DATA_NAV_BAR_TINT_COLOR_SETTING 						= "6";
	public static final String KEY_INTENT_DATA_IS_NAV_BAR_TINT_COLOR_EXPLICITLY_CHANGED 		= "7";
	
	public static final String KEY_INTENT_DATA_STATUS_BAR_TINT_COLOR_SETTING 					= "8";
	public static final String KEY_INTENT_DATA_IS_STATUS_BAR_TINT_COLOR_EXPLICITLY_CHANGED 		= "9";
	
	public static final String KEY_INTENT_DATA_SELECTOR_COLOR_SETTING 							= "10";
	public static final String KEY_INTENT_DATA_IS_SELECTOR_COLOR_EXPLICITLY_CHANGED 			= "11";
	
	public static final String KEY_INTENT_DATA_GRANTH_VIEW_BORDER_COLOR_SETTING 				= "12";
	public static final String KEY_INTENT_DATA_IS_GRANTH_VIEW_BORDER_COLOR_EXPLICITLY_CHANGED 	= "13";
	
	/**
	 * Rebuilt by every onCreateView while mData outlives it, so swatch lookups in onActivityResult
	 * always reach the current layout.
	 */
	private View mView = null;
	
	private ThemeWindowColorData mData = new ThemeWindowColorData();
	
	/**
	 * Packs every input into the argument Bundle, which getInitialColorForKey and onActivityResult
	 * read back as fallback colours. explicitlyChangedMask is decoded against the KEY_IS_ bit
	 * constants above.
	 */
	public static ThemeWindowColorFragment newInstance(final boolean isUpdate, final long themeIdForUpdate, final boolean isCustomTheme,
																final long explicitlyChangedMask, final String backgroundColor,
																final String highlightBackgroundColor, final String highlightForegroundColor,
																final String navBarTintColor, final String statusBarTintColor,
																final String selectorColor, final String granthViewBorderColor)
	{
		ThemeWindowColorFragment frag = new ThemeWindowColorFragment();
		
		Bundle args = new Bundle();
		
		args.putBoolean("isCustomTheme", isCustomTheme);
		
		args.putBoolean("isUpdate", isUpdate);
		args.putLong("themeIdForUpdate", themeIdForUpdate);
		
		args.putLong("explicitlyChangedMask", explicitlyChangedMask);
		
		args.putString("backgroundColor", backgroundColor);
		
		args.putString("highlightBackgroundColor", highlightBackgroundColor);
		
		args.putString("highlightForegroundColor", highlightForegroundColor);
		
		args.putString("navBarTintColor", navBarTintColor);
		
		args.putString("statusBarTintColor", statusBarTintColor);
		
		args.putString("selectorColor", selectorColor);
		
		args.putString("granthViewBorderColor", granthViewBorderColor);
		
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Retaining the instance keeps mData, and with it every pick and explicit flag, across
		// rotations; only the view is rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		mView = inflater.inflate(R.layout.theme_window_color_layout, container, false);
		
		// Before KitKat the nav bar and status bar rows are hidden, but their flags are still
		// decoded below.
		if (false == BackwardsCompatibility.isKitKatOrLater())
		{
			mView.findViewById(R.id.nav_bar_color_container).setVisibility(View.GONE);
			
			mView.findViewById(R.id.status_bar_color_container).setVisibility(View.GONE);
		}
		
		// The flags are decoded on each view creation and added to the retained ones, so a colour
		// picked by hand before a rotation stays marked as explicitly changed.
		long explicitlyChangedMask = getArguments().getLong("explicitlyChangedMask");
		
		// Each test is nonzero only when that flag's own bit is set; setting-key bits and other
		// flags' bits in the mask are ignored.
		mData.mIsBackgrounColorExplicitlyChanged 			|= ((explicitlyChangedMask & KEY_IS_BACKGROUND_COLOR_EXPLICITLY_CHANGED) > 0);
		mData.mIsHighlightBackgroundColorExplicitlyChanged 	|= ((explicitlyChangedMask & KEY_IS_HIGHLIGHT_BACKGROUND_COLOR_EXPLICITLY_CHANGED) > 0);
		mData.mIsHighlightForegroundColorExplicitlyChanged 	|= ((explicitlyChangedMask & KEY_IS_HIGHLIGHT_FOREGROUND_COLOR_EXPLICITLY_CHANGED) > 0);
		mData.mIsSelectorColorExplicitlyChanged 			|= ((explicitlyChangedMask & KEY_IS_SELECTOR_COLOR_EXPLICITLY_CHANGED) > 0);
		mData.mIsGranthViewBorderColorExplicitlyChanged 	|= ((explicitlyChangedMask & KEY_IS_GRANTH_VIEW_BORDER_COLOR_EXPLICITLY_CHANGED) > 0);
		
		mData.mIsNavBarTintColorExplicitlyChanged 			|= ((explicitlyChangedMask & KEY_IS_NAV_BAR_TINT_COLOR_EXPLICITLY_CHANGED) > 0);
		mData.mIsStatusBarTintColorExplicitlyChanged 		|= ((explicitlyChangedMask & KEY_IS_STATUS_BAR_TINT_COLOR_EXPLICITLY_CHANGED) > 0);
		
		// Each view id is paired with the key that onActivityResult maps back to the same id when
		// it repaints the swatch, so the two mappings must agree.
		setSettingsCallback(R.id.launch_background_color, KEY_BACKGROUND_COLOR_SETTING);
		
		setSettingsCallback(R.id.launch_highlight_background_color, KEY_HIGHLIGHT_BACKGROUND_COLOR_SETTING);
		
		setSettingsCallback(R.id.launch_highlight_foreground_color, KEY_HIGHLIGHT_FOREGROUND_COLOR_SETTING);
		
		setSettingsCallback(R.id.launch_nav_bar_color, KEY_NAV_BAR_TINT_COLOR_SETTING);
		
		setSettingsCallback(R.id.launch_status_bar_color, KEY_STATUS_BAR_TINT_COLOR_SETTING);
		
		setSettingsCallback(R.id.launch_selector_color, KEY_SELECTOR_COLOR_SETTING);
		
		setSettingsCallback(R.id.launch_granthview_border_color, KEY_GRANTH_VIEW_BORDER_COLOR_SETTING);

		return mView;
	}
	
	/**
	 * Returns a colour picked this session if mData holds one, otherwise the argument colour given
	 * to newInstance. "#FFFFFF" is returned only for a key that matches no case. It runs both when
	 * the view is built and on every tap, so the picker opens on the latest pick.
	 */
	private String getInitialColorForKey(final int key)
	{
		final BaseBundle args = getArguments();
		
		String initialColor = "#FFFFFF";
		
		switch (key)
		{
		case KEY_BACKGROUND_COLOR_SETTING:
			initialColor = (mData.mBackgroundColor) != null ? mData.mBackgroundColor : args.getString("backgroundColor");
			break;
		case KEY_HIGHLIGHT_BACKGROUND_COLOR_SETTING:
			initialColor = (mData.mHighlightBackgroundColor) != null ? mData.mHighlightBackgroundColor : args.getString("highlightBackgroundColor");
			break;
		case KEY_HIGHLIGHT_FOREGROUND_COLOR_SETTING:
			initialColor = (mData.mHighlightForegroundColor) != null ? mData.mHighlightForegroundColor : args.getString("highlightForegroundColor");
			break;
		case KEY_NAV_BAR_TINT_COLOR_SETTING:
			initialColor = (mData.mNavBarTintColor) != null ? mData.mNavBarTintColor : args.getString("navBarTintColor");
			break;
		case KEY_STATUS_BAR_TINT_COLOR_SETTING:
			initialColor = (mData.mStatusBarTintColor) != null ? mData.mStatusBarTintColor : args.getString("statusBarTintColor");
			break;
		case KEY_SELECTOR_COLOR_SETTING:
			initialColor = (mData.mSelectorColor) != null ? mData.mSelectorColor : args.getString("selectorColor");
			break;
		case KEY_GRANTH_VIEW_BORDER_COLOR_SETTING:
			initialColor = (mData.mGranthViewBorderColor) != null ? mData.mGranthViewBorderColor : args.getString("granthViewBorderColor");
			break;
		}
		
		return initialColor;
	}
	
	private void setSettingsCallback(final int viewId, final int key)
	{
		final ImageView color = ((ImageView) mView.findViewById(viewId));
		
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
		// colour must be in a form such as "#RRGGBB".
		color.setBackgroundColor(Color.parseColor(getInitialColorForKey(key)));
		color.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The initial colour is read again at click time rather than captured at wiring
				// time, so a pick made since the view was built is the one the picker shows.
				final ColorPickerDialogFragment frag = ColorPickerDialogFragment.newInstance(getInitialColorForKey(key));
				
				final FragmentTransaction ft = getFragmentManager().beginTransaction();
				
				// The key becomes the request code, which is how onActivityResult tells which
				// setting the picked colour belongs to.
				frag.setTargetFragment(ThemeWindowColorFragment.this, key);
				
				frag.show(ft, "ColorPickerFrag");
			}
		});
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// A cancelled pick changes nothing and sends nothing upward.
		if (Activity.RESULT_OK == resultCode)
		{
			final BaseBundle args = getArguments();
			
			// When this string is null, each case below falls back to the colour passed to
			// newInstance, not to an earlier pick.
			String colorStr = data.getStringExtra("selectedColorString");
			
			final Intent result = new Intent();
			
			// Stays -1 only for a request code that matches no key. In that case no swatch is
			// repainted, but an empty result is still forwarded.
			int settingChanged = -1;
			
			switch (requestCode)
			{
			case KEY_BACKGROUND_COLOR_SETTING:
				settingChanged = R.id.launch_background_color;
				
				colorStr = (null == colorStr) ? args.getString("backgroundColor") : colorStr;
				
				mData.mBackgroundColor = colorStr;
				
				result.putExtra(KEY_INTENT_DATA_BACKGROUND_COLOR_SETTING, colorStr);
				result.putExtra(KEY_INTENT_DATA_IS_BACKGROUND_COLOR_EXPLICITLY_CHANGED, true);
				
				// Dependent colours follow the new background unless they were set explicitly or an existing theme is being updated.
				int autoSelectedColor = ColorUtils.lightenOrDarkenColor(Color.parseColor(colorStr));
				
				// Example: when a theme is being created and none of highlight background, border
				// or selector was set by hand, a new background repaints all three swatches with
				// one derived colour and adds three entries to the result. When updating, none of
				// the three is touched.
				if ((false == mData.mIsHighlightBackgroundColorExplicitlyChanged) && (false == args.getBoolean("isUpdate")))
				{
					((ImageView) mView.findViewById(R.id.launch_highlight_background_color)).setBackgroundColor(autoSelectedColor);

					// The derived int is turned into a string with ColorUtils.getColor, so it is
					// stored in the same string form as a picked colour. That string is later read
					// back by getInitialColorForKey and parsed by Color.parseColor.
					result.putExtra(KEY_INTENT_DATA_HIGHLIGHT_BACKGROUND_COLOR_SETTING, ColorUtils.getColor(autoSelectedColor));
					
					mData.mHighlightBackgroundColor = ColorUtils.getColor(autoSelectedColor);
				}
				
				if ((false == mData.mIsGranthViewBorderColorExplicitlyChanged) && (false == args.getBoolean("isUpdate")))
				{
					((ImageView) mView.findViewById(R.id.launch_granthview_border_color)).setBackgroundColor(autoSelectedColor);
					
					result.putExtra(KEY_INTENT_DATA_GRANTH_VIEW_BORDER_COLOR_SETTING, ColorUtils.getColor(autoSelectedColor));
					
					mData.mGranthViewBorderColor = ColorUtils.getColor(autoSelectedColor);
				}
				
				if ((false == mData.mIsSelectorColorExplicitlyChanged) && (false == args.getBoolean("isUpdate")))
				{
					((ImageView) mView.findViewById(R.id.launch_selector_color)).setBackgroundColor(autoSelectedColor);
					
					result.putExtra(KEY_INTENT_DATA_SELECTOR_COLOR_SETTING, ColorUtils.getColor(autoSelectedColor));
					
					mData.mSelectorColor = ColorUtils.getColor(autoSelectedColor);
				}
				
				break;
			case KEY_HIGHLIGHT_BACKGROUND_COLOR_SETTING:
				settingChanged = R.id.launch_highlight_background_color;
				
				colorStr = (null == colorStr) ? args.getString("highlightBackgroundColor") : colorStr;
				
				mData.mHighlightBackgroundColor = colorStr;
				// Setting this flag stops later background picks from overwriting the highlight
				// background automatically; the selector and border cases below do the same for
				// their colours.
				mData.mIsHighlightBackgroundColorExplicitlyChanged = true;
				
				result.putExtra(KEY_INTENT_DATA_HIGHLIGHT_BACKGROUND_COLOR_SETTING, colorStr);
				result.putExtra(KEY_INTENT_DATA_IS_HIGHLIGHT_BACKGROUND_COLOR_EXPLICITLY_CHANGED, true);
				break;
			case KEY_HIGHLIGHT_FOREGROUND_COLOR_SETTING:
				settingChanged = R.id.launch_highlight_foreground_color;
				
				colorStr = (null == colorStr) ? args.getString("highlightForegroundColor") : colorStr;
				
				mData.mHighlightForegroundColor = colorStr;
				mData.mIsHighlightForegroundColorExplicitlyChanged = true;
				
				result.putExtra(KEY_INTENT_DATA_HIGHLIGHT_FOREGROUND_COLOR_SETTING, colorStr);
				result.putExtra(KEY_INTENT_DATA_IS_HIGHLIGHT_FOREGROUND_COLOR_EXPLICITLY_CHANGED, true);
				break;
			case KEY_NAV_BAR_TINT_COLOR_SETTING:
				settingChanged = R.id.launch_nav_bar_color;
				
				colorStr = (null == colorStr) ? args.getString("navBarTintColor") : colorStr;
				
				mData.mNavBarTintColor = colorStr;
				mData.mIsNavBarTintColorExplicitlyChanged = true;
				
				result.putExtra(KEY_INTENT_DATA_NAV_BAR_TINT_COLOR_SETTING, colorStr);
				result.putExtra(KEY_INTENT_DATA_IS_NAV_BAR_TINT_COLOR_EXPLICITLY_CHANGED, true);
				break;
			case KEY_STATUS_BAR_TINT_COLOR_SETTING:
				settingChanged = R.id.launch_status_bar_color;
				
				colorStr = (null == colorStr) ? args.getString("statusBarTintColor") : colorStr;
				
				mData.mStatusBarTintColor = colorStr;
				mData.mIsStatusBarTintColorExplicitlyChanged = true;
				
				result.putExtra(KEY_INTENT_DATA_STATUS_BAR_TINT_COLOR_SETTING, colorStr);
				result.putExtra(KEY_INTENT_DATA_IS_STATUS_BAR_TINT_COLOR_EXPLICITLY_CHANGED, true);
				break;
			case KEY_SELECTOR_COLOR_SETTING:
				settingChanged = R.id.launch_selector_color;
				
				colorStr = (null == colorStr) ? args.getString("selectorColor") : colorStr;
				
				mData.mSelectorColor = colorStr;
				mData.mIsSelectorColorExplicitlyChanged = true;
				
				result.putExtra(KEY_INTENT_DATA_SELECTOR_COLOR_SETTING, colorStr);
				result.putExtra(KEY_INTENT_DATA_IS_SELECTOR_COLOR_EXPLICITLY_CHANGED, true);
				break;
			case KEY_GRANTH_VIEW_BORDER_COLOR_SETTING:
				settingChanged = R.id.launch_granthview_border_color;
				
				colorStr = (null == colorStr) ? args.getString("granthViewBorderColor") : colorStr;
				
				mData.mGranthViewBorderColor = colorStr;
				mData.mIsGranthViewBorderColorExplicitlyChanged = true;
				
				result.putExtra(KEY_INTENT_DATA_GRANTH_VIEW_BORDER_COLOR_SETTING, colorStr);
				result.putExtra(KEY_INTENT_DATA_IS_GRANTH_VIEW_BORDER_COLOR_EXPLICITLY_CHANGED, true);
				break;
			}
			
			// Repaints the swatch of the setting that was picked. For a background pick, the
			// dependent swatches were already painted inside its case.
			if (-1 != settingChanged)
			{
				((ImageView) mView.findViewById(settingChanged)).setBackgroundColor(Color.parseColor(colorStr));
			}
			
			// Always reports RESULT_OK under the request code that the target fragment registered,
			// carrying only the extras added above.
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
		}
	}
}
