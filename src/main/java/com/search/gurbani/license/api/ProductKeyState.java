package com.search.gurbani.license.api;

/**
 * The outcome of verifying a product key. A good key also carries the features it entitles and
 * the date (epoch milliseconds) it runs through; any other state carries neither.
 */
public enum ProductKeyState {
    KEY_GOOD,
    KEY_INVALID;

    /**
     * The details live on the shared enum constant, so each verification overwrites the previous
     * one's. The two fields are written one after the other, not together.
     */
    private volatile Feature[] features;
    private volatile Long timestamp;

    /**
     * Sets what the last verified key carries; returns this state.
     */
    public ProductKeyState withDetails(Feature[] features, Long timestamp) {
        this.features = features;
        this.timestamp = timestamp;
        return this;
    }

    public Feature[] getFeatures() {
        return features;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
