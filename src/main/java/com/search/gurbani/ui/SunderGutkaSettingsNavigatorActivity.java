/*
 * Opens the bani reorder list, built from compiled hymns or from the bani list depending on the
 * app setting, then closes itself at once.
 */
package com.search.gurbani.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.search.gurbani.Constants;

public class SunderGutkaSettingsNavigatorActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GurbaniSearchApplication mApp = (GurbaniSearchApplication) getApplicationContext();
		if (mApp.isSunderGutkaFromCompiledHymns()) {
			Intent i = new Intent(this, SunderGutkaHymnsListActivity.class);
			i.putExtra(Constants.INTENT_SUNDERGUTKA_BANI_REORDER.getValue(), true);
			startActivity(i);
		} else {
			Intent i = new Intent(this, SunderGutkaBaniListActivity.class);
			i.putExtra(Constants.INTENT_SUNDERGUTKA_BANI_REORDER.getValue(), true);
			startActivity(i);
		}
		// Finishing right away keeps this routing screen off the back stack.
		finish();
	}
}
