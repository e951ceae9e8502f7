/*
 * Parses an RFC 2445 duration into sign and unit fields and converts them to milliseconds. For
 * example, "-PT1H30M" gives sign -1, hours 1 and minutes 30, and getMillis returns -1000 * (3600 +
 * 1800) = -5,400,000.
 */
package com.search.gurbani.calendar;

/**
 * An RFC 2445 duration such as "P1D", "PT1H30M" or "-P2W"; an unparsed Duration is zero long.
 */
public class Duration {
    public int sign = 1;
    public int weeks;
    public int days;
    public int hours;
    public int minutes;
    public int seconds;

    public void parse(String str) throws DateException {
        sign = 1;
        // The reset lets one Duration be parsed again without keeping earlier values. An empty
        // string returns here as a zero duration with no exception.
        weeks = days = hours = minutes = seconds = 0;
        int len = str.length();
        int index = 0;
        if (len < 1) {
            return;
        }
        char c = str.charAt(0);
        if (c == '-') {
            sign = -1;
            index++;
        } else if (c == '+') {
            index++;
        }
        // Only the sign may come before 'P', so "1D" or a lone "+" throws.
        if (len <= index || str.charAt(index) != 'P') {
            throw new DateException("Duration.parse(str='" + str + "') expected 'P' at index=" + index);
        }
        index++;
        if (index < len && str.charAt(index) == 'T') {
            index++;
        }
        // Digits accumulate in n until a unit letter stores and clears it. Digits with no unit
        // after them are dropped, and a repeated unit overwrites, e.g. "P1D2D" gives 2 days.
        int n = 0;
        for (; index < len; index++) {
            c = str.charAt(index);
            if (c >= '0' && c <= '9') {
                n = n * 10 + (c - '0');
            } else if (c == 'W') {
                weeks = n;
                n = 0;
            } else if (c == 'H') {
                hours = n;
                n = 0;
            } else if (c == 'M') {
                minutes = n;
                n = 0;
            } else if (c == 'S') {
                seconds = n;
                n = 0;
            } else if (c == 'D') {
                days = n;
                n = 0;
            } else if (c != 'T') {
                throw new DateException("Duration.parse(str='" + str + "') unexpected char '" + c + "' at index=" + index);
            }
        }
    }

    public long getMillis() {
        long factor = 1000L * sign;
        // The 7L, 24L and 60L make the sum long, so large week counts do not wrap around in int
        // arithmetic.
        return factor * ((7L * 24 * 60 * 60 * weeks) + (24L * 60 * 60 * days) + (60L * 60 * hours)
                + (60L * minutes) + seconds);
    }
}
