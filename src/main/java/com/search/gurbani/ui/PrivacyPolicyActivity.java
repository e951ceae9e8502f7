package com.search.gurbani.ui;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy page. The page address comes in the "com.search.gurbani.ui.TARGET_URL"
 * extra; without it the policy bundled in the app's assets is shown.
 */
public class PrivacyPolicyActivity extends BaseAppCompatActivity {

	public static final String EXTRA_TARGET_URL = "com.search.gurbani.ui.TARGET_URL";
	private static final String DEFAULT_URL =
			"file:///android_asset/privacy-policy-for-gurbani-searcher.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		// Null when the extra is absent; any address given is loaded as it stands.
		String url = getIntent().getStringExtra(EXTRA_TARGET_URL);
		webView.loadUrl(url != null ? url : DEFAULT_URL);
		// Only tints the system bars, so running it after the page load has started is enough.
		onAfterCreate(savedInstanceState);
	}
}
