package com.search.gurbani.license.api.workers;

/**
 * Builds one byte section of a product key from the key's seed and the section's encoding data.
 */
public interface ProductKeySectionWorker<T> {

    /**
     * In BasicProductKeyGenerator the seed is the first 8 bytes of the encrypted part, read as an
     * unsigned long.
     */
    byte buildProductKeySection(long timestampLong, T encodingData);
}
