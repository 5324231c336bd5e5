/*
 * Serializable record of one risk finding: three text fields, an optional extra, and a level and
 * score that both start at LEVEL_UNSET (0). Its checks compare a level or the score against
 * private constants built from shifts and ORs.
 */
package com.ixvatra.security.model;

import java.io.Serializable;

public class RiskItem implements RiskLevels, Serializable {
    public String title;
    public String summary;
    public String detail;
    public String extra = null;
    public int level = LEVEL_UNSET;
    public int score = LEVEL_UNSET;
    
    private static int LEVEL_DEFAULT2 = LEVEL_LOW;
    private static int LEVEL_NONE;
    /**
     * The chain works out to ONE=1, TWO=2, THREE=3, FOUR=4, FIVE=5 and SIX=6.
     */
    private static int LEVEL_ONE = 1;
    private static int LEVEL_TWO = LEVEL_ONE << 1;
    private static int LEVEL_THREE = LEVEL_TWO | LEVEL_ONE;
    private static int LEVEL_FOUR = LEVEL_TWO << 1;
    private static int LEVEL_FIVE = LEVEL_FOUR | LEVEL_ONE, LEVEL_SIX = LEVEL_THREE << 1;
    private static boolean isUnset(int level) {
        return level == LEVEL_UNSET;
    }

    public static boolean isHighest(int level) {
        return (level == LEVEL_SIX);
    }

    /**
     * True for 1 through 5 only: unset 0 gives false, and so does the top value 6.
     */
    public static boolean isInRange(int level) {
        return ((level > LEVEL_UNSET) && (level <= LEVEL_FIVE));
    }

    private boolean isZero() {
        return score == 0;
    }

    public final boolean isMax() {
        return score == (LEVEL_SIX);
    }

    /**
     * Same 1-to-5 window as isInRange, applied to this item's score rather than an argument.
     */
    public final boolean isValid() {
        return (score > LEVEL_UNSET) && (score <= LEVEL_FIVE);
    }
    private static final long serialVersionUID = 462977885393549672L;


}
