/*
 * Runs once the list data is ready and calls initTop first. It then walks the adapter's own list,
 * so updated entries show on the next redraw. At the end it posts a message whose handler redraws
 * the rows and enables the clear-all button.
 */
package com.drarivik.mguard.smarttv;

import com.ixvatra.security.model.ScanEntry;

import java.util.Iterator;
import java.util.List;

/**
 * Fills each entry's CPU (modifiedTime) and memory (size, in bytes) from topResult, then posts
 * HANDLER_SET_CPU_MEM.
 */
class CpuAndMemInfoLoadThread extends Thread{
    final ProcessFrag fragment;
    private volatile boolean stopped;
    
    public CpuAndMemInfoLoadThread(ProcessFrag frag){
        super();
        fragment = frag;
        stopped = false;
    }
    public void terminate(){
        this.stopped = true;
    }
    
    public void run() {
        fragment.topResult.initTop();
        ScanEntry model;
        List items = fragment.adapter.getModels();
        
        int[] info;
        Iterator i = items.iterator();
        while( i.hasNext() ) {
            // terminate() only raises this flag, so a stop ends the thread between entries and
            // skips HANDLER_SET_CPU_MEM.
            if( stopped ) return;
            model = (ScanEntry)i.next();
            info = fragment.topResult.getTopInfo(model.getPath());
            // Entries without top data stay not done, and the adapter shows them as 0 and 0%.
            if( info==null ) continue;

            model.setModifiedTime(info[0]);
            model.setSize(info[1] * 8L);
            model.markDone();
            System.out.println(model.getPath() +": "+ 
            model.getModifiedTime() + ", " + model.getSize());
        }
        
        // 通知列表刷新CPU和内存信息
        fragment.mHandler.sendEmptyMessage(ProcessFrag.HANDLER_SET_CPU_MEM);
    }
}
