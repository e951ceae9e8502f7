/*
 * Runs the subscription screen under Robolectric, with EventBus sticky state cleared before each
 * test. The first test seeds a sticky "subscribed" event and opens the activity. It drains the
 * main looper so billing's product answer lands, then checks the product buttons and that the
 * sticky event now says unsubscribed. It then clicks a product and polls until the failure status
 * shows. The second test swaps the key-entry fragment into the main frame and checks that a
 * rejected key shows the invalid notice, offers a new request and grants no entitlement.
 */
package com.search.gurbani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.search.gurbani.service.events.UserSubscriptionChangedEvent;
import com.search.gurbani.ui.fragments.subscription.FreeSubscriptionApplyKeyFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * BuySubscriptionActivity: the purchase screen lists what billing offers and hands its unpaid
 * answer to the app; the product key screen refuses a key that is not valid.
 */
@RunWith(RobolectricTestRunner.class)
public class BuySubscriptionActivityTest {

    @Before
    public void setUp() {
        // Sticky events stay in the default bus across tests, so a subscription state left by one
        // test would otherwise become the next activity's starting state.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void buyFlowListsProductsAndTheUnpaidAnswerReachesTheApp() throws Exception {
        // The user was subscribed before billing answered.
        EventBus.getDefault().postSticky(new UserSubscriptionChangedEvent(true, null));
        // setup() drives create, start and resume. The idle() that follows runs the main-looper
        // callbacks posted while billing answers.
        BuySubscriptionActivity activity = Robolectric.buildActivity(BuySubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout products = activity.findViewById(R.id.products_list);
        assertEquals(2, products.getChildCount());
        assertEquals("com.gurbani.searcher.one.year.09.2018", ((Button) products.getChildAt(0)).getText().toString());
        // The sticky event posted before launch said subscribed, so reading false here shows the
        // activity posted its own sticky answer over it.
        assertFalse(EventBus.getDefault().getStickyEvent(UserSubscriptionChangedEvent.class).isUserSubscribed());

        // Billing cannot take a payment here, so the purchase ends as failed.
        products.getChildAt(0).performClick();
        TextView status = activity.findViewById(R.id.status_text);
        String failed = activity.getString(R.string.buy_subscription_failed);
        // The purchase result arrives asynchronously. The loop sleeps 50 ms and drains the looper
        // up to 100 times (about 5 seconds), stopping early once the status matches; contentEquals
        // compares against the CharSequence directly.
        for (int i = 0; i < 100 && !failed.contentEquals(status.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failed, status.getText().toString());
        // A failed purchase leaves the screen open rather than finishing it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void productKeyThatIsNotValidIsRefused() {
        BuySubscriptionActivity activity = Robolectric.buildActivity(BuySubscriptionActivity.class).setup().get();
        // commitNow attaches the fragment's views before the findViewById calls below; a plain
        // commit() would add them only after the looper ran.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_frame, FreeSubscriptionApplyKeyFragment.newInstance(), "current_fragment")
                .commitNow();

        ((EditText) activity.findViewById(R.id.keyText)).setText("0123-4567-89AB-CDEF-0000");
        activity.findViewById(R.id.validate_button).performClick();

        TextView notice = activity.findViewById(R.id.confirmation_notice);
        assertTrue(notice.getText().toString(), notice.getText().toString().startsWith("Invalid key!"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_request_button).getVisibility());
        // The application-level free subscription record must stay without an entitlement after
        // the refusal.
        assertFalse(((GurbaniSearchApplication) activity.getApplication()).getFreeSubscriptionDetails().isEntitlementGranted());
    }
}
