// Stand-in for com.security.utils.StringSecurity, the closed library that decodes the app's hidden
// strings and keys. It is not served, and the hidden strings stay hidden: this stand-in decodes
// nothing and hands back no plain text.
package com.security.utils;

public final class StringSecurity {

    private StringSecurity() {
    }

    /**
     * Returns an empty string: no hidden string is decoded here.
     */
    public static String decrypt(String encoded) {
        return "";
    }

    /**
     * Returns an empty string: the hidden key is not available here.
     */
    public static String getKey() {
        return "";
    }
}
