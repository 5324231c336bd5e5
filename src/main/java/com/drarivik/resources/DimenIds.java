/*
 * Holds ten dimen resource ids, declared in ascending numeric order from 2131099648 to 2131099657.
 */
package com.drarivik.resources;

public final class DimenIds 
{
    /**
     * Letters do not follow value order: dimenG is the lowest value and dimenH the highest.
     */
    private static int dimenG = 2131099648;
    private static int dimenD = 2131099649;
    private static int dimenC = 2131099653;
    private static int dimenB = 2131099652;
    private static int dimenJ = 2131099650;
    private static int dimenI = 2131099651;
    private static int dimenA = 2131099654;
    private static int dimenE = 2131099655;
    private static int dimenF = 2131099656;
    private static int dimenH = 2131099657;
    
}
