package com.search.gurbani.views.tabviewmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Loads a drawable with the theme of the given context, on every API level.
 */
public final class ResourcesCompat {
	private ResourcesCompat() {
	}

	public static Drawable getDrawable(Context context, int id) {
		// ContextCompat applies the context's theme on API levels that support it.
		return ContextCompat.getDrawable(context, id);
	}
}
