/*
 * Answers entitlement questions for a free-subscription grant from three values: a granted flag, a
 * feature list where null means every Feature value, and an optional end time in epoch
 * milliseconds where null means no expiry. isEntitled and isFullFeaturesEntitled both defer to
 * isEntitlementWithinValidityPeriod, which extends the end time to the close of its calendar month
 * in the default time zone.
 */
package com.search.gurbani.ui.fragments.subscription;

import com.search.gurbani.license.api.Feature;

import java.time.Instant;
import java.time.Period;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;

public class FreeSubscriptionDetails {

    private final boolean isEntitlementGranted;
    private final Feature[] featuresEntitled;
    private final Long validThrough;

    public FreeSubscriptionDetails(boolean isEntitlementGranted, Feature[] featuresEntitled, Long validThrough) {
        this.isEntitlementGranted = isEntitlementGranted;
        this.featuresEntitled = featuresEntitled;
        this.validThrough = validThrough;
    }

    public boolean isEntitlementGranted() {
        return isEntitlementGranted;
    }

    public Feature[] getFeaturesEntitled() {
        return featuresEntitled;
    }

    public Long getValidThrough() {
        return validThrough;
    }

    /**
     * A null list checks against every Feature value, and a match needs the very same object, not
     * just an equal one.
     */
    public boolean isEntitled(Feature featureToCheck) {
        Feature[] featuresLookup = featuresEntitled == null ? Feature.values() : featuresEntitled;
        return isEntitlementWithinValidityPeriod() && Arrays.stream(featuresLookup).anyMatch(x -> (x == featureToCheck));
    }

    /**
     * Not granted is always invalid, and granted with no end time is always valid; otherwise the
     * end moves to 23:59:59.999 on the last day of its month and the current time must not be past
     * it.
     */
    public boolean isEntitlementWithinValidityPeriod() {
        Calendar validThroughExclusive = Calendar.getInstance();
        if (validThrough != null) {
            validThroughExclusive.setTimeInMillis(validThrough);
            // set the time to 23:59:59.999 of the validity date.
            validThroughExclusive.set(Calendar.HOUR_OF_DAY, validThroughExclusive.getMaximum(Calendar.HOUR_OF_DAY));
            validThroughExclusive.set(Calendar.MINUTE, validThroughExclusive.getMaximum(Calendar.MINUTE));
            validThroughExclusive.set(Calendar.SECOND, validThroughExclusive.getMaximum(Calendar.SECOND));
            validThroughExclusive.set(Calendar.MILLISECOND, validThroughExclusive.getMaximum(Calendar.MILLISECOND));

            // the last day of the validThrough month is the end of the validity period.
            validThroughExclusive.set(Calendar.DAY_OF_MONTH, 1);
            // Day 1 is set before adding a month to avoid clamping: an end on 31 January becomes 1
            // January, then 1 February, then back one day to 31 January, while adding a month to
            // the 31st directly would land at the end of February.
            validThroughExclusive.add(Calendar.MONTH, 1);
            validThroughExclusive.add(Calendar.DAY_OF_MONTH, -1);
        }

        long validThroughExclusiveInMillis = validThroughExclusive.getTimeInMillis();
        return isEntitlementGranted() && (validThrough == null || System.currentTimeMillis() <= validThroughExclusiveInMillis);
    }

    /**
     * Needs no clock check, because it only holds when there is no end time.
     */
    public boolean isEternalFullEntitlement() {
        return isEntitlementGranted() && validThrough == null &&
                (featuresEntitled == null || Arrays.stream(Feature.values()).allMatch(
                        f -> {
                            for (Feature ft : featuresEntitled) {
                                if (ft.equals(f)) return true;
                            }
                            return false;
                        }));
    }

    /**
     * Compares local dates from today to the end's own day, not its month end, so the 5th to the
     * 20th gives 15 days and a past end gives a negative period; no end time yields a fixed 1000
     * years.
     */
    public Period getRemainingFreeSubscription() {
        if (validThrough == null) {
            return Period.of(1000, 0, 0);
        } else {
            Calendar validThroughInclusive = Calendar.getInstance();
            validThroughInclusive.setTimeInMillis(validThrough);

            return Period.between(
                    Instant.ofEpochMilli(Calendar.getInstance().getTimeInMillis()).atZone(ZoneId.systemDefault()).toLocalDate(),
                    Instant.ofEpochMilli(validThroughInclusive.getTimeInMillis()).atZone(ZoneId.systemDefault()).toLocalDate());
        }
    }

    public boolean isFullFeaturesEntitled() {
        return isEntitlementWithinValidityPeriod() &&
                (featuresEntitled == null || Arrays.stream(Feature.values()).allMatch(
                        f -> {
                            for (Feature ft : featuresEntitled) {
                                if (ft.equals(f)) return true;
                            }
                            return false;
                        }));
    }

    /**
     * Every name, the last included, gets the separator appended, so joining the array leaves a
     * trailing separator.
     */
    public String[] getEntitledFeaturesDisplayNames(String separator) {
        Feature[] features = featuresEntitled == null ? Feature.values() : featuresEntitled;
        return Arrays.stream(features).map(f -> f.getDisplayName() + separator).toArray(String[]::new);
    }

}
