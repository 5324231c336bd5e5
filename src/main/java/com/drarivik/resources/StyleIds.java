/*
 * Holds one style resource id, 2131492864, in a private static int field.
 */
package com.drarivik.resources;

public final class StyleIds 
{
    private static int styleA = 2131492864;
}
