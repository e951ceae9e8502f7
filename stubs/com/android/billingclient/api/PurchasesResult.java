// Stand-in for the Google Play Billing Library (com.android.billingclient:billing), which the
// registry does not serve. A billing result with the purchases it reported.
package com.android.billingclient.api;

import java.util.List;

public class PurchasesResult {
    private BillingResult billingResult;
    private List<Purchase> purchasesList;

    public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
        this.billingResult = billingResult;
        this.purchasesList = purchasesList;
    }

    public void setBillingResultAndPurchases(BillingResult billingResult, List<Purchase> purchasesList) {
        this.billingResult = billingResult;
        this.purchasesList = purchasesList;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }

    public int getResponseCode() {
        return billingResult.getResponseCode();
    }

    public List<Purchase> getPurchasesList() {
        return purchasesList;
    }
}
