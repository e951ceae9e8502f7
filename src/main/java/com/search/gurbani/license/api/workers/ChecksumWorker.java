package com.search.gurbani.license.api.workers;

/**
 * Builds, verifies and strips the checksum that ends a product key.
 */
public interface ChecksumWorker {

    String buildProductKeyChecksum(String productKey);

    /**
     * Takes the whole key with its checksum still at the end.
     */
    boolean verifyProductKeyChecksum(String productKeyWithChecksum);

    String removeChecksum(String productKeyWithChecksum);
}
