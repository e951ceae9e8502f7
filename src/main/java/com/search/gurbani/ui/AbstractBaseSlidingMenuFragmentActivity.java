/*
 * Sets up a screen's sliding settings menu and applies the choices made in it. On a first start
 * onCreate puts the menu fragment behind the content; after recreation it finds the fragment
 * again, then sets the menu to slide in from the left edge. Each menu callback writes its choice
 * to the app's shared preferences under a key taken from resources, then empties the app's drawing
 * caches so that pages are drawn again with the new setting. Each time the menu opens, its info
 * label is refreshed.
 */
package com.search.gurbani.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.search.gurbani.ui.fragments.SlidingMenuFragment;
import com.search.gurbani.ui.fragments.TranslatableContentHandler;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A list or search screen with the settings menu sliding in from the left: the menu's changes are
 * saved to the app's preferences, and the screen's content comes from getContentLayoutResourceId.
 */
public abstract class AbstractBaseSlidingMenuFragmentActivity extends AbstractBaseSlidingTranslatableMenuFragmentActivity
		implements SlidingMenuFragment.OnSlidingMenuFragmentListener, SlidingMenu.OnOpenListener {

	/**
	 * Set in onCreate, either newly created or found again in main_frame after recreation; onOpen
	 * checks it for null.
	 */
	protected SlidingMenuFragment mFrag;

	/**
	 * Takes the status messages of work done for this screen (a search reports 5 when the media
	 * holding the index is not mounted); it holds the screen weakly.
	 */
	protected final Handler mPrivateHandler = new StatusHandler(this);

	/**
	 * Static, so the handler holds no implicit reference to the screen, and messages still queued
	 * cannot keep a destroyed screen in memory.
	 */
	private static class StatusHandler extends Handler {
		private final WeakReference<AbstractBaseSlidingMenuFragmentActivity> mActivity;

		private StatusHandler(AbstractBaseSlidingMenuFragmentActivity activity) {
			// Bound to the main looper, so the alert is shown on the UI thread whatever thread
			// sends the message.
			super(Looper.getMainLooper());
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final AbstractBaseSlidingMenuFragmentActivity activity = mActivity.get();
			// Messages with any other what are ignored, as are those that arrive after the screen
			// is finishing or has been collected.
			if (activity != null && !activity.isFinishing() && msg.what == 5) {
				activity.showMediaNotMountedAlert();
			}
		}
	}

	/** The index cannot be read without its media, so OK closes the screen. */
	private void showMediaNotMountedAlert() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.alert_title_incorrect_input)
				.setMessage(R.string.alert_message_media_not_mounted)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, (dialog, which) -> finish())
				.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final GurbaniSearchApplication app = (GurbaniSearchApplication) getApplication();

		setBehindContentView(R.layout.simple_frame_layout);
		// Only a first start adds the fragment; after recreation the fragment manager has restored
		// it, and adding another would put a second copy in main_frame.
		if (savedInstanceState == null) {
			final FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			// The first seven flags follow the order of the Translation enum and say which
			// translations the subclass offers.
			mFrag = SlidingMenuFragment.newInstance(
					isTransAvailable(Translation.ENGLISH),
					isTransAvailable(Translation.ENGLISH_TRANSLITERATION),
					isTransAvailable(Translation.PUNJABI_TRANSLATION),
					isTransAvailable(Translation.PUNJABI_TEEKA),
					isTransAvailable(Translation.FARIDKOT_TEEKA),
					isTransAvailable(Translation.HINDI_TRANSLATION),
					isTransAvailable(Translation.HINDI_TEEKA),
					isLanguageSelectionEnabled(),
					isSettingsEnabled(), isLarivaarTextSelectionEnabled(),
					false,
					false,
					app.isTitleBarInLandscapeEnabled(),
					false
			);
			t.replace(R.id.main_frame, mFrag);
			t.commit();
		} else {
			mFrag = (SlidingMenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.main_frame);
		}

		setSlidingActionBarEnabled(true);
		final SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Above the content, the menu opens only from a drag that starts within 24 dp of the edge
		// (72 px at density 3), so swipes elsewhere stay with the content.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setTouchMarginThreshold((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, this.getResources().getDisplayMetrics()));
		sm.setOnOpenListener(this);

		// The content layout comes from the subclass and is set only after the menu is configured.
		setContentView(getContentLayoutResourceId());

		final ActionBar ab = this.getSupportActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onOpen() {
		if (mFrag != null) {
			// The info text is read again each time the menu opens, so it reflects the current
			// state.
			mFrag.setInfoLabel(getInfoText());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the menu instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void savePreference(int keyResId, boolean value) {
		final SharedPreferences.Editor ed = ((GurbaniSearchApplication) getApplication()).getSharedPreferences().edit();
		ed.putBoolean(getResources().getString(keyResId), value);
		ed.apply();
	}

	@Override
	public Set<Translation> onTranslationStateChanged(Map<Translation, Boolean> translationState) {
		final Set<Translation> changed = new HashSet<>();
		final TranslatableContentHandler contentHandler = getTranslatableContentHandler();
		if (contentHandler == null || translationState.isEmpty()) {
			return changed;
		}

		final Map<String, Boolean> prefsToSave = new LinkedHashMap<>();
		for (Map.Entry<Translation, Boolean> entry : translationState.entrySet()) {
			// Each entry updates the live translation state and queues its preference; if two
			// translations share a key, the later value wins.
			getTranslationContext().onChanged(entry.getKey(), entry.getValue());
			prefsToSave.put(contentHandler.getKey(getResources(), entry.getKey()), entry.getValue());
			changed.add(entry.getKey());
		}

		final SharedPreferences.Editor ed = ((GurbaniSearchApplication) getApplication()).getSharedPreferences().edit();
		for (Map.Entry<String, Boolean> entry : prefsToSave.entrySet()) {
			ed.putBoolean(entry.getKey(), entry.getValue());
		}
		ed.apply();
		invalidateDrawingCache();
		return changed;
	}

	@Override
	public void onEngTransliterationCheckedChanged(boolean isChecked) {
		final TranslatableContentHandler contentHandler = getTranslatableContentHandler();
		if (contentHandler == null) {
			// Unlike onTranslationStateChanged, a screen without a handler fails here rather than
			// ignoring the change.
			throw new RuntimeException("Method not supported");
		}
		getTranslationContext().onChanged(Translation.ENGLISH_TRANSLITERATION, isChecked);
		final SharedPreferences.Editor ed = ((GurbaniSearchApplication) getApplication()).getSharedPreferences().edit();
		ed.putBoolean(contentHandler.getKey(getResources(), Translation.ENGLISH_TRANSLITERATION), isChecked);
		ed.apply();
		invalidateDrawingCache();
	}

	@Override
	public void onLarrivarTextCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle like this one saves under its own key and then empties the caches so the
		// text is drawn again.
		savePreference(R.string.key_settings_larivaar_text, isChecked);
		invalidateDrawingCache();
	}

	@Override
	public void onVishraamsCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		savePreference(R.string.key_settings_bani_vishraams, isChecked);
		invalidateDrawingCache();
	}

	@Override
	public void onGranthViewBorderCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		savePreference(R.string.key_settings_shabad_granth_view_border, isChecked);
		invalidateDrawingCache();
	}

	/**
	 * Saves the language picked in the menu (Gurmukhi, Hindi or both).
	 */
	@Override
	public void onLangCheckedChanged(RadioGroup group, int checkedId) {
		final String newValue;
		// Any other id, including -1 when the group is cleared, saves the value for both
		// languages.
		if (R.id.language_rgroup_gurmukhi_view == checkedId) {
			newValue = getResources().getString(R.string.value_enable_gurmukhi);
		} else if (R.id.language_rgroup_hindi_view == checkedId) {
			newValue = getResources().getString(R.string.value_enable_hindi);
		} else {
			newValue = getResources().getString(R.string.value_enable_both);
		}

		final SharedPreferences.Editor ed = ((GurbaniSearchApplication) getApplication()).getSharedPreferences().edit();
		ed.putString(getResources().getString(R.string.key_settings_shabad_language), newValue);
		ed.apply();
		invalidateDrawingCache();
	}
}
