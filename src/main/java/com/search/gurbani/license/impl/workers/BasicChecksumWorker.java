/*
 * Computes and checks a four-hex-digit checksum appended to a product key. buildProductKeyChecksum
 * folds the trimmed key's characters into two running sums and formats them with
 * ProductKeyUtils.buildHexStr. verifyProductKeyChecksum splits off the last four characters and
 * compares them with a freshly built checksum of the rest. removeChecksum strips those four
 * characters without checking them.
 */
package com.search.gurbani.license.impl.workers;

import com.search.gurbani.license.api.workers.ChecksumWorker;
import com.search.gurbani.license.utils.ProductKeyUtils;

public class BasicChecksumWorker implements ChecksumWorker {

    /*
     * This should run the checksum algorithm on a valid product key, and return the checksum.
     */
    public String buildProductKeyChecksum(String productKey) {

        // Null or blank keys yield null rather than a checksum.
        if ((null == productKey) || (productKey.trim().length() <= 0)) {
            return null;
        }

        productKey = productKey.trim();
        int checksum1 = 0xAF;
        int checksum2 = 0x56;
        int length = productKey.length();
        final int modulo = 0xFF;

        for (int i = 0; i < length; i++) {

            // The byte cast keeps only the low eight bits of each char, signed, so a character
            // whose low byte is above 0x7F lowers the sum; only sums above 255 are reduced, by
            // 255.
            checksum1 = checksum1 + (byte)productKey.charAt(i);
            if (checksum1 > modulo) {

                checksum1 = checksum1 - modulo;
            }

            checksum2 = checksum2 + checksum1;
            if (checksum2 > modulo) {

                checksum2 = checksum2 - modulo;
            }
        }

        // Expected form ABCD (in Hex)
        long checksum = ((long) checksum2 << 8) + checksum1;
        // For key "A" (65): checksum1 = 175 + 65 = 240, checksum2 = 86 + 240 = 326, reduced to 71
        // (0x47), so the long is 0x47F0 and the result is "47F0"; buildHexStr keeps only the low
        // four digits.
        return ProductKeyUtils.buildHexStr(4, checksum);
    }

    @Override
    public boolean verifyProductKeyChecksum(String productKeyWithChecksum) {

        if ((null == productKeyWithChecksum) || (productKeyWithChecksum.trim().length() <= 0)) {
            return false;
        }

        productKeyWithChecksum = productKeyWithChecksum.trim();
        int checksumHexLength = 4;
        // Keys of four characters or fewer fail, and equals is case-sensitive, so the suffix must
        // be uppercase hex as %X in buildHexStr writes it.
        if (productKeyWithChecksum.length() > checksumHexLength &&
                productKeyWithChecksum.substring(productKeyWithChecksum.length() - checksumHexLength).equals(
                buildProductKeyChecksum(productKeyWithChecksum.substring(0,
                        productKeyWithChecksum.length() - checksumHexLength)))) {

            return true;
        }

        return false;
    }

    @Override
    public String removeChecksum(String productKeyWithChecksum) {

        if ((null == productKeyWithChecksum) || (productKeyWithChecksum.trim().length() <= 0)) {
            return productKeyWithChecksum;
        }

        // Null or blank input comes back unchanged and untrimmed; four characters or fewer come
        // back trimmed but otherwise untouched.
        productKeyWithChecksum = productKeyWithChecksum.trim();
        int checksumHexLength = 4;
        if (productKeyWithChecksum.length() > checksumHexLength) {
            productKeyWithChecksum = productKeyWithChecksum.substring(0,
                    productKeyWithChecksum.length() - checksumHexLength);
        }

        return productKeyWithChecksum;
    }
}
