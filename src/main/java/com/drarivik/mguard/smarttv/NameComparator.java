/*
 * Orders entries with user ones (priority 2) before system ones (priority 4), then by display
 * label within one priority using a Collator for Locale.CHINA, in the direction orderName gives.
 */
package com.drarivik.mguard.smarttv;

import com.ixvatra.security.model.ScanEntry;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class NameComparator implements Comparator {
    final ProcessFrag fragment;
    
    NameComparator(ProcessFrag frag){
        fragment = frag;           
     }
    
    @Override
    public int compare(Object obj1, Object obj2) {
        return compare((ScanEntry)obj1,(ScanEntry)obj2);
    }
    
    public int compare(ScanEntry obj1, ScanEntry obj2) {
        int p1 = obj1.priority;
        int p2 = obj2.priority;
        if ( p1==p2 ) {
            if (fragment.orderName==ProcessFrag.ORDER_NAME_ASC){
                return Collator.getInstance(Locale.CHINA).compare(obj1.getName(), obj2.getName());
            }else if (fragment.orderName==ProcessFrag.ORDER_NAME_DESC){
                // Descending order swaps the two arguments instead of negating the result.
                return Collator.getInstance(Locale.CHINA).compare(obj2.getName(), obj1.getName());
            }
        }
        return p1-p2;
    }
}
