package com.search.gurbani.ui;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.search.gurbani.compatibility.BackwardsCompatibility;

/**
 * Base of the app's plain (non sliding) screens.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

	/**
	 * Called by a screen once its content is set: tints the system bars with the colours of the
	 * app's appearance theme.
	 */
	protected void onAfterCreate(Bundle savedInstanceState) {
		// The bar colour setters exist only from Lollipop on; older platforms keep their own bar
		// colours.
		if (BackwardsCompatibility.isLollipopOrLater()) {
			// Assumes the application object is a GurbaniSearchApplication; any other application
			// class fails this cast.
			final Theme theme = ((GurbaniSearchApplication) getApplication()).getAppearanceTheme();
			final Window window = getWindow();
			window.setStatusBarColor(theme.getIntStatusBarTintColor());
			window.setNavigationBarColor(theme.getIntNavBarTintColor());
		}
	}
}
