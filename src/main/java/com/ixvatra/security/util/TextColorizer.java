package com.ixvatra.security.util;

/**
 * Wraps text in an HTML font tag of the given colour, for Html.fromHtml.
 */
public final class TextColorizer {
    public static String colorize(String text, TextColor color) {
        return "<font color=\"" + color.html + "\">" + text + "</font>";
    }
}
