/*
 * Tests the single-shot behaviour of GuideView on a VerifyInstallActivity. Each guide points at
 * that screen's summary view, and showing one is detected by counting GuideView children of the
 * content view. Guides built with the same shot key share one remembered state: once one is
 * hidden, later guides with that key add nothing, even in another activity. A guide built without
 * a key is shown despite an earlier hide.
 */
package com.search.gurbani.showcase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.search.gurbani.showcase.config.DismissType;
import com.search.gurbani.ui.R;
import com.search.gurbani.ui.VerifyInstallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-run guide: a single-shot guide points at its view once; once it has been hidden it is
 * remembered and not shown again, also from a new activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideViewTest {

	/**
	 * Every guide built by guide() uses this key, so hiding any one of them marks them all as
	 * seen.
	 */
	private static final long KEY = 4711;

	private static GuideView.Builder guide(Activity activity) {
		return new GuideView.Builder(activity)
				.setTitle("Contextual Settings!")
				.setContentText("Click here.")
				.setDismissType(DismissType.anywhere)
				.singleShot(KEY)
				.setStyle(R.style.GridViewTheme)
				.setTargetView(new GuideView.ViewTarget(() -> activity.findViewById(R.id.summary_view), 1),
						new GuideView.RectTargetGuideRenderer());
	}

	/**
	 * Only direct children of android.R.id.content are counted, which is where a shown guide is
	 * expected to be added.
	 */
	private static int guidesShown(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		int count = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof GuideView) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void singleShotGuideIsShownOnceAndRemembered() {
		Activity activity = Robolectric.buildActivity(VerifyInstallActivity.class).setup().get();

		GuideView first = guide(activity).build();
		first.show();
		assertEquals(1, guidesShown(activity));

		// Hiding the first guide records the key, so the second build with the same key shows
		// nothing.
		first.hide();
		guide(activity).build().show();
		assertEquals(0, guidesShown(activity));

		// A fresh activity still yields zero, so the remembered key outlives the activity that
		// showed the guide.
		Activity again = Robolectric.buildActivity(VerifyInstallActivity.class).setup().get();
		guide(again).build().show();
		assertEquals(0, guidesShown(again));
	}

	@Test
	public void guideWithoutShotKeyIsShownEachTime() {
		Activity activity = Robolectric.buildActivity(VerifyInstallActivity.class).setup().get();
		GuideView.Builder builder = new GuideView.Builder(activity)
				.setTitle("Search")
				.setTargetView(new GuideView.ViewTarget(() -> activity.findViewById(R.id.summary_view), 1),
						new GuideView.RectTargetGuideRenderer());

		// Without singleShot there is nothing to remember, so the earlier hide does not stop the
		// next show.
		builder.build().hide();
		builder.build().show();
		assertEquals(1, guidesShown(activity));
	}
}
