/*
 * WorkManager job that connects a BillingManager and completes its future with success when setup
 * reports code 0, or retry otherwise. Purchase updates go to the main thread and into
 * handleInventoryFetched. That method checks two product ids, sets the application's local ads
 * state, and posts a sticky UserSubscriptionChangedEvent only when the subscribed flag differs
 * from the last sticky event. A private LifecycleOwner is set to STARTED in startWork and
 * DESTROYED in onStopped, and the billing listener reports it as its lifecycle.
 */
package com.search.gurbani.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.os.HandlerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingManager;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResult;
import com.google.common.util.concurrent.ListenableFuture;
import com.search.gurbani.service.events.UserSubscriptionChangedEvent;
import com.search.gurbani.ui.GurbaniSearchApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SubscriptionCheckWorker extends ListenableWorker {
    /**
     * Created in startWork, so it stays null if the worker is stopped before starting. onStopped
     * checks for that.
     */
    WorkerLifecycleOwner workerLifecycleOwner;
    /**
     * Assigned inside the future's callback. Destroyed either when setup finishes or when the
     * worker is stopped.
     */
    BillingManager mBillingManager = null;
    private final Object mLock = new Object();
    /**
     * Volatile together with mLock for the double-checked lazy creation in postToMainThread.
     */
    private volatile Handler mMainHandler;

    public SubscriptionCheckWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public ListenableFuture<Result> startWork() {
        workerLifecycleOwner = new WorkerLifecycleOwner();
        // WorkManager calls startWork on the main thread, which LifecycleRegistry requires for
        // state changes.
        workerLifecycleOwner.getLifecycleRegistry().setCurrentState(Lifecycle.State.STARTED);
        SubscriptionCheckWorker worker = this;
        // The adapter runs this lambda immediately. The string it returns only labels the future
        // for debugging.
        return CallbackToFutureAdapter.getFuture(completer -> {
            mBillingManager = new BillingManager(worker.getApplicationContext(), new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished(int responseCode) {
                    // The null check skips destroy when the field has not been assigned yet.
                    if(null != mBillingManager)
                        mBillingManager.destroy();

                    // Retry asks WorkManager to run the job again later under its backoff policy.
                    completer.set(0 == responseCode ? Result.success() : Result.retry());
                }

                @Override
                public void onConsumeFinished(int responseCode, List<String> token, String purchaseToken) {

                }

                @Override
                public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
                    // A null purchase list is ignored, so handleInventoryFetched only ever sees a
                    // non-null list from this path.
                    worker.postToMainThread(() -> {
                        if(null != purchases) {
                            SubscriptionCheckWorker.handleInventoryFetched(worker.getApplicationContext(), new PurchasesResult(responseCode, purchases));
                        }
                    });
                }

                @Override
                public void onBillingClientConnectionEstablished() {
                }

                @Override
                public void onPurchaseFlowFinished(int responseCode, List<Purchase> purchases) {
                    //NOP
                }

                @Override
                public androidx.lifecycle.Lifecycle getLifecycle() {
                    // The listener reports the worker's own lifecycle, which starts at STARTED,
                    // the same state returned as the trigger below.
                    return workerLifecycleOwner.getLifecycle();
                }

                @Override
                public androidx.lifecycle.Lifecycle.State lifecycleTriggerState()
                {
                    return Lifecycle.State.STARTED;
                }
            });

            return "SubscriptionCheckWorker";
        });
    }

    @UiThread
    @Override
    public void onStopped() {
        if(null != workerLifecycleOwner) {
            SubscriptionCheckWorker worker = this;
            // Runs at once when already on the main thread, otherwise it is posted there.
            postToMainThread(() -> worker.workerLifecycleOwner.getLifecycleRegistry().setCurrentState(Lifecycle.State.DESTROYED));
        }

        if(null != mBillingManager)
            mBillingManager.destroy();
    }

    /**
     * Returns the first purchase, in list order, whose product ids include the given product. For
     * example, with purchases A{p1,p2} and B{p2}, asking for p2 returns A. It returns null for a
     * null result, a response other than OK, a null or empty list, or no match.
     */
    public static Purchase getPurchase(String product, PurchasesResult purchasesResult) {
        if(null != purchasesResult && BillingClient.BillingResponseCode.OK == purchasesResult.getResponseCode() && null != purchasesResult.getPurchasesList() && 0 < purchasesResult.getPurchasesList().size()) {
            for(Purchase purchase : purchasesResult.getPurchasesList()) {
                for(String sku : purchase.getProducts()) {
                    if (product.equals(sku))
                        return purchase;
                }
            }
        }

        return null;
    }

    public static void handleInventoryFetched(Context applicationContext, PurchasesResult purchasesResult) {
        // Assumes the application object is a GurbaniSearchApplication; otherwise the cast throws.
        GurbaniSearchApplication gursearchApp = (GurbaniSearchApplication) applicationContext.getApplicationContext();
        UserSubscriptionChangedEvent event = EventBus.getDefault().getStickyEvent(UserSubscriptionChangedEvent.class);

        // The previous status comes from the last sticky event; having no event counts as not
        // subscribed.
        boolean userSubed = null != event && event.isUserSubscribed();

        Purchase purchaseOneYear = getPurchase("com.gurbani.searcher.one.year.09.2018", purchasesResult);
        Purchase purchaseSixMonths = getPurchase("com.gurbani.searcher.six.months.09.2018", purchasesResult);

        // Either product with a purchase state of 1 counts as subscribed and turns ads off. Every
        // other case turns ads on.
        if((null != purchaseOneYear && 1 == purchaseOneYear.getPurchaseState()) ||
                (purchaseSixMonths != null && 1 == purchaseSixMonths.getPurchaseState())) {
            gursearchApp.changeAdsDisplayLocalState(false);
            userSubed = true;
        }
        else
        {
            gursearchApp.changeAdsDisplayLocalState(true);
            userSubed = false;
        }

        // Posts only on a change. For example, with a prior sticky event of false and a one-year
        // purchase in state 1, true differs from false and an event is posted. With no purchases
        // and no prior event, nothing is posted, but the ads state is still written.
        if(userSubed != (null != event && event.isUserSubscribed())) {
            Purchase purchase = null;

            // When both purchases are found, the event carries the one-year purchase whatever
            // either purchase's state is.
            if(null != purchaseOneYear)
                purchase = purchaseOneYear;
            else if(null != purchaseSixMonths)
                purchase = purchaseSixMonths;

            EventBus.getDefault().postSticky(new UserSubscriptionChangedEvent(userSubed, purchase));
        }
    }

    public void postToMainThread(@NonNull Runnable runnable) {
        // Double-checked creation, so at most one handler is created even when several threads
        // race here.
        if(null == mMainHandler) {
            synchronized (mLock) {
                if(null == mMainHandler) {
                    try {
                        // If createAsync throws, the fallback below is a plain Handler on the main
                        // looper.
                        mMainHandler = HandlerCompat.createAsync(Looper.getMainLooper());
                    }catch(Exception ex) {
                        mMainHandler = new Handler(Looper.getMainLooper());
                    }
                }
            }
        }

        // On the main thread the runnable runs inline, synchronously. From any other thread it is
        // queued and runs later.
        if(Looper.getMainLooper().getThread() != Thread.currentThread())
            mMainHandler.post(runnable);
        else
            runnable.run();
    }

    /**
     * Its constructor is private, so only this worker creates it; it serves as the lifecycle of
     * one run.
     */
    static class WorkerLifecycleOwner implements LifecycleOwner {
        private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

        private WorkerLifecycleOwner() {
        }

        LifecycleRegistry getLifecycleRegistry() {
            return lifecycleRegistry;
        }

        @Override
        public Lifecycle getLifecycle() {
            return lifecycleRegistry;
        }
    }
}
