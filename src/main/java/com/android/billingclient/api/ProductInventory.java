package com.android.billingclient.api;

import java.util.List;

/**
 * The source of the products whose details a purchase flow queries.
 */
public interface ProductInventory {
    /**
     * The products whose details are queried before a purchase flow starts.
     */
    List<QueryProductDetailsParams.Product> getProducts();
}
