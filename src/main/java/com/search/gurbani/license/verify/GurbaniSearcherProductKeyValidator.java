/*
 * Checks a product key against one static BasicProductKeyGenerator, built once from eleven
 * encoding-data slots, three of them null, and shared by every instance. verifyProductKey rejects
 * blank input itself and hands all other input, hyphens included, to that generator.
 */
package com.search.gurbani.license.verify;

import android.util.Log;

import com.search.gurbani.license.api.ProductKeyState;
import com.search.gurbani.license.impl.BasicProductKeyGenerator;
import com.search.gurbani.license.impl.api.BasicProductKeyEncodingData;

public class GurbaniSearcherProductKeyValidator {

    // Encoding data for each product key section, in the generator's argument order
    private static final BasicProductKeyGenerator productKeyGeneratorForVerify = new BasicProductKeyGenerator(
            new BasicProductKeyEncodingData((byte)0x1D, (byte)0x03, (byte)0x71),
            new BasicProductKeyEncodingData((byte)0x11, (byte)0x2F, (byte)0x5D),
            null,
            new BasicProductKeyEncodingData((byte)0x0D, (byte)0x77, (byte)0x13),
            new BasicProductKeyEncodingData((byte)0xE9, (byte)0x6F, (byte)0xC3),
            new BasicProductKeyEncodingData((byte)0xD5, (byte)0x97, (byte)0x04),
            null,
            new BasicProductKeyEncodingData((byte)0x1F, (byte)0x4F, (byte)0x0D),
            null,
            new BasicProductKeyEncodingData((byte)0x0B, (byte)0x47, (byte)0x45),
            new BasicProductKeyEncodingData((byte)0x0B, (byte)0x35, (byte)0x47));

    /**
     * Blank input logs a debug message and returns KEY_INVALID without reaching the generator;
     * otherwise the generator's state is returned unchanged.
     */
    public ProductKeyState verifyProductKey(String productKeyWithStyling) {

        if ((null == productKeyWithStyling) || (productKeyWithStyling.trim().length() <= 0)) {

            Log.d("ProductKeyVerifier...", "Unable to validate empty product key.");
            return ProductKeyState.KEY_INVALID;
        } else {

            return productKeyGeneratorForVerify.verifyProductKey(productKeyWithStyling);
        }
    }
}
