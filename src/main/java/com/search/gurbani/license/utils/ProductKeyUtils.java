/*
 * Formats a number as uppercase hex of exactly length digits, zero-padded or cut to its lowest
 * digits: buildHexStr(4, 0x12345) gives "2345".
 */
package com.search.gurbani.license.utils;

public class ProductKeyUtils {

    public static String buildHexStr(int length, long data) {

        String builtString = String.format("%0" + length + "X", data);
        if (builtString.length() > length) {
            builtString = builtString.substring(builtString.length() - length);
        }

        while (builtString.length() < length) {
            builtString = "0" + builtString;
        }

        return builtString;
    }
}
