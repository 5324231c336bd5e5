/*
 * Orders entries with user ones (priority 2) before system ones (priority 4), then by size in
 * bytes within one priority, ascending or descending as orderName says when compare runs.
 */
package com.drarivik.mguard.smarttv;

import com.ixvatra.security.model.ScanEntry;

import java.util.Comparator;

class MemoryComparator implements Comparator {
    final ProcessFrag fragment;    
    MemoryComparator(ProcessFrag frag){
        fragment = frag;           
     }
    
    @Override
    public int compare(Object obj1, Object obj2) {
        return compare((ScanEntry)obj1,(ScanEntry)obj2);
    }
    
    public int compare(ScanEntry obj1, ScanEntry obj2) {
        int p1 = obj1.priority;
        int p2 = obj2.priority;
        // With orderName in a name or CPU mode, equal priorities compare as 0.
        if ( p1==p2 ) {
            if (fragment.orderName==ProcessFrag.ORDER_MEM_ASC){
                return (int)(obj1.getSize()-obj2.getSize());
            }else if (fragment.orderName==ProcessFrag.ORDER_MEM_DESC){
                return (int)(obj2.getSize()-obj1.getSize());
            }
        }
        return p1-p2;
    }    
 }
