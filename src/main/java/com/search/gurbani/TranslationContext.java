/*
 * Every query method defaults to false and onChanged defaults to an empty body. An implementation
 * therefore overrides only the translations it can turn on and the change events it reacts to. An
 * object with no overrides reports every translation as disabled and ignores every change.
 */
package com.search.gurbani;

import com.search.gurbani.ui.AbstractBaseSlidingTranslatableMenuFragmentActivity;

/**
 * Tells which translations are enabled and receives changes to them.
 */
public interface TranslationContext {

    default boolean isHindiTeekaEnabled() {
        return false;
    }

    default boolean isHindiRegularTranslationEnabled() {
        return false;
    }

    default boolean isPunjabiRegularTranslationEnabled() {
        return false;
    }

    default boolean isPunjabiTeekaEnabled() {
        return false;
    }

    default boolean isFaridkotTeekaEnabled() {
        return false;
    }

    default boolean isEnglishTranslationEnabled() {
        return false;
    }

    default boolean isEnglishTransliterationEnabled() {
        return false;
    }

    /**
     *
     * @param translation Translation
     * @param enabled boolean
     */
    default void onChanged(AbstractBaseSlidingTranslatableMenuFragmentActivity.Translation translation, boolean enabled) {
    }

}
