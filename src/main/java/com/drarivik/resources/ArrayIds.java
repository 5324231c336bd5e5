/*
 * Holds fourteen array resource ids as private static int fields.
 */
package com.drarivik.resources;

public final class ArrayIds 
{
    /**
     * The fourteen values run without gaps from 2130968576 (arrayA) to 2130968589 (arrayN), and
     * letter order matches numeric order even though the fields are declared in a different order.
     */
    private static int arrayN = 2130968589;
    private static int arrayA = 2130968576;
    private static int arrayB = 2130968577;
    private static int arrayF = 2130968581;
    private static int arrayI = 2130968584;
    private static int arrayD = 2130968579;
    private static int arrayG = 2130968582;
    private static int arrayJ = 2130968585;
    private static int arrayC = 2130968578;
    private static int arrayE = 2130968580;
    private static int arrayM = 2130968588;
    private static int arrayH = 2130968583;
    private static int arrayK = 2130968586;
    private static int arrayL = 2130968587;
}
