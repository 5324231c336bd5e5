/*
 * Orders process entries with user ones (priority 2) before system ones (priority 4), then by the
 * CPU percent kept in modifiedTime within one priority. The direction comes from the fragment's
 * orderName at the moment compare runs.
 */
package com.drarivik.mguard.smarttv;

import com.ixvatra.security.model.ScanEntry;

import java.util.Comparator;

class CPUComparator implements Comparator {
    final ProcessFrag fragment;

        CPUComparator(ProcessFrag frag){
            fragment = frag;           
        }
        
        @Override
        public int compare(Object obj1, Object obj2) {
            return compare((ScanEntry)obj1,(ScanEntry)obj2);
        }
        
        public int compare(ScanEntry obj1, ScanEntry obj2) {
            int p1 = obj1.priority;
            int p2 = obj2.priority;
            // When orderName is a name or memory mode, equal priorities compare as 0, so the
            // stable Collections.sort keeps their current order.
            if ( p1==p2 ) {
                if (fragment.orderName==ProcessFrag.ORDER_CPU_ASC){
                    return (int)(obj1.getModifiedTime()-obj2.getModifiedTime());
                }else if (fragment.orderName==ProcessFrag.ORDER_CPU_DESC){
                    return (int)(obj2.getModifiedTime()-obj1.getModifiedTime());
                }
            }
            return p1-p2;
        }        
        
    }
