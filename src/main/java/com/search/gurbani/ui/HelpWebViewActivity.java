package com.search.gurbani.ui;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the app's help page (assets/help.html) in a web view; opened from the dashboard's help
 * button.
 */
public class HelpWebViewActivity extends BaseAppCompatActivity {

	static final String HELP_PAGE_URL = "file:///android_asset/help.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WebView webView = new WebView(this);
		setContentView(webView);
		// Needs the content set first, as BaseAppCompatActivity requires.
		onAfterCreate(savedInstanceState);
		final Theme theme = ((GurbaniSearchApplication) getApplication()).getAppearanceTheme();
		// Until the page is drawn the web view shows the theme's background rather than its
		// default.
		webView.setBackgroundColor(theme.getIntBackgroundColor());
		webView.loadUrl(HELP_PAGE_URL);
	}
}
