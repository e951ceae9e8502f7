package com.search.gurbani.license.api.workers;

/**
 * Removes the separators a product key is shown with.
 */
public interface ProductKeyStylingWorker {

    /**
     * May return null, which verifyProductKey treats as an invalid key.
     */
    String removeStyling(String productKeyWithStyling);
}
