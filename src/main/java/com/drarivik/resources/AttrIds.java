/*
 * Holds eighteen attr resource ids, and StyleableIds regroups every one of these values into its
 * three arrays.
 */
package com.drarivik.resources;

public final class AttrIds 
{
    private static int attrR = 2130771976;
    /**
     * attrO, 2130771968, is the lowest value and the only element of StyleableIds.styleableA; the
     * set runs without gaps up to 2130771985 (attrH), but letter order does not follow numeric
     * order.
     */
    private static int attrO = 2130771968;
    private static int attrQ = 2130771982;
    private static int attrP = 2130771981;
    private static int attrB = 2130771975;
    private static int attrD = 2130771977;
    private static int attrN = 2130771980;
    private static int attrC = 2130771972;
    private static int attrM = 2130771978;
    private static int attrA = 2130771969;
    private static int attrI = 2130771970;
    private static int attrE = 2130771973;
    private static int attrG = 2130771983;
    private static int attrF = 2130771984;
    private static int attrJ = 2130771974;
    private static int attrL = 2130771979;
    private static int attrH = 2130771985;
    private static int attrK = 2130771971;
}
