package com.search.gurbani.ui;

import android.text.SpannableString;

import com.search.gurbani.TranslationContext;
import com.search.gurbani.ui.fragments.TranslatableContentHandler;

/**
 * A sliding menu screen whose menu switches the translations shown with the text; the screen
 * names which translations it has and where their settings are kept.
 */
public abstract class AbstractBaseSlidingTranslatableMenuFragmentActivity extends BaseSlidingFragmentActivity {

	public enum Translation {
		ENGLISH,
		ENGLISH_TRANSLITERATION,
		PUNJABI_TRANSLATION,
		PUNJABI_TEEKA,
		FARIDKOT_TEEKA,
		HINDI_TRANSLATION,
		HINDI_TEEKA
	}

	/** Used by screens without translations: every translation is off and changes are ignored. */
	private static final TranslationContext NO_TRANSLATION_CONTEXT = new TranslationContext() {
	};

	/**
	 * The translation settings of this screen, read through its content handler; a screen without
	 * a handler has every translation off.
	 */
	public TranslationContext getTranslationContext() {
		final TranslatableContentHandler handler = getTranslatableContentHandler();
		if (handler == null) {
			return NO_TRANSLATION_CONTEXT;
		}
		// The context is fetched again on each call, so it follows the current handler.
		return handler.getTranslationContext((GurbaniSearchApplication) getApplication());
	}

	/**
	 * Drops the rendered pages kept in the app's caches, so that they are drawn again with the
	 * changed settings.
	 */
	protected void invalidateDrawingCache() {
		final GurbaniSearchApplication app = (GurbaniSearchApplication) getApplication();
		// All three caches are emptied, so none keeps a page drawn with the old settings.
		app.getBitmapCache().evictAll();
		app.getFPageListCache().evictAll();
		app.getThumbnailDrawableCache().evictAll();
	}

	protected abstract TranslatableContentHandler getTranslatableContentHandler();

	protected abstract int getContentLayoutResourceId();

	protected abstract boolean isTransAvailable(Translation trans);

	protected abstract boolean isLanguageSelectionEnabled();

	protected abstract boolean isSettingsEnabled();

	protected abstract boolean isLarivaarTextSelectionEnabled();

	/**
	 * This is shown in the menu's info label each time the menu opens.
	 */
	protected abstract SpannableString getInfoText();
}
