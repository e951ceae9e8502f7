/*
 * Decrypts a hex-encoded product key block with TripleDes and reads two hex fields from the plain
 * text: the first eight characters hold a 32-bit feature value, the rest a count of months. Each
 * getter decrypts on its own and returns -1 when the text is too short.
 */
package com.search.gurbani.license.impl.workers;

import com.search.gurbani.license.api.workers.ProductKeyTimestampFeatureWorker;
import com.search.gurbani.license.encryptor.TripleDes;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class BasicProductKeyTimestampFeaturesWorker implements ProductKeyTimestampFeatureWorker {

    TripleDes encryptor;

    public BasicProductKeyTimestampFeaturesWorker() throws Exception {

        this.encryptor = new TripleDes();
    }

    /*
     * This method should retrieve the features for the product key.
     */
    @Override
    public int getFeatures(String encryptedProductKeyFeaturesTimestamp) {

        String unencryptedString = encryptor.decryptHexString(encryptedProductKeyFeaturesTimestamp);
        int endIndex = 8;
        if (unencryptedString.length() >= endIndex) {
            // Eight hex digits fill all 32 bits, so a leading digit of 8 or above gives a negative
            // int; "FFFFFFFF" gives -1.
            return Integer.parseUnsignedInt(unencryptedString.substring(0, endIndex), 16);
        }

        return -1;
    }

    /*
     * This method should return the timestamp from the product key.
     */
    @Override
    public long getTimestamp(String encryptedProductKeyFeaturesTimestamp) {

        String unencryptedString = encryptor.decryptHexString(encryptedProductKeyFeaturesTimestamp);
        int startIndex = 8;
        if (unencryptedString.length() > startIndex) {
            int encryptionTimestampMonths = Integer.parseUnsignedInt(unencryptedString.substring(startIndex), 16);
            int zoneHours = (int)TimeUnit.MILLISECONDS.toHours(TimeZone.getDefault().getOffset(
                    System.currentTimeMillis()));
            int zoneMinutes = (int)TimeUnit.MILLISECONDS.toMinutes(TimeZone.getDefault().getOffset(
                    System.currentTimeMillis()));
            // Keeps only the minutes beyond whole hours: at +5:30 the offset is 330 minutes, minus
            // 5 * 60, giving 30.
            zoneMinutes = zoneMinutes - zoneHours * 60;

            // Month 12 lands on the first day of the year after the epoch; setting the local clock
            // to the zone's own offset puts the instant at midnight UTC, as 05:30 at +5:30 equals
            // 00:00 UTC.
            return LocalDate.ofEpochDay(0).plusMonths(encryptionTimestampMonths).atTime(zoneHours,
                    zoneMinutes).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000;
        }

        return -1;
    }
}
