/*
 * Hosts one HukumnamaDisplayFragment inside the shared sliding-menu full-screen base activity and
 * passes it the intent extras as arguments. On a fresh start onCreate adds the fragment under a
 * fixed tag. After recreation it finds the restored fragment by that tag, so mCurrentFragment
 * always refers to the fragment the manager holds. The remaining overrides keep language selection
 * and settings on and turn off the other base features, including vishraams, curl view, larivaar
 * selection, auto reject and translations. Reloading only relays out the existing fragment.
 */
package com.search.gurbani.ui;

import android.os.Bundle;
import android.text.SpannableString;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.search.gurbani.SearchMeta;
import com.search.gurbani.lucene.Line;
import com.search.gurbani.ui.fragments.TranslatableContentHandler;
import com.search.gurbani.ui.fragments.hukumnama.HukumnamaDisplayFragment;

public class HukumnamaDisplayActivity extends AbstractBaseSlidingMenuFullScreenFragmentActivity {
	private HukumnamaDisplayFragment mCurrentFragment;
	/**
	 * The same tag is used to add the fragment and to look it up after recreation, so the two must
	 * stay equal.
	 */
	private final String FRAGMENT_TAG = "current_fragment";

	@Override
	protected int getContentLayoutResourceId() {
		return R.layout.generic_container_fragment_layout;
	}

	@Override
	protected void reloadShabad(final OnSearchMetaApplyListener onSearchMetaApplyListener, long customDelay) {
		// The listener and delay are not used. Relayout is skipped when the fragment is
		// INITIALIZED or DESTROYED, the only lifecycle states left out of this check.
		Lifecycle.State state = mCurrentFragment.getLifecycle().getCurrentState();
		if (state != Lifecycle.State.CREATED
				&& state != Lifecycle.State.RESUMED
				&& state != Lifecycle.State.STARTED) {
			return;
		}
		mCurrentFragment.relayout();
	}

	@Override
	protected SearchMeta getSearchMetaForCurrentPosition(Line line) {
		return null;
	}

	@Override
	protected boolean isLanguageSelectionEnabled() {
		return true;
	}

	@Override
	protected boolean isVishraamsEnabled() {
		return false;
	}

	@Override
	protected boolean isCurlViewEnabled() {
		return false;
	}

	@Override
	protected boolean isLarivaarTextSelectionEnabled() {
		return false;
	}

	@Override
	protected boolean isAutoRejectSupported() {
		return false;
	}

	@Override
	protected boolean isSettingsEnabled() {
		return true;
	}

	@Override
	protected long getShowcaseViewKey() {
		return 20;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null bundle means a first start. Otherwise the fragment manager has already restored
		// the fragment, so it is looked up instead of being created again.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			mCurrentFragment = new HukumnamaDisplayFragment();
			mCurrentFragment.setArguments(extras);
			transaction.replace(R.id.hukumnama_main_frame, mCurrentFragment, FRAGMENT_TAG);
			transaction.commit();
		} else {
			mCurrentFragment = (HukumnamaDisplayFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		}
	}

	@Override
	public String getLeftTitle() {
		return "Hukumnama";
	}

	@Override
	public SpannableString getRightTitle() {
		return null;
	}

	@Override
	protected void requestGranthViewContentLayout(boolean isSearchLayout) {

	}

	@Override
	protected SpannableString getInfoText() {
		return new SpannableString("Today's Hukumnama From Sri Harmindar Sahib!");
	}

	@Override
	protected TranslatableContentHandler getTranslatableContentHandler() {
		return null;
	}

	@Override
	protected boolean isTranslationPermitted(Translation translation) {
		return false;
	}

	@Override
	protected boolean isTransAvailable(Translation translation) {
		return false;
	}
}
