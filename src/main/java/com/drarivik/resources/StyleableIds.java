/*
 * Groups every AttrIds value into three int arrays and also holds small int values from 0 to 9.
 */
package com.drarivik.resources;

public final class StyleableIds 
{
    /**
     * styleableB lists 2130771969 to 2130771975 in ascending order; with styleableJ and
     * styleableA, each of the 18 attr values appears exactly once.
     */
    private static int[] styleableB = {2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975};
    private static int[] styleableJ = {2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982,
            2130771983, 2130771984, 2130771985};
    /**
     * final fixes only the array reference, so the single element can still be changed.
     */
    public static final int[] styleableA = {2130771968};
    /**
     * styleableT, styleableU and styleableC get Java's default 0, so every int value here lies
     * between 0 and 9.
     */
    private static int styleableT;
    private static int styleableN = 9;
    private static int styleableE = 3;
    private static int styleableF = 4;
    private static int styleableO = 3;
    private static int styleableM = 7;
    private static int styleableP = 2;
    private static int styleableD = 6;
    private static int styleableS = 6;
    private static int styleableH = 5;
    private static int styleableG = 1;
    private static int styleableQ = 4;
    private static int styleableI = 2;
    private static int styleableL = 8;
    private static int styleableU;
    private static int styleableC;
    private static int styleableK = 1;
    private static int styleableR = 5;
 

}
