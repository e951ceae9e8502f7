package com.search.gurbani.adaptors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.search.gurbani.lucene.Line;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Presentation mode's text size keys: plus (81) and minus (69) are accepted while their direction
 * is allowed, and any other key is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationFlipViewAdapterTest {

    @Test
    public void plusAndMinusAreAcceptedAndOtherKeysRefused() {
        // Built on an empty line list with no views, so only the key handling runs.
        PresentationFlipViewAdapter<Line> adapter = new PresentationFlipViewAdapter<>(RuntimeEnvironment.getApplication(),
                null, null, new ArrayList<>(), "sggs_1", false);

        // At the starting scale both directions are allowed, so both keys return true. Key 7 is
        // refused at any scale.
        assertTrue(adapter.modifyTextViewScale(81));
        assertTrue(adapter.modifyTextViewScale(69));
        assertFalse(adapter.modifyTextViewScale(7));
    }
}
