/*
 * Feeds GurbaniSearcherProductKeyValidator keys it must refuse, and checks each time that the
 * KEY_INVALID state carries neither features nor a timestamp. BasicChecksumWorker builds the test
 * keys, giving a body either a wrong checksum or its real one. A known-answer test pins down the
 * checksum: four hex characters appended after the body, which removeChecksum strips again.
 */
package com.search.gurbani.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.search.gurbani.license.api.ProductKeyState;
import com.search.gurbani.license.impl.workers.BasicChecksumWorker;
import com.search.gurbani.license.verify.GurbaniSearcherProductKeyValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The product key check refuses keys that are blank, malformed, carry a wrong checksum, or whose
 * sections do not match; a refused key carries no features and no date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductKeyValidatorTest {

    /**
     * The key body without its checksum: 32 hex characters followed by a 22-character section.
     */
    private static final String BODY = "0123456789ABCDEF0123456789ABCDEF" + "00000000000000000000AA";

    private static void assertRefused(String key) {
        ProductKeyState state = new GurbaniSearcherProductKeyValidator().verifyProductKey(key);
        assertEquals(ProductKeyState.KEY_INVALID, state);
        assertNull(state.getFeatures());
        assertNull(state.getTimestamp());
    }

    @Test
    public void blankKeysAreRefused() {
        assertRefused(null);
        assertRefused("   ");
    }

    @Test
    public void malformedKeysAreRefused() {
        assertRefused("not-a-product-key");
        assertRefused("12AB-34CD");
    }

    @Test
    public void keyWithBadChecksumIsRefused() {
        BasicChecksumWorker checksumWorker = new BasicChecksumWorker();
        String checksum = checksumWorker.buildProductKeyChecksum(BODY);
        // Chooses a checksum that is sure to differ from the real one: "0000", or "0001" when the
        // real checksum happens to be "0000".
        String badChecksum = checksum.equals("0000") ? "0001" : "0000";
        assertFalse(checksumWorker.verifyProductKeyChecksum(BODY + badChecksum));
        assertRefused(BODY + badChecksum);
    }

    @Test
    public void keyWithGoodChecksumButForeignSectionsIsRefused() {
        // The real checksum is appended, so any refusal below must come from the sections rather
        // than from the checksum.
        String key = BODY + new BasicChecksumWorker().buildProductKeyChecksum(BODY);
        assertTrue(new BasicChecksumWorker().verifyProductKeyChecksum(key));
        // Styled with dashes as a key is shown; the sections still do not belong to the seed.
        assertRefused(key.substring(0, 8) + "-" + key.substring(8));
    }

    @Test
    public void checksumIsTheFoldedFletcherSum() {
        BasicChecksumWorker checksumWorker = new BasicChecksumWorker();
        // Known answer: the body "A" gives "47F0". A string made of the four checksum characters
        // alone does not verify, and removing the checksum from "A47F0" leaves "A".
        assertEquals("47F0", checksumWorker.buildProductKeyChecksum("A"));
        assertTrue(checksumWorker.verifyProductKeyChecksum("A47F0"));
        assertFalse(checksumWorker.verifyProductKeyChecksum("47F0"));
        assertEquals("A", checksumWorker.removeChecksum("A47F0"));
    }
}
