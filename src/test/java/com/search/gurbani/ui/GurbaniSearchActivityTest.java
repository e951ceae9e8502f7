package com.search.gurbani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.search.gurbani.lucene.AbstractSearchableTranslatableLine;
import com.search.gurbani.lucene.search.PackagedIndexes;
import com.search.gurbani.views.GurmukhiIndexedAutoCompleteTextView;
import com.search.gurbani.views.keyboard.GurmukhiKeyboardView;
import com.veltelin.LuceneIndexInstallViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search screen: a query typed in the box (here on the app's own Gurmukhi keyboard) is searched
 * in the installed indexes and the lines found are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class GurbaniSearchActivityTest {

    private GurbaniSearchActivity activity;

    @Before
    public void openSearchScreen() throws Exception {
        final GurbaniSearchApplication app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        assertEquals(LuceneIndexInstallViewModel.OverallInstallState.SUCCEEDED, PackagedIndexes.install(app));
        // A system keyboard other than the Gurmukhi one is the default, so the app shows its own.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
        activity = Robolectric.buildActivity(GurbaniSearchActivity.class).setup().get();
    }

    private ListView waitForResults() throws InterruptedException {
        final ListView results = activity.findViewById(R.id.search_results);
        for (int i = 0; i < 250 && (results.getAdapter() == null || results.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results;
    }

    @Test
    public void typedQueryIsSearchedAndTheLinesFoundAreListed() throws Exception {
        final GurmukhiIndexedAutoCompleteTextView query = activity.findViewById(R.id.query_text);
        query.setText("snkp");

        activity.findViewById(R.id.search_button).performClick();

        final ListView results = waitForResults();
        assertEquals(1, results.getAdapter().getCount());
        final AbstractSearchableTranslatableLine line = (AbstractSearchableTranslatableLine) results.getAdapter().getItem(0);
        assertTrue(line.getContent(), line.getContent().startsWith("<> siq nwmu"));
    }

    @Test
    public void gurmukhiKeyboardTypesIntoTheSearchBox() {
        final GurmukhiIndexedAutoCompleteTextView query = activity.findViewById(R.id.query_text);
        query.requestFocus();
        query.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final GurmukhiKeyboardView keyboard = activity.findViewById(R.id.keyboardview);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        keyboard.layout(0, 0, keyboard.getKeyboard().getMinWidth(), keyboard.getKeyboard().getHeight());
        for (char c : "siq".toCharArray()) {
            tap(keyboard, c);
        }

        // The keys type the app's ASCII Gurmukhi encoding, which its Gurmukhi font shows as letters.
        assertEquals("siq", query.getText().toString());
    }

    private static void tap(GurmukhiKeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                final float x = key.x + key.width / 2f;
                final float y = key.y + key.height / 2f;
                final long now = SystemClock.uptimeMillis();
                view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no key " + (char) code);
    }
}
