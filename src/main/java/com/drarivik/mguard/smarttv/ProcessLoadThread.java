/*
 * Builds the process list off the UI thread with one createProcessModel call per running process.
 * It keeps the entries that are non-null and killable, wraps them in a new adapter and posts
 * LIST_DATA_READY.
 */
package com.drarivik.mguard.smarttv;

import android.app.ActivityManager;
import android.os.Message;

import com.ixvatra.security.model.ScanEntry;

import java.util.ArrayList;
import java.util.List;

class ProcessLoadThread extends Thread{
    final ProcessFrag fragment;
    private volatile boolean stopped;
    
    public ProcessLoadThread(ProcessFrag frag){
        super();
        fragment = frag;
        stopped = false;
    }
    public void terminate(){
        stopped = true;
    }
    public void run() {
        List processList;
        processList = new ArrayList();
        ScanEntry model;
        List<ActivityManager.RunningAppProcessInfo> lst;
        lst = fragment.mActivityMgr.getRunningAppProcesses();
        for( ActivityManager.RunningAppProcessInfo si : lst ) {
            // After terminate() the thread returns between processes without setting the adapter
            // or posting, so the list is not shown.
            if( stopped ) return;
            
            // Processes of one package, such as x and x:remote, each give an entry with the same
            // package name.
            model = fragment.createProcessModel(si);
            if ( model!=null && fragment.isKillable(model.getPath())){
                processList.add(model);
            }
        }
        // The adapter is assigned here, but the ListView only receives it in the handler on
        // LIST_DATA_READY.
        fragment.adapter = new CurProcessAdapter(fragment,fragment.mTopActivity, processList);
        
        // 通知列表数据已就绪
        Message msg = fragment.mHandler.obtainMessage();
        msg.what = ProcessFrag.LIST_DATA_READY;
        fragment.mHandler.sendMessage(msg);
    }

}
