// Stand-in for the Google Play Billing Library (com.android.billingclient:billing), which the
// registry does not serve.
package com.android.billingclient.api;

import java.util.List;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
