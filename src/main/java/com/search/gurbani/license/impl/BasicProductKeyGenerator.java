/*
 * Checks a product key step by step and returns KEY_INVALID at the first step that fails. The
 * steps are: strip styling, require upper-case hex, verify and drop the checksum, check the
 * length, rebuild each configured section from the seed and compare it, then decode the features
 * and timestamp. A key that passes every step yields KEY_GOOD carrying the entitled features and
 * the timestamp. The timestamp and feature worker is created per call inside a try, so any
 * exception it throws also ends as KEY_INVALID.
 */
package com.search.gurbani.license.impl;

import android.util.Log;

import com.search.gurbani.license.api.Feature;
import com.search.gurbani.license.api.ProductKeyState;
import com.search.gurbani.license.api.workers.ChecksumWorker;
import com.search.gurbani.license.api.workers.ProductKeySectionWorker;
import com.search.gurbani.license.api.workers.ProductKeyStylingWorker;
import com.search.gurbani.license.api.workers.ProductKeyTimestampFeatureWorker;
import com.search.gurbani.license.impl.api.BasicProductKeyEncodingData;
import com.search.gurbani.license.impl.workers.BasicChecksumWorker;
import com.search.gurbani.license.impl.workers.BasicProductKeySectionWorker;
import com.search.gurbani.license.impl.workers.BasicProductKeyStylingWorker;
import com.search.gurbani.license.impl.workers.BasicProductKeyTimestampFeaturesWorker;
import com.search.gurbani.license.utils.ProductKeyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Verifies product keys (partial key verification). With styling removed a key reads, in upper
 * case hex: the encrypted features and timestamp (whole 8-byte blocks), one byte section per
 * encoding data given to the constructor, and a 4 digit checksum. The sections are built from
 * the first 8 bytes of the encrypted part; a null encoding data leaves its section unchecked.
 */
public class BasicProductKeyGenerator {

    /**
     * One section is one byte, written as two hex digits.
     */
    private static final int SECTION_HEX_LENGTH = 2;
    /**
     * The seed is one 8-byte block, 16 hex digits, and the encrypted part must be a whole number
     * of such blocks.
     */
    private static final int SEED_HEX_LENGTH = 16;

    private final BasicProductKeyEncodingData[] encodingData;
    private final ProductKeyStylingWorker stylingWorker = new BasicProductKeyStylingWorker();
    private final ChecksumWorker checksumWorker = new BasicChecksumWorker();
    private final ProductKeySectionWorker<BasicProductKeyEncodingData> sectionWorker = new BasicProductKeySectionWorker();

    public BasicProductKeyGenerator(BasicProductKeyEncodingData... encodingData) {
        this.encodingData = encodingData;
    }

    public ProductKeyState verifyProductKey(String productKeyWithStyling) {
        String productKey = stylingWorker.removeStyling(productKeyWithStyling);
        // Trimming before the match lets surrounding whitespace pass, but lower-case hex digits
        // fail the pattern.
        if (productKey == null || !productKey.trim().matches("[0-9A-F]+")) {
            Log.d("ProductKeyGenerator", "Product key is not made of hex digits.");
            return invalid();
        }
        productKey = productKey.trim();
        if (!checksumWorker.verifyProductKeyChecksum(productKey)) {
            Log.d("ProductKeyGenerator", "Product key checksum does not match.");
            return invalid();
        }
        String keyBody = checksumWorker.removeChecksum(productKey);
        int sectionsLength = encodingData.length * SECTION_HEX_LENGTH;
        int encryptedLength = keyBody.length() - sectionsLength;
        // For example, with three encoding data and a 38-digit key body, the sections take 6
        // digits and leave 32, two 16-digit blocks, so the key passes. A 30-digit remainder would
        // fail.
        if (encryptedLength < SEED_HEX_LENGTH || encryptedLength % SEED_HEX_LENGTH != 0) {
            Log.d("ProductKeyGenerator", "Product key has a wrong length.");
            return invalid();
        }
        String encryptedPart = keyBody.substring(0, encryptedLength);
        // parseUnsignedLong accepts all 16 hex digits even when the top bit is set, where
        // parseLong would throw.
        long seed = Long.parseUnsignedLong(encryptedPart.substring(0, SEED_HEX_LENGTH), 16);
        for (int i = 0; i < encodingData.length; i++) {
            if (encodingData[i] == null) {
                continue;
            }
            int start = encryptedLength + i * SECTION_HEX_LENGTH;
            String expected = ProductKeyUtils.buildHexStr(SECTION_HEX_LENGTH,
                    sectionWorker.buildProductKeySection(seed, encodingData[i]) & 0xFF);
            if (!expected.equals(keyBody.substring(start, start + SECTION_HEX_LENGTH))) {
                Log.d("ProductKeyGenerator", "Product key section " + i + " does not match.");
                return invalid();
            }
        }
        try {
            ProductKeyTimestampFeatureWorker timestampFeatureWorker = new BasicProductKeyTimestampFeaturesWorker();
            int featureBits = timestampFeatureWorker.getFeatures(encryptedPart);
            long timestamp = timestampFeatureWorker.getTimestamp(encryptedPart);
            // A -1 from either read is treated as an unreadable key.
            if (featureBits == -1 || timestamp == -1) {
                return invalid();
            }
            List<Feature> features = new ArrayList<>();
            for (Feature feature : Feature.values()) {
                // A feature is granted when its bit is set in the mask; for example, bits 0x5 give
                // DASAMGRANTH_PUNJABI_TRANSLATION and DASHBOARD_CALENDAR.
                if ((featureBits & feature.getBit()) == feature.getBit()) {
                    features.add(feature);
                }
            }
            return ProductKeyState.KEY_GOOD.withDetails(features.toArray(new Feature[0]), timestamp);
        } catch (Exception e) {
            Log.d("ProductKeyGenerator", "Unable to read the product key features.", e);
            return invalid();
        }
    }

    private static ProductKeyState invalid() {
        return ProductKeyState.KEY_INVALID.withDetails(null, null);
    }
}
