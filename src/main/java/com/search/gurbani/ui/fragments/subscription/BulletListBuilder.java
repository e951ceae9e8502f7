/*
 * Builds a plain-text bulleted list: an optional header followed by two line separators, then one
 * tab-indented line per item.
 */
package com.search.gurbani.ui.fragments.subscription;

import android.text.Html;
import android.text.Spanned;

public abstract class BulletListBuilder {
    private static final String EOL = System.getProperty("line.separator");

    public static String getBulletList(String header, String[] items) {
        return getBulletList(header, items, null);
    }

    public static String getBulletList(String header, String[] items, String linkHREF) {
        StringBuilder sb = new StringBuilder();

        if (header != null && !header.isEmpty()) {
            sb.append(header).append(EOL).append(EOL);
        }
        if (items != null && items.length != 0) {
            for (String item : items) {
                // Each item, plus the optional link suffix, goes through Html.fromHtml and is then
                // appended to a plain StringBuilder. Any markup is rendered to its text, and its
                // styling is lost.
                Spanned content = Html.fromHtml("&#8226 " + item + (linkHREF != null ? linkHREF : ""));
                sb.append("\t").append(content).append(EOL);
            }
        }
        return sb.toString();
    }
}
