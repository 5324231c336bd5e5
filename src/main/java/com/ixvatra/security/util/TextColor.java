package com.ixvatra.security.util;

/**
 * Text colours that TextColorizer writes as an HTML font colour.
 */
public enum TextColor {
    Black("#000000"),
    White("#FFFFFF");

    final String html;

    TextColor(String html) {
        this.html = html;
    }
}
