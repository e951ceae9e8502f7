package com.search.gurbani.license.api;

/**
 * The features a free subscription (product key) can entitle. Each feature owns one bit of the
 * feature mask that a product key carries; the name is the form stored in preferences.
 */
public enum Feature {
    /**
     * Bits must stay distinct powers of two: verification grants a feature when all of its bits
     * are set, so a shared bit would turn on both features. Renaming a stored name loses features
     * saved under the old name.
     */
    DASAMGRANTH_PUNJABI_TRANSLATION("dasamGranthPunjabiTranslation", "Dasam Granth Punjabi Translation", 0x1),
    HUKUMNAMA("hukumnama", "Hukumnama", 0x2),
    DASHBOARD_CALENDAR("dashboardCalendar", "Dashboard Calendar", 0x4),
    SEHAJ_PAATH("sehajPaath", "Sehaj Paath", 0x8);

    private final String name;
    private final String displayName;
    private final int bit;

    Feature(String name, String displayName, int bit) {
        this.name = name;
        this.displayName = displayName;
        this.bit = bit;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getBit() {
        return bit;
    }

    /**
     * The feature stored under the given name, or null for an unknown name.
     */
    public static Feature getFeature(String name) {
        for (Feature feature : values()) {
            // Exact, case-sensitive match on the stored name, not on the constant or the display
            // name.
            if (feature.name.equals(name)) {
                return feature;
            }
        }
        return null;
    }
}
