/*
 * Shows running app packages in a list and lets the user end one (row button or long press) or all
 * of them (kill_all), sort the list, and see current memory and CPU use. onStart starts
 * ProcessLoadThread, which builds entries with createProcessModel and posts LIST_DATA_READY. The
 * handler then attaches the adapter and starts CpuAndMemInfoLoadThread, whose HANDLER_SET_CPU_MEM
 * redraws the rows and enables kill_all. Both threads read and write this fragment's fields
 * directly. Each clear-all stores its time and freed memory in shared preferences for the
 * last-clean line.
 */
package com.drarivik.mguard.smarttv;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.util.ProcessKiller;
import com.drarivik.mguardkktv.R;
import com.ixvatra.security.model.ScanEntry;
import com.ixvatra.security.util.SizeFormatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ProcessFrag extends BaseFragment 
    implements OnConfirmDialogButtonClickListener {
    private final static int DIALOG_CLEAR_CONFIRM = 2;
    private static final int DIALOG_OPERATE = 3;
    
    private TextView mTextCurrentInfo;    // 当前内存和CPU信息
    private TextView mTextLastDoneInfo;   // 最后清理进程的时间和释放的内存

    ListView mList;
    Button kill_all;
    int mPosition;
    /**
     * Holds the bytes freed by the latest kill. The toast and the clear-all dialog read it, so it
     * must be set before they are shown.
     */
    long changeAvailMem = 0L;   // 清理后可用内存的变化

    // listview排序选项
    protected static final int ORDER_NAME_ASC = 1;
    protected static final int ORDER_NAME_DESC = -1;
    protected static final int ORDER_CPU_ASC = 2;
    protected static final int ORDER_CPU_DESC = -2;
    protected static final int ORDER_MEM_ASC = 3;
    protected static final int ORDER_MEM_DESC = -3;
    /**
     * The sign gives the direction (positive is ascending) and the magnitude gives the key: 1
     * name, 2 CPU, 3 memory. The comparators read it during each sort, and onOptionsItemSelected
     * flips it after sorting.
     */
    protected int orderName = ORDER_NAME_ASC;
    
    protected boolean listShowed = false;
    protected boolean newOperation = true;
    protected boolean checkedBackup = false;
    /**
     * Counts go up in createProcessModel by package type and down only on long press; row-button
     * kills and clear-all leave them as they are.
     */
    int userProcessCount = 0; // 用户进程
    int sysProcesCount = 0;   // 系统进程
    ActivityManager mActivityMgr;
    private int useCPU;  // 设备当前CPU占用率
    private String totalMem = "0MB";   // 设备总的物理内存大小
    CpuAndMemInfoLoadThread cpuAndMemInfoLoadThread;
    private ProcessLoadThread processLoadThread;
    CurProcessAdapter adapter;
    
    /**
     * Static, so every instance shares it; the handler sets it on HANDLER_DISSMISS_ACTIVITY.
     */
    public static boolean isDismissing = false;
    static final int LIST_DATA_READY = 2;
    static final int HANDLER_SET_CPU_MEM = 5;
    private static final int HANDLER_DISSMISS_ACTIVITY = 6;
    // 重启
    private static final int HANDLER_RESTART = 45;
    
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the fragment is hidden, being removed or not visible are
            // dropped. If LIST_DATA_READY is dropped, the list stays unattached and kill_all stays
            // disabled.
            if(isHidden() || isRemoving() || !isVisible()) return;
            switch (msg.what) {
            case LIST_DATA_READY:
                mList.setAdapter(adapter);
                refreshCurrentInfo(0);
                // A new CPU/memory thread starts only after the adapter is attached, so its later
                // redraw has rows to update.
                cpuAndMemInfoLoadThread = new CpuAndMemInfoLoadThread(ProcessFrag.this);
                cpuAndMemInfoLoadThread.start();
                break;
                
            case HANDLER_SET_CPU_MEM:
                mList.invalidateViews();
                // Enabling clear-all only at this point means its freed-memory total sums sizes
                // that have been loaded.
                kill_all.setClickable(true);
                refreshCurrentInfo(0);
                break;
                
            case HANDLER_DISSMISS_ACTIVITY:
                isDismissing = true;
                break;
            } // end switch()
        }
    };
    
    TopResult topResult = new TopResult();
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView parent, View view,
                int position, long id) {
            // Kills at once, with no dialog. The list already leaves out this app and the excluded
            // packages, because ProcessLoadThread filters them.
            ScanEntry model = (ScanEntry)mList.getItemAtPosition(position);
            if ( model.priority==4){
                sysProcesCount -- ;
            }else if ( model.priority==2){
                userProcessCount -- ;
            }

            ProcessKiller.killPackageLevel7(mActivityMgr, model.getPath());
            ((CurProcessAdapter)parent.getAdapter()).removeContent(position);
            // modifiedTime holds the entry's CPU percent, which is subtracted from the shown
            // total. changeAvailMem is set before the toast because the toast reads it.
            refreshCurrentInfo((int)model.getModifiedTime());
            changeAvailMem = model.getSize();
            showClearProcessToast(1);            

            return true;
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Kept for onSaveInstanceState.
            mPosition = position;
            ScanEntry model = (ScanEntry)parent.getItemAtPosition(position);
            mTopActivity.showDialog(DIALOG_OPERATE);
            // The entry is read again from the adapter; a position outside it gives null and ends
            // the click.
            if(adapter != null) model = adapter.getItem(position);            
            if( model == null ) return;

            // Toggles the enabled flag for user (2) and system (4) entries, the two priorities
            // that createProcessModel assigns.
            if ( model.priority==4
                    || model.priority==2)
            {
                if ( model.isEnabled() ) {
                    model.setEnabled(false);
                } else {
                    model.setEnabled(true);
                }
                CurProcessAdapter adapter;
                adapter=(CurProcessAdapter)mList.getAdapter();
                adapter.notifyDataSetChanged();
            }
        } // onItemClick()
    };
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The index comes from the arguments set by newInstance, with 1 when it is absent.
        mIndex = getArguments().getInt("index", 1);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pm_sort, menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// onActivityCreated runs after onCreateView, so mFragmentView exists when initOperation
    	// looks up kill_all.
    	mTopActivity = (MainActivity) getActivity();
        mActivityMgr = (ActivityManager)mTopActivity.
                    getSystemService(Context.ACTIVITY_SERVICE);
        
        initOperation();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        mFragmentView = inflater.inflate(R.layout.kn_process_manager, container, false);
        mTextLastDoneInfo = (TextView)mFragmentView.findViewById(R.id.layout_memory_last_done);
        mTextCurrentInfo = (TextView)mFragmentView.findViewById(
                R.id.layout_memory_current);
        
        mList = (ListView)mFragmentView.findViewById(R.id.processmanager_list);
        mList.setOnItemClickListener(itemClickListener);
        mList.setOnItemLongClickListener(itemLongClickListener);
        mList.setItemsCanFocus(true);
        
        return mFragmentView;
    }    

    final void set_acc_status(){
        SharedPreferences preferences;
        preferences = mTopActivity.getSharedPreferences("com.drarivik.mguard_preferences",
                Context.MODE_PRIVATE);

        // Written by clearProcess only when at least one package was killed; 0 means no clean has
        // been recorded yet.
        long clearTime = preferences.getLong("cleartime", 0);
        if ( clearTime==0 ) {
            // 尚无记录            
            mTextLastDoneInfo.setText(getString(R.string.pm_set_info_item1));
        } else {
            String strTime;
            Date dateTime;
            dateTime = new Date(clearTime);
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH点mm分");
            strTime = format.format(dateTime);
            
            String mem = preferences.getString("clearmemory", "0MB");
            // Cuts at the last "B", so "12.50MB" becomes "12.50M" for the format string.
            mem = mem.substring(0, mem.lastIndexOf("B"));
            mTextLastDoneInfo.setText(String.format(getString(R.string.pm_set_info_item2), strTime, mem));
        }
    }
    
    // 处理进程标签页按钮(清理进程)
    private void initOperation() {
        kill_all = (Button)mFragmentView.findViewById(R.id.kill_all);
        kill_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: clearProcess sets changeAvailMem and the preferences that the
                // dialog and set_acc_status then read.
                int count = clearProcess();
                showKilledProcessDialog(count, changeAvailMem);
                set_acc_status();
                refreshCurrentInfo(0);
                mList.invalidate();
            }
        });
        // Stays disabled until HANDLER_SET_CPU_MEM arrives.
        kill_all.setClickable(false);        
        set_acc_status();        
    }
    
    // 显示已终止的应用程序个数
    protected void showKilledProcessDialog(int count, long changeAvailMem) {
        
        // Any fragments in the two preference containers are removed in the same transaction that
        // shows the dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentById(R.id.virus_prefs_frag);
        if (prev != null) ft.remove(prev);
        prev = getFragmentManager().findFragmentById(R.id.pro_prefs_frag);
        if (prev != null) ft.remove(prev);
        
        String message;
        // When nothing was killed, the dialog reports 0. This assigns the parameter, not the
        // field.
        if (count == 0) changeAvailMem = 0;
        message = SizeFormatter.formatSize(changeAvailMem);
        // Keeps the text before the first "B", so "1.50MB" gives "1.50M".
        String memory = message.split("B")[0];
        message = String.format(mTopActivity.getString(R.string.killed_process_info),
                    count, memory);      
        
        KilledProcessInfoDialogFragment.newInstance(message, this).show(ft, "Settings");

    }
    
    // 关闭全部进程
    final int clearProcess(){
        // Kills every listed package except this app and those in process_no_packagename, and
        // returns how many were killed. changeAvailMem starts again from 0 on each call.
        int total = 0;
        changeAvailMem = 0;
        String name;
        CurProcessAdapter adapter;
        adapter = (CurProcessAdapter)mList.getAdapter();
        if ( adapter==null ) return total;
        SharedPreferences preferences;
        preferences = mTopActivity.getSharedPreferences("com.drarivik.mguard_preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        
        int count = mList.getCount();
        String selfName = mTopActivity.getPackageName();

        // The first pass kills packages and sums their sizes without touching the list, so each
        // index still points at the row it was read from.
        for(int i=0;i<count;i++){
            ScanEntry model = (ScanEntry)mList.getItemAtPosition(i);
            name = model.getPath();
            if (name.equalsIgnoreCase(selfName)) continue;
            if ( !isKillable(name) ) continue;
            ProcessKiller.killPackageLevel7( mActivityMgr, name );
            changeAvailMem += model.getSize();
            total ++;
        }
        // The second pass removes the same rows from the end backwards, so a removal only shifts
        // rows already visited. With rows 0 and 2 killable, row 2 goes first and index 0 stays
        // valid.
        for(int i=count-1;i>=0;i--){
            ScanEntry model = (ScanEntry)mList.getItemAtPosition(i);
            name = model.getPath();
            if (name.equalsIgnoreCase(selfName)) continue;
            if ( !isKillable(name) ) continue;
            adapter.removeContent(i);
        }
        
        // When nothing was killed, the stored last-clean record is kept.
        if ( total<=0 ) return total;
        editor = preferences.edit();
        editor.putLong("cleartime", System.currentTimeMillis());
        editor.putString("clearmemory", 
                SizeFormatter.formatSize(changeAvailMem));
        editor.commit();
        return total;
    }
    
    final void showClearProcessToast(int total){
        String mesg;

        String format;
        mesg = String.format(getString(R.string.pm_clear_toast_count), total);
        // The size part is added only when the kill freed a nonzero recorded size; one entry with
        // 0 bytes gives just the count.
        if ( total>0 && changeAvailMem>0 ) {
            String size = SizeFormatter.formatSizeCompact(changeAvailMem);
            format = getString(R.string.pm_clear_toast_content);
            mesg += String.format(format, size);
        }
        Toast.makeText(mTopActivity, mesg, Toast.LENGTH_SHORT).show();
    }
    

    
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Each start builds a fresh list in a new thread, so coming back to the fragment reloads
        // the processes.
        processLoadThread = new ProcessLoadThread(this);
        processLoadThread.start();
    }

	@Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // terminate only sets a flag checked inside the threads' loops. A thread already past its
        // loop still posts, and the handler drops the message if the fragment is no longer
        // visible.
        if( processLoadThread!=null) processLoadThread.terminate();
        if( cpuAndMemInfoLoadThread!=null) cpuAndMemInfoLoadThread.terminate();
    }   
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.menu_sort_name:
            // sort uses the current orderName, and the mode is then flipped so the next press
            // reverses it, with the icon changed to match. Coming from another key, name sorting
            // starts ascending.
            if (orderName != ORDER_NAME_ASC && orderName != ORDER_NAME_DESC) orderName = ORDER_NAME_ASC;
            sort(2);
            if (orderName == ORDER_NAME_ASC) {
                orderName = ORDER_NAME_DESC;
                item.setIcon(R.drawable.sw_menu_sort_alphabetically_d);
            } else {
                orderName = ORDER_NAME_ASC;
                item.setIcon(R.drawable.sw_menu_sort_alphabetically_a);
            }
            break;
        case R.id.menu_sort_cpu:
            // Coming from another key, CPU sorting starts descending: the first press puts the
            // highest CPU first within each priority, and the second press puts the lowest first.
            if (orderName != ORDER_CPU_ASC && orderName != ORDER_CPU_DESC) orderName = ORDER_CPU_DESC;
            sort(1);
            if (orderName == ORDER_CPU_ASC) {
                orderName = ORDER_CPU_DESC;
                item.setIcon(R.drawable.pm_menu_sort_cpu_d);
            } else {
                orderName = ORDER_CPU_ASC;
                item.setIcon(R.drawable.pm_menu_sort_cpu_a);
            }
            break;
        case R.id.menu_sort_memory:
            if (orderName != ORDER_MEM_ASC && orderName != ORDER_MEM_DESC) orderName = ORDER_MEM_DESC;
            sort(0);
            if (orderName == ORDER_MEM_ASC) {
                orderName = ORDER_MEM_DESC;
                item.setIcon(R.drawable.sw_menu_sort_size_d);
            } else {
                orderName = ORDER_MEM_ASC;
                item.setIcon(R.drawable.sw_menu_sort_size_a);
            }
            break;
        default:
            return false;
        }
        adapter.notifyDataSetChanged();
        return true;
    }    
    
    private void sortCollections(List collections){
        Comparator comparator = null;
        // Picks the comparator by the magnitude of orderName; both directions share one
        // comparator, which reads the sign itself.
        switch( orderName ){
            case ORDER_NAME_ASC:
            case ORDER_NAME_DESC:
                comparator = new NameComparator(this);
                break;
            case ORDER_CPU_ASC:
            case ORDER_CPU_DESC:
                comparator = new CPUComparator(this);
                break;
            case ORDER_MEM_ASC:
            case ORDER_MEM_DESC:
                comparator = new MemoryComparator(this);
                break;
        }
        
        Collections.sort(collections, comparator);
    }    

    // 创建进程model类
    final ScanEntry createProcessModel(ActivityManager.RunningAppProcessInfo mi) 
    {
        ScanEntry model = null;
        if ( mi!=null ) {
            String name = mi.processName;
            // Strips a ":suffix", so "com.example:remote" maps to "com.example". The pos>0 test
            // leaves a name that starts with ':' whole.
            int pos = name.indexOf(":");
            if( pos>0 ) name = mi.processName.substring(0, pos);
            
            try {
                PackageManager pm = mTopActivity.getPackageManager();
    
                // [ 排除自身进程
                String selfName = mTopActivity.getPackageName();
                // Returns null for this app, for null input and for packages that are not found
                // (which are logged); callers skip null.
                if (selfName.equals(name)) return model;
    
                PackageInfo packageInfo;
                packageInfo = pm.getPackageInfo(
                        name, PackageManager.GET_ACTIVITIES);
    
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                if (appInfo != null) {
                    model = new ScanEntry();
                    model.setName(appInfo.loadLabel(pm).toString());
                    model.setPath(name);
                    // The type field holds the pid.
                    model.setType(mi.pid);
                    model.setEnabled(false);
                    // System packages get priority 4 and others get 2. The comparators put lower
                    // priority first, so user packages are listed first.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                        //系统进程
                        model.setSelected(true);
                        model.priority = 4;
                        sysProcesCount++;
                    }else{
                        //用户进程
                        model.setSelected(false);
                        model.priority = 2;
                        userProcessCount++;
                    }
                }
    
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("ProcessManager.createProcessModel", e.getMessage());
            }
        }
        return model;
    }
     
    // 1、更新当前内存，CPU占用信息
    final void refreshCurrentInfo(int procCpu)
    {
        // Total memory is read only once top reports a successful init; until then the "0MB"
        // default is shown.
        if( topResult.isTopInitedOK ) {
            // 初始化top线程结束
            totalMem = getTotalMem();
            useCPU = topResult.useCPU;
        }
    
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mActivityMgr.getMemoryInfo(mi);
        String mesg = SizeFormatter.formatSize(mi.availMem);
        String freemem = mesg.substring(0, mesg.lastIndexOf("B"));
        String total = totalMem.substring(0, totalMem.lastIndexOf("B"));

        // 如果刷新时同时在清理进程，要及时刷新CPU值
        useCPU = topResult.useCPU - procCpu;
        String info;
        info = String.format(getString(R.string.pm_memory_cpu_info_format), 
                freemem + "/" + total, useCPU + "%");
        mTextCurrentInfo.setText(info);
    }
    
    // 2、排序listview
    private void sort(int selectedItem) {
        List model = adapter.getModels();
        // 0 is memory, 1 is CPU and 2 is name. The list is sorted in place, so the caller must
        // notify the adapter.
        switch(selectedItem) {
        case 0:
            Collections.sort(model, new MemoryComparator(this));
            break;
        case 1:
            Collections.sort(model, new CPUComparator(this));
            break;
        case 2:
            Collections.sort(model, new NameComparator(this));
            break;
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }
    
    final void closeProcess(int position){
        ScanEntry model = (ScanEntry) mList.getItemAtPosition(position);
        if (model != null) {
            String pkgName = model.getPath();
            // Skips this app and the excluded packages. remove does not notify, hence the explicit
            // notifyDataSetChanged; the process counters are not adjusted here.
            if (!pkgName.equalsIgnoreCase(mTopActivity.getPackageName())) {
                if (isKillable(pkgName)) {
                    ProcessKiller.killPackageLevel7(mActivityMgr,pkgName);
                    ((CurProcessAdapter) mList.getAdapter()).remove(position);
                    ((CurProcessAdapter) mList.getAdapter())
                            .notifyDataSetChanged();
                    refreshCurrentInfo((int)model.getModifiedTime());
                    changeAvailMem = model.getSize();
                    showClearProcessToast(1);
                }
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("last_position", mPosition);
    }
    
    /**
     * Reads the first line of /proc/meminfo, e.g. "MemTotal:  2048 kB" gives "2.00MB". Any failure
     * returns "0MB".
     */
    public static String getTotalMem()
    {
        FileReader fileReader;
        BufferedReader reader;
        String totalMem = "0MB";
        try{
            // 读取 /proc/meminfo 第一行中的总内存
            fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader, 8192);
            String info = reader.readLine();
            
            // Takes the number between ':' and "kB". 1024L keeps the byte count as a long, and any
            // exception, such as a missing line, leaves the default.
            int end = info.indexOf("kB");
            int begin = info.indexOf(":");
            String memSize = info.substring(begin+1, end);
            int memory = Integer.valueOf(memSize.trim()).intValue();
            reader.close();
            totalMem = SizeFormatter.formatSize(1024L * memory);
        }catch(Exception e){}
        return totalMem;
    }
    
    /** 包名不在 process_no_packagename 列表中时返回 true
     * @param packageName 包名
     */
    public boolean isKillable(String packageName)
    {
        boolean isAppPackage = true;
        // The exclusion array is loaded from resources on every call.
        String[] excludedPackages = this.getResources().getStringArray(R.array.process_no_packagename);
        for (int i = 0; i < excludedPackages.length; i++) {
            // Returns false when packageName equals any entry of process_no_packagename.
            // Otherwise it returns true, including when the array is empty.
            if (packageName == excludedPackages[i] || packageName.equals(excludedPackages[i])) {
                isAppPackage = false;
                break;
            }
        }
        return isAppPackage;
    }
    
    public static BaseFragment newInstance(int index) {
        BaseFragment f = new ProcessFrag();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }
    
    public static BaseFragment newInstance(Bundle savedInstanceState) {
        // Reads "index" from the bundle, with 1 as the default, and builds a fresh instance from
        // it.
        return newInstance(savedInstanceState.getInt("index", 1));
    }

    @Override
    public void doConfirm(Bundle args) {
    }

    @Override
    public void doCancel(Bundle args) {
    }
}
