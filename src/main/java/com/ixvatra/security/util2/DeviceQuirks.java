/*
 * Compares Build.MODEL against specific device model strings. The Meizu M9 check also runs once at
 * class load and keeps its result in isMeizuM9; the other checks read Build.MODEL on every call.
 */
package com.ixvatra.security.util2;

import android.os.Build;

public final class DeviceQuirks {
    private static boolean isMeizuM9 = false;

    static {
        // A null model counts as no match; the comparison is case-sensitive, and both spellings
        // count as the M9.
        if (Build.MODEL != null
                && (Build.MODEL.equals("meizu_m9") || Build.MODEL.equals("M9"))) {
            isMeizuM9 = true;
        }
    }

    private static boolean isMeizuM9Model() {
        return (Build.MODEL != null && (Build.MODEL.equals("meizu_m9") || Build.MODEL
                .equals("M9")));
    }

    private static boolean isD530() {
        return (Build.MODEL != null && Build.MODEL.equals("D530"));
    }

    private static boolean isMe525() {
        return (Build.MODEL != null && Build.MODEL.equals("ME525"));
    }

    private static boolean isC8650() {
        return (Build.MODEL != null && Build.MODEL.equals("C8650"));
    }

    private static boolean isC8800() {
        return (Build.MODEL != null && Build.MODEL.equals("C8800"));
    }

    private static boolean isSchI569() {
        return (Build.MODEL != null && Build.MODEL.equals("SCH-i569"));
    }

}
