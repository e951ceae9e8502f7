/*
 * Declares what a source of translatable content supplies: a lookup key built from resources and a
 * chosen translation, and the application's translation context.
 */
package com.search.gurbani.ui.fragments;

import android.content.res.Resources;

import com.search.gurbani.TranslationContext;
import com.search.gurbani.ui.AbstractBaseSlidingTranslatableMenuFragmentActivity;
import com.search.gurbani.ui.GurbaniSearchApplication;

public interface TranslatableContentHandler {
    String getKey(Resources resources, AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation translation);
    TranslationContext getTranslationContext(GurbaniSearchApplication application);
}
