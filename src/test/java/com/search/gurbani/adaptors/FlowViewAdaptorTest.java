/*
 * Each test builds a bare FragmentActivity under Robolectric, makes the adaptor with null for its
 * other two arguments, inflates one row by position, clicks a button in it and checks the intent
 * the click started. The help test then launches HelpWebViewActivity with that intent and reads
 * back the URL its WebView loaded.
 */
package com.search.gurbani.adaptors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.search.gurbani.Constants;
import com.search.gurbani.ui.GurbaniReaderActivity;
import com.search.gurbani.ui.HelpWebViewActivity;
import com.search.gurbani.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's dashboard rows open the reader on the bani of the button pressed, and help on
 * the help button, which shows the help page.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowViewAdaptorTest {

    @Test
    public void baniButtonOpensTheReaderOnThatBani() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlowViewAdaptor adaptor = new FlowViewAdaptor(activity, null, null);

        // The test relies on row 4 holding the Zafarnama button and row 0 the help button. The
        // FrameLayout serves only as a parent for inflation.
        View row = adaptor.getView(4, null, new FrameLayout(activity));
        row.findViewById(R.id.zafarnama_button).performClick();

        // The shadow records the intent that startActivity received without running the target
        // activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GurbaniReaderActivity.class.getName(), intent.getComponent().getClassName());
        // The bani travels as a serializable extra under the key taken from Constants.
        assertEquals(GurbaniReaderActivity.ReadableBani.ZAFARNAMA,
                intent.getSerializableExtra(Constants.INTENT_DATA_BANI.getValue()));
    }

    @Test
    public void helpButtonOpensHelp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlowViewAdaptor adaptor = new FlowViewAdaptor(activity, null, null);

        View row = adaptor.getView(0, null, new FrameLayout(activity));
        row.findViewById(R.id.help_button).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The help activity is built from the captured intent, so it sees exactly the extras the
        // click put in.
        HelpWebViewActivity help = Robolectric.buildActivity(HelpWebViewActivity.class, intent).setup().get();
        // This assumes the WebView is the first child of the content view.
        WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow records the last URL passed to loadUrl; no page is rendered.
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
    }
}
