// Stand-in for the Google Play Billing Library (com.android.billingclient:billing), which the
// registry does not serve.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
