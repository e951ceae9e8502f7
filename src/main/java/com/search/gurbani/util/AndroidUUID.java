package com.search.gurbani.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.search.gurbani.ui.GurbaniSearchApplication;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Random;
import java.util.UUID;

/**
 * Generates and stores a per-installation unique id.
 */
public class AndroidUUID {
    /**
     * Returns a unique id, generating it if required
     * @return the stored installation id without dashes
     */
    public String getAndGenerateIfRequiredUUID(Context context) {
        // The cast assumes the application object is GurbaniSearchApplication; any other
        // Application class fails here with ClassCastException.
        SharedPreferences sp = ((GurbaniSearchApplication)context.getApplicationContext()).getSharedPreferences();
        String uuidString = sp.getString("key_gurbani_searcher_installation_UUID", null);
        if(uuidString == null) {
            // generate a new UUID & use it
            UUID uuid = generateType1UUID();
            uuidString = uuid.toString();
            // apply() writes asynchronously, so a second call made before the write lands still
            // reads the same in-memory value and no second id is generated.
            sp.edit().putString("key_gurbani_searcher_installation_UUID", uuidString).apply();
        }

        // Only the returned copy loses its dashes; the stored value keeps the 36-character form.
        uuidString = uuidString.replace("-", "");

        return uuidString;
    }

    private static long get64LeastSignificantBitsForVersion1() {
        Random random = new Random();
        // Clears the top two bits, leaving 62 random bits, so adding the flag below can never
        // carry into bit 63.
        long random63BitLong = random.nextLong() & 0x3FFFFFFFFFFFFFFFL;
        long variant3BitFlag = 0x8000000000000000L;
        // Sets the top bits to binary 10, the IETF variant, which UUID.variant() reports as 2.
        return random63BitLong + variant3BitFlag;
    }

    private static long get64MostSignificantBitsForVersion1() {
        LocalDateTime start = LocalDateTime.of(1582, 10, 15, 0, 0, 0);
        Duration duration = Duration.between( start , LocalDateTime.now() );
        long seconds = duration.getSeconds();
        long nanoSeconds = duration.getNano();

        // Counts 100-nanosecond ticks since the Gregorian epoch: 1 second gives 10,000,000 ticks
        // and 500 ns gives 5.
        long intervalsSince15Oct1582 = ((seconds*10000000) + (nanoSeconds * 100));

        // Keep the upper bits, put the version nibble at bit 12 and shift the low 16 bits down to make room
        long mostSignificantBits = (intervalsSince15Oct1582 & ~0xFFFFL) + 0x1000L
                + ((intervalsSince15Oct1582 & 0xFFFFL) >> 4);
        return mostSignificantBits;
    }

    /**
     * Builds a version-1 layout from the time bits and random node bits, so uniqueness rests on
     * the clock and java.util.Random rather than on a MAC address.
     */
    private static java.util.UUID generateType1UUID() {
        long mostSigBits = get64MostSignificantBitsForVersion1();
        long leastSigBits = get64LeastSignificantBitsForVersion1();

        UUID uuid = new java.util.UUID(mostSigBits, leastSigBits);
        return uuid;
    }
}
