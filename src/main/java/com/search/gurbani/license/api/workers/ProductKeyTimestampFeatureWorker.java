package com.search.gurbani.license.api.workers;

/**
 * Reads the feature bits and the timestamp held in the encrypted part of a product key.
 */
public interface ProductKeyTimestampFeatureWorker {

    /**
     * BasicProductKeyGenerator treats -1 from either method as an invalid key.
     */
    int getFeatures(String encryptedProductKeyFeaturesTimestamp);

    long getTimestamp(String encryptedProductKeyFeaturesTimestamp);
}
