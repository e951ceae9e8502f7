/*
 * Shows the subscriptions billing offers and runs their purchase. Creating the view builds a
 * BillingManager with this fragment as both its listener and its product inventory. When the
 * manager reports its connection, the products from getProducts are queried, and showProducts
 * turns each answer into a button that starts the purchase flow with that product's first offer.
 * Reported purchases are handed to SubscriptionCheckWorker, and the outcome of the purchase flow
 * goes to the host as success, cancel or failure. Billing callbacks reach the views only through
 * runOnView, and the manager is destroyed with the view.
 */
package com.search.gurbani.ui.fragments.subscription;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingManager;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductInventory;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.search.gurbani.service.SubscriptionCheckWorker;
import com.search.gurbani.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the subscriptions that billing offers, starts the purchase of the one tapped, and hands
 * the purchases billing reports to the app. A button leads to the free subscription instead.
 */
public class BuySubscriptionFragment extends Fragment implements BillingManager.BillingUpdatesListener, ProductInventory {

    /**
     * Each id becomes one subscription-typed product in getProducts, so an id added here is
     * queried and gets a button if billing returns details for it.
     */
    private static final List<String> SUBSCRIPTION_PRODUCT_IDS = Arrays.asList(
            "com.gurbani.searcher.one.year.09.2018",
            "com.gurbani.searcher.six.months.09.2018");

    /**
     * Set in onAttach from the host; each use checks it for null.
     */
    private OnBuySubscriptionListener mListener = null;
    /**
     * Lives from onViewCreated to onDestroyView and is null outside that span, which the
     * connection callback and the product buttons check before using it.
     */
    private BillingManager mBillingManager = null;

    /**
     * The layout is inflated from this id; free_subscription_button, status_text and products_list
     * are looked up in it.
     */
    public BuySubscriptionFragment() {
        super(R.layout.buy_subscription_fragment_layout);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throwing at attach makes a host without the callbacks fail at once rather than at the
        // first purchase result.
        if (context instanceof OnBuySubscriptionListener) {
            mListener = (OnBuySubscriptionListener) context;
        } else {
            throw new ClassCastException("Activity must implement fragment callbacks: OnBuySubscriptionListener.");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Button freeSubscriptionButton = view.findViewById(R.id.free_subscription_button);
        freeSubscriptionButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onFreeSubscriptionClicked();
            }
        });
        TextView statusText = view.findViewById(R.id.status_text);
        statusText.setText(R.string.buy_subscription_loading);
        // The status stays at 'loading' until showProducts or a failed setup replaces it.
        mBillingManager = new BillingManager(requireContext(), this);
    }

    @Override
    public void onDestroyView() {
        // Nulling the manager after destroying it makes later product clicks and connection
        // callbacks do nothing.
        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public List<QueryProductDetailsParams.Product> getProducts() {
        // A fresh list is built on each call, one product per id, in the order of
        // SUBSCRIPTION_PRODUCT_IDS.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : SUBSCRIPTION_PRODUCT_IDS) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        return products;
    }

    @Override
    public Lifecycle.State lifecycleTriggerState() {
        return Lifecycle.State.STARTED;
    }

    @Override
    public void onBillingClientConnectionEstablished() {
        if (mBillingManager != null) {
            // The answer may arrive off the main thread, so showProducts is posted through
            // runOnView and dropped if the view is gone by then.
            mBillingManager.queryProductDetailsAsync(getProducts(),
                    (billingResult, productDetailsList) -> runOnView(() -> showProducts(billingResult, productDetailsList)));
        }
    }

    @Override
    public void onBillingClientSetupFinished(int responseCode) {
        // Only a failed setup changes the status here; on OK the product list arrives through
        // onBillingClientConnectionEstablished.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            runOnView(() -> setStatus(getString(R.string.buy_subscription_unavailable)));
        }
    }

    /**
     * Nothing is consumed on this screen, so this callback is left empty.
     */
    @Override
    public void onConsumeFinished(int responseCode, List<String> products, String purchaseToken) {
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // getContext is null once the fragment is detached; the purchases are then not passed on.
        Context context = getContext();
        // The purchases billing reports (none when unpaid) set the app's subscription state.
        if (context != null && purchases != null) {
            // The application context is passed, so the worker call does not hold on to this
            // fragment's activity.
            SubscriptionCheckWorker.handleInventoryFetched(context.getApplicationContext(), new PurchasesResult(result, purchases));
        }
    }

    @Override
    public void onPurchaseFlowFinished(int launchResultCode, List<Purchase> purchases) {
        runOnView(() -> {
            // Success needs OK and at least one purchase; for example OK with an empty list falls
            // to the last branch, which shows the failed status and calls onPurchaseFailed.
            if (launchResultCode == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
                if (mListener != null) {
                    mListener.onPurchaseSuccess();
                }
            } else if (launchResultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // A cancel only informs the host; the status keeps the 'loading' text set when the
                // button was tapped.
                if (mListener != null) {
                    mListener.onPurchaseCanceled();
                }
            } else {
                setStatus(getString(R.string.buy_subscription_failed));
                if (mListener != null) {
                    mListener.onPurchaseFailed();
                }
            }
        });
    }

    private void showProducts(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // Only reached through runOnView, which has checked that the view exists, so requireView
        // finds it.
        LinearLayout productsList = requireView().findViewById(R.id.products_list);
        // Old buttons are removed first, so a repeated answer replaces the list instead of adding
        // to it.
        productsList.removeAllViews();
        // Any response code other than OK, or no products at all, leaves the list empty with the
        // 'unavailable' status.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                || productDetailsList == null || productDetailsList.isEmpty()) {
            setStatus(getString(R.string.buy_subscription_unavailable));
            return;
        }
        setStatus(getString(R.string.buy_subscription_choose));
        for (ProductDetails productDetails : productDetailsList) {
            Button productButton = new Button(requireContext());
            productButton.setText(productDetails.getName());
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            // Only the first offer of each product is used; a product with no offers passes a null
            // token to the purchase flow.
            String offerToken = offers != null && !offers.isEmpty() ? offers.get(0).getOfferToken() : null;
            productButton.setOnClickListener(v -> {
                if (mBillingManager != null) {
                    // The status returns to 'loading' until onPurchaseFlowFinished reports the
                    // outcome.
                    setStatus(getString(R.string.buy_subscription_loading));
                    mBillingManager.initiatePurchaseFlow(requireActivity(), this, productDetails.getProductId(), offerToken);
                }
            });
            productsList.addView(productButton);
        }
    }

    /**
     * Does nothing once the view is gone, so late callbacks can call it at any time.
     */
    private void setStatus(String status) {
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.status_text)).setText(status);
        }
    }

    /**
     * Billing may answer on a worker thread; the views are only touched on the main thread, and
     * not at all once the view is gone.
     */
    private void runOnView(Runnable runnable) {
        // The view is checked twice: before posting, because posting goes through the view, and
        // again when the task runs, because the view may be destroyed in between.
        View view = getView();
        if (view != null) {
            view.post(() -> {
                if (getView() != null) {
                    runnable.run();
                }
            });
        }
    }

    /**
     * Callbacks the host activity must provide for the outcome of a purchase and for the way to
     * a free subscription.
     */
    public interface OnBuySubscriptionListener {
        void onPurchaseSuccess();

        void onPurchaseCanceled();

        void onPurchaseFailed();

        /**
         * Called from the free subscription button; the host decides where that leads.
         */
        void onFreeSubscriptionClicked();
    }
}
