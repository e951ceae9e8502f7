/*
 * Reads Firebase Remote Config values for a parameter. It prefers the plain remote value and
 * otherwise picks a variant key whose suffix gives a minimum app version code, a minimum SDK
 * level, or both. The builder collects a Context and a FirebaseRemoteConfig, and the constructor
 * reads the installed versionCode once. Each typed getter passes a converter to getVal, which
 * filters the candidate keys, parses their suffixes with getVersionInfoFromKey and converts the
 * chosen value; the getter turns any exception into 0, false or "".
 */
package com.search.gurbani.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.arch.core.util.Function;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.search.gurbani.Pair;
import com.search.gurbani.compatibility.BackwardsCompatibility;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Reads FirebaseRemoteConfig values, falling back to keys suffixed with a minimum
 * app version code and/or minimum SDK version when the base key has no remote value.
 */
public class FirebaseRemoteConfigUtil
{
    private final FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Stays 1 when the package lookup throws NameNotFoundException, so in that case only variant
     * keys that require version code 1 or less qualify.
     */
    private int versionCode = 1;
    private final int sdkVersion = BackwardsCompatibility.VERSION;

    private FirebaseRemoteConfigUtil(Context cxt, FirebaseRemoteConfig firebaseRemoteConfig)
    {
        this.firebaseRemoteConfig = firebaseRemoteConfig;
        try
        {
            versionCode = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }
    }

    /**
     * Key formats supported
     *  - originalFirebaseKey_v&lt;minVersionCode&gt;
     *  - originalFirebaseKey_p&lt;minSdkVersion&gt;
     *  - originalFirebaseKey_v&lt;minVersionCode&gt;_p&lt;minSdkVersion&gt; (in either order)
     */
    private Pair<Integer, Integer> getVersionInfoFromKey(String key)
    {
        Integer minVersionCode = null;
        Integer minSdkVersion = null;
        // The regex must match the whole suffix, so only "_v<digits>", "_p<digits>" or both in
        // either order are accepted, with either letter case. Anything else, including an empty
        // suffix, yields a pair of nulls. Example: "_V120_p26" splits into "", "V120" and "p26",
        // giving minVersionCode 120 and minSdkVersion 26.
        if (key != null && key.matches("((_[pP][0-9]+(_[vV][0-9]+)?)|(_[vV][0-9]+(_[pP][0-9]+)?))"))
        {
            String[] parts = key.split("_");
            if (parts.length > 0)
            {
                for (String part : parts)
                {
                    // The empty leading part produced by the first underscore falls through both
                    // checks.
                    part = part.length() > 0 ? part.trim().toLowerCase() : part;
                    if (part.matches("[pP][0-9]+"))
                    {
                        int minSdkVersionFromKey = Integer.parseInt(part.substring(1));
                        // Keeps the smallest number seen for each letter.
                        if (minSdkVersion == null || minSdkVersionFromKey < minSdkVersion)
                        {
                            minSdkVersion = minSdkVersionFromKey;
                        }
                    }
                    else if (part.matches("[vV][0-9]+"))
                    {
                        int minVersionCodeFromKey = Integer.parseInt(part.substring(1));
                        if (minVersionCode == null || minVersionCodeFromKey < minVersionCode)
                        {
                            minVersionCode = minVersionCodeFromKey;
                        }
                    }
                }
            }
        }
        return new Pair<>(minVersionCode, minSdkVersion);
    }

    /**
     * Returns the converted base value at once when its source is remote. Otherwise, keys whose
     * lowercased name matches the parameter followed by anything ending in _debug are set aside.
     * Each remaining prefix key is tested, and the first one in the set's iteration order whose
     * requirements the app meets wins. If none qualifies, the base value is converted. Example
     * with versionCode 120 and sdkVersion 28: "flag_p30" is skipped and "flag_v100_p26" qualifies.
     */
    private <T> T getVal(String param, Function<FirebaseRemoteConfigValue, T> firebaseRemoteConfigValueTFunction)
    {
        Set<String> fKeys = firebaseRemoteConfig.getKeysByPrefix(param);
        Set<String> otherKeys = new HashSet<>();
        if (BackwardsCompatibility.isNougatOrLater())
        {
            otherKeys.addAll(fKeys.stream().filter(s -> s.toLowerCase().matches(param.toLowerCase() + ".*_debug")).collect(Collectors.toSet()));
            fKeys.removeIf((Predicate<String>) key -> key.toLowerCase().matches(param.toLowerCase() + ".*_debug"));
        }
        else
        {
            Set<String> tmpKeys = new HashSet<>();
            for (String key : fKeys)
            {
                if (key.toLowerCase().matches(param.toLowerCase() + ".*_debug"))
                {
                    otherKeys.add(key);
                }
                else
                {
                    tmpKeys.add(key);
                }
            }
            fKeys = tmpKeys;
        }
        FirebaseRemoteConfigValue bigDefaultValue = firebaseRemoteConfig.getValue(param);
        if (FirebaseRemoteConfig.VALUE_SOURCE_REMOTE == bigDefaultValue.getSource())
        {
            return firebaseRemoteConfigValueTFunction.apply(bigDefaultValue);
        }
        for (String fk : fKeys)
        {
            // The parameter itself is among the prefix keys; its empty suffix parses to two nulls
            // and matches no branch.
            Pair<Integer, Integer> keyVersionInfo = getVersionInfoFromKey(fk.substring(param.length()));
            if (keyVersionInfo.first != null && keyVersionInfo.second != null)
            {
                // When both bounds are present, both must hold; a key with a single bound is
                // checked against that bound alone.
                if (versionCode >= keyVersionInfo.first && sdkVersion >= keyVersionInfo.second)
                {
                    return firebaseRemoteConfigValueTFunction.apply(firebaseRemoteConfig.getValue(fk));
                }
            }
            else if (keyVersionInfo.first != null)
            {
                if (versionCode >= keyVersionInfo.first)
                {
                    return firebaseRemoteConfigValueTFunction.apply(firebaseRemoteConfig.getValue(fk));
                }
            }
            else if (keyVersionInfo.second != null && sdkVersion >= keyVersionInfo.second)
            {
                return firebaseRemoteConfigValueTFunction.apply(firebaseRemoteConfig.getValue(fk));
            }
        }
        return firebaseRemoteConfigValueTFunction.apply(bigDefaultValue);
    }

    /**
     * Any exception from the lookup or the conversion, such as a value that is not a number,
     * yields 0.
     */
    public long getLong(String param)
    {
        try
        {
            return getVal(param, FirebaseRemoteConfigValue::asLong);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public double getDouble(String param)
    {
        try
        {
            return getVal(param, FirebaseRemoteConfigValue::asDouble);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Returns false when the lookup or the conversion throws.
     */
    public boolean getBoolean(String param)
    {
        try
        {
            return getVal(param, FirebaseRemoteConfigValue::asBoolean);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns an empty string when the lookup or the conversion throws.
     */
    public String getString(String param)
    {
        try
        {
            return getVal(param, FirebaseRemoteConfigValue::asString);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static class FirebaseRemoteConfigUtilBuilder
    {
        private Context cxt;
        private FirebaseRemoteConfig firebaseRemoteConfig;

        public FirebaseRemoteConfigUtilBuilder setContext(Context cxt)
        {
            this.cxt = cxt;
            return this;
        }

        public FirebaseRemoteConfigUtilBuilder setFirebaseRemoteConfig(FirebaseRemoteConfig firebaseRemoteConfig)
        {
            this.firebaseRemoteConfig = firebaseRemoteConfig;
            return this;
        }

        /**
         * The context must be set before build, because the constructor calls getPackageManager on
         * it and catches only NameNotFoundException.
         */
        public FirebaseRemoteConfigUtil build()
        {
            return new FirebaseRemoteConfigUtil(cxt, firebaseRemoteConfig);
        }
    }
}
