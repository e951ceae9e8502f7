/*
 * Tests SubscriptionCheckWorker in two ways: by running the whole worker against billing that
 * reports no paid purchase, and by calling its static getPurchase and handleInventoryFetched with
 * hand-built purchase results. Each test checks the sticky UserSubscriptionChangedEvent on the
 * default EventBus and the app's local ads flag. In these cases a subscribed user gets ads off,
 * and a user without a subscription gets them back on.
 */
package com.search.gurbani.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResult;
import com.search.gurbani.service.events.UserSubscriptionChangedEvent;
import com.search.gurbani.ui.GurbaniSearchApplication;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * SubscriptionCheckWorker asks billing for the purchases and sets the app's subscription state
 * from them; billing here answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionCheckWorkerTest {

    private GurbaniSearchApplication app;

    @Before
    public void setUp() {
        app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();
        // Sticky events outlive a test on the default bus; clearing them keeps one test's
        // subscription state from being read by the next.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Wraps one purchase in a single-element list with the given response code, so a test can pair
     * the same purchase with an OK or an error result.
     */
    private static PurchasesResult result(int responseCode, Purchase purchase) {
        return new PurchasesResult(BillingResult.newBuilder().setResponseCode(responseCode).build(),
                Collections.singletonList(purchase));
    }

    @Test
    public void withNoPurchaseTheUserIsNotSubscribed() throws Exception {
        // The user was subscribed before this check.
        EventBus.getDefault().postSticky(new UserSubscriptionChangedEvent(true, null));
        // Ads start switched off, as for a subscriber, so the final assertion shows the worker
        // switching them back on.
        app.changeAdsDisplayLocalState(false);
        // Random id, empty input and no tags; Runnable::run as the executor runs the worker's work
        // on the calling thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);

        // The 10-second timeout on the returned future makes a stalled worker fail the test
        // instead of hanging it.
        ListenableWorker.Result result = new SubscriptionCheckWorker(app, params).startWork().get(10, TimeUnit.SECONDS);

        assertEquals(ListenableWorker.Result.success(), result);
        assertFalse(EventBus.getDefault().getStickyEvent(UserSubscriptionChangedEvent.class).isUserSubscribed());
        assertTrue(app.isAdsLocallyEnabled());
    }

    @Test
    public void aCompletedPurchaseOfAPlanSubscribesTheUser() throws Exception {
        // purchaseState 0 is the completed state that the test name relies on.
        Purchase oneYear = new Purchase("{\"productId\":\"com.gurbani.searcher.one.year.09.2018\","
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "signature");
        // A purchase reported with an error result does not count.
        assertNull(SubscriptionCheckWorker.getPurchase("com.gurbani.searcher.one.year.09.2018",
                result(BillingClient.BillingResponseCode.ERROR, oneYear)));

        // With an OK result the same purchase now counts, and the sticky event and ads flag are
        // set from it.
        SubscriptionCheckWorker.handleInventoryFetched(app, result(BillingClient.BillingResponseCode.OK, oneYear));

        assertTrue(EventBus.getDefault().getStickyEvent(UserSubscriptionChangedEvent.class).isUserSubscribed());
        assertFalse(app.isAdsLocallyEnabled());
    }
}
