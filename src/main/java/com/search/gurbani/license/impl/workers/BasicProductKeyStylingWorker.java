/*
 * Strips every hyphen from a styled product key, so "ABCD-EF12" becomes "ABCDEF12"; null or blank
 * input is returned unchanged, and nothing is trimmed.
 */
package com.search.gurbani.license.impl.workers;

import com.search.gurbani.license.api.workers.ProductKeyStylingWorker;

public class BasicProductKeyStylingWorker implements ProductKeyStylingWorker {

    @Override
    public String removeStyling(String productKeyWithStyling) {

        if ((null != productKeyWithStyling) && (productKeyWithStyling.trim().length() > 0)) {

            productKeyWithStyling = productKeyWithStyling.replace("-", "");
        }

        return productKeyWithStyling;
    }
}
