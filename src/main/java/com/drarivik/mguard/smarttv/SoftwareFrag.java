/*
 * Lists the installed non-system packages in a scrollable list and offers per-row uninstall,
 * launch and details actions, plus free-space figures for internal and external storage. onStart
 * runs ScanThread, which fills rows off the main thread and posts a completion message to handler.
 * Handler then wraps rows in PackageListAdapter and starts RefreshSizeThread, whose per-package
 * size callbacks come back through the same handler. Row buttons, the item dialog and the confirm
 * dialog all record the chosen row in mPosition, which later dialogs and onActivityResult read
 * back. System rows are removed through SuExec and checked by a delayed toastSystemUninstall task.
 */
package com.drarivik.mguard.smarttv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.model.BlockItem;
import com.app.model.IndexedItem;
import com.drarivik.mguardkktv.R;
import com.hoi.pm.IPackageMoveObserver;
import com.ixvatra.security.util.DialogBuilder;
import com.ixvatra.security.util.IntentUtil;
import com.ixvatra.security.util.SizeFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint({ "ValidFragment" })
public class SoftwareFrag extends BaseFragment implements OnConfirmDialogButtonClickListener{

    // Adapter over a raw list of IndexedItem rows, each wrapping a BlockItem. It also keeps
    // appCount and appSysCount of the enclosing fragment in step when rows are deleted.
    class PackageListAdapter extends BaseAdapter {

        /**
         * Holds the fragment's rows list itself, so additions to rows or removals here show up in
         * the other.
         */
        ArrayList appList;

        public PackageListAdapter(ArrayList appList){
            super();
            this.appList = appList;
        }

        /**
         * Rows below appCount count as third-party and the rest as system. With appCount 5,
         * deleting position 5 gives 6 > 5, so appSysCount drops instead. The count is adjusted
         * before removal because removal shifts later positions down.
         */
        public void deleteItem(int position){
            if(position + 1 > appCount){	//系统软件被卸载
                appSysCount--;
            }else{		//第三方软件卸载处理
                appCount--;
            }
            appList.remove(position);
            notifyDataSetChanged();
        }

        public int getCount() {

            return appList.size();
        }

        public IndexedItem getItem(int position) {
            return (IndexedItem)appList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or refreshes one row view and rebinds its three buttons, because a recycled view
         * may have last shown a different position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            IndexedItem indexedItem = getItem(position);
            ViewHolder holder;

            // A fresh view gets every child looked up once and cached in a ViewHolder tag.
            if(convertView == null){
                convertView = mTopActivity.getLayoutInflater().inflate(R.layout.file_manager_list_item2, null, false);
                holder = new ViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.icon);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.type = (TextView)convertView.findViewById(R.id.software_type);
                holder.size = (TextView)convertView.findViewById(R.id.software_size);
                holder.uninstallButton = (Button)convertView.findViewById(R.id.software_btn_uninstall);
                holder.startButton = (Button)convertView.findViewById(R.id.software_btn_start);
                holder.descButton = (Button)convertView.findViewById(R.id.software_btn_desc);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
                // A recycled view with no tag is replaced by a new inflation; the lookups below
                // then fill the new holder.
                if(holder == null){
                    convertView = mTopActivity.getLayoutInflater().inflate(R.layout.file_manager_list_item2, null, false);
                    holder = new ViewHolder();
                    convertView.setTag(holder);
                }
                holder.uninstallButton = (Button)convertView.findViewById(R.id.software_btn_uninstall);
                holder.icon = (ImageView)convertView.findViewById(R.id.icon);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.type = (TextView)convertView.findViewById(R.id.software_type);
                holder.size = (TextView)convertView.findViewById(R.id.software_size);
            }

            //卸载按钮监听
            holder.uninstallButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Clicks do not act directly. They post BTN_UNINSTALL, BTN_START or BTN_DESC
                    // with the row position in arg1, and handler resolves the row at that position
                    // when the message is handled.
                    Message msg = new Message();
                    msg.what = BTN_UNINSTALL;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            });

            holder.startButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = BTN_START;
                    msg.arg1 = position;
                    handler.sendMessage(msg);

                }
            });

            holder.descButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = BTN_DESC;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            });

            // getPhone holds the package name set by ScanThread; it is what trustedPkgs, launch
            // and uninstall are keyed on.
            BlockItem item = getItem(position).getItem();
            System.out.println(item.getPhone());
            // Packages listed in the trusted file get no uninstall button; hiding it and making it
            // unclickable keeps the hidden button from taking clicks.
            if(trustedPkgs.contains(item.getPhone())){
                holder.uninstallButton.setClickable(false);
                holder.uninstallButton.setVisibility(View.INVISIBLE);
            }else{
                // 复用的列表项需要恢复卸载按钮
                holder.uninstallButton.setClickable(true);
                holder.uninstallButton.setVisibility(View.VISIBLE);
            }
            holder.icon.setImageDrawable(item.getIcon());
            holder.title.setText(item.getSortKey());
            // ScanThread calls uncheck on every row it adds, so scanned rows show the third-party
            // label; a checked item shows the system label.
            int type_id = item.isChecked() ? R.string.fm_list_sw_type_sys : R.string.fm_list_sw_type_third_party;
            holder.type.setText(type_id);
            double size;
            String unit;
            long size_octets = item.getTime();
            // getTime carries the byte size written by MSG_REFRESH_SIZE, or 0 before that. Sizes
            // above 1048576 bytes show in M: 3145728 gives 3.0 M. Sizes up to that show in K:
            // 512000 gives 500.0 K, and exactly 1048576 gives 1024.0 K.
            if(size_octets > 1048576){
                size = (double)size_octets / (1024 * 1024);
                unit = "M";
            }else {
                size = (double)size_octets / 1024;
                unit = "K";
            }
            holder.size.setText(String.format(getString(R.string.fm_list_sw_size), size, unit));
            // Even positions get the first shade and odd positions the second, giving alternating
            // row backgrounds.
            int colors[] = {0xFFF2F2F2, 0xFFF8F8F8};
            convertView.setBackgroundColor(colors[position % 2]);

            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row view's tag so that recycled views skip
         * the findViewById lookups.
         */
        class ViewHolder{
            ImageView icon;
            TextView title;
            TextView type;
            TextView size;
            TextView storage;
            Button uninstallButton;
            Button startButton;
            Button descButton;
        }
    }

    // One action of the item dialog. createOprDialog keeps these in the same order as the dialog
    // labels and passes each the row's package name.
    interface Executor {
        void execute(String content);
    }

    ListView mList;

    private TextView mText;

    PackageListAdapter adapter;
    // Position of the row last acted on. doConfirm, createUninstallDialog, createOprDialog and
    // onActivityResult all read it, so it must still name that row when their callbacks run.
    int mPosition;

    // Message codes and button codes share handler, so the values must all differ.
    private static final int MSG_REFRESH_SIZE = 11;
    private static final int BTN_UNINSTALL = 1000;
    private static final int BTN_START = 2000;
    private static final int BTN_DESC = 3000;

    public static final int MSG_NONE_SYS_PACKAGE_COMPLETED = 13;

    public static final int ADAPTER_CONTENT_NOTIFY = 80;
    public static final int ADAPTER_INIT_COMLETED = 40;


    public static final int SYSTEM_SOFTWARE_UNINSTALL = 14;

    // orderSize, orderName and orderStorage each hold ORDER_ASC or ORDER_DESC and are read by the
    // matching comparator at compare time.
    public static final int ORDER_ASC = 0;
    public static final int ORDER_DESC = 1;
    int orderSize;
    int orderName;
    int orderStorage;

    // Written by ScanThread and decremented by deleteItem; sort relies on both counts to find
    // where each group starts.
    int appCount;   //可卸载软件数量（不包括系统软件）
    int appSysCount;	//系统软件数量

    // Stored on each BlockItem with setCount; StorageCamparator compares these values, so internal
    // rows come before external rows in ascending order.
    public static int STORAGE_INTERNAL = 0;
    public static int STORAGE_EXTERNAL = 1;

    private ScanThread scanThread;
    private RefreshSizeThread refreshSizeThread;

    private static final int DIALOG_ITEM_OPR = 2;
    private static final int DIALOG_SYS_SOFTWARE_UNINSTALL = 3;
    private static final int DIALOG_SYS_SOFTWARE_UNINSTALL_ROOT_NEEDED = 4;

    // Replaced with a new list on each startScan. ScanThread adds to it in the background, and
    // handler then hands it to a new adapter.
    ArrayList rows = null;

    // Starts true; onActivityResult makes its second deleteItem call only when this is false.
    private boolean showSystemSoftware = true;

    private static final String TRUSTED_FILE_PATH = "/data/misc/konka/konka_mguard_trusted.dat";
    // Package names read one per line from TRUSTED_FILE_PATH in onActivityCreated; rows for these
    // packages have their uninstall button hidden.
    Set trustedPkgs=new HashSet();

    final Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the fragment is hidden, being removed or not visible are
            // dropped, including late scan and size results, so views are not touched once the
            // fragment is not showing.
            if(isHidden() || isRemoving() || !isVisible()){
                return ;
            }
            switch(msg.what){

                case MSG_NONE_SYS_PACKAGE_COMPLETED:
                    // Scan finished: the new adapter is built over rows as ScanThread left them,
                    // the waiting layout is hidden, and sizes are fetched only now that rows is
                    // complete.
                    adapter = new PackageListAdapter(rows);
                    mList.setAdapter(adapter);
                    if(mFragmentView.findViewById(R.id.software_load_waiting_layout).getVisibility() == View.VISIBLE){
                        mFragmentView.findViewById(R.id.software_load_waiting_layout).setVisibility(View.GONE);
                    }
                    refreshSize();
                    break;

                case MSG_REFRESH_SIZE:
                    // obj is the row whose size was fetched, so the size lands on the right item
                    // even if rows were reordered meanwhile.
                    Long packageSize = msg.getData().getLong("package_size");
                    ((IndexedItem)msg.obj).getItem().setTime(packageSize);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Re-attaches the existing adapter and hides the waiting layout without
                    // starting a new size refresh.
                    mList.setAdapter(adapter);
                    if(mFragmentView.findViewById(R.id.software_load_waiting_layout).getVisibility() == View.VISIBLE){
                        mFragmentView.findViewById(R.id.software_load_waiting_layout).setVisibility(View.GONE);
                    }
                    break;

                case ADAPTER_CONTENT_NOTIFY:
                    // Appends a row with index 1, which createOprDialog and doConfirm treat as a
                    // system package.
                    BlockItem item = (BlockItem)msg.obj;
                    rows.add(new IndexedItem(1, item));
                    break;
                case SYSTEM_SOFTWARE_UNINSTALL:
                    // arg1 comes from toastSystemUninstall. 0 reports failure; 1 removes the
                    // uninstalled row (obj) and reports success.
                    int flag = msg.arg1;
                    if(flag == 0){
                        Toast.makeText(mTopActivity, R.string.msg_enter_root_failed, Toast.LENGTH_LONG).show();
                    }else if(flag == 1){
                        int index = adapter.appList.indexOf(msg.obj);
                        if(index >= 0) ((PackageListAdapter)mList.getAdapter()).deleteItem(index);
                        Toast.makeText(mTopActivity, R.string.toast_system_software_uninstall_successed, Toast.LENGTH_LONG).show();
                    }
                    break;
                case BTN_UNINSTALL:
                    // Each button message records its position in mPosition before acting, so
                    // follow-up dialogs and results use the same row.
                    mPosition = msg.arg1;
                    uninstallPackage(adapter.getItem(mPosition).getItem().getPhone(), mPosition);
                    break;

                case BTN_START:
                    mPosition = msg.arg1;
                    activeProcess(adapter.getItem(mPosition).getItem().getPhone());
                    break;

                case BTN_DESC:
                    mPosition = msg.arg1;
                    showAppInfo(adapter.getItem(mPosition).getItem(), mPosition);
                    break;

            }
        }
    };

    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item dialog is created from mPosition, so the position is stored first.
            mPosition = position;
            if(adapter.getItem(mPosition).getItem() == null){
                Log.d("", "app is null");
            }else{
                // Removing the dialog first makes showDialog build it again for the current row
                // instead of reusing one built for an earlier row.
                mTopActivity.removeDialog(DIALOG_ITEM_OPR);
                mTopActivity.showDialog(DIALOG_ITEM_OPR);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab index given by newInstance; 2 when the argument is absent.
        mIndex = getArguments().getInt("index", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.file_manager_activity2, container, false);
        return mFragmentView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list starts with no adapter and shows the waiting layout until handler receives
        // MSG_NONE_SYS_PACKAGE_COMPLETED.
        mTopActivity = (MainActivity)getActivity();
        // 初始化列表内容
        mList = (ListView)mFragmentView.findViewById(R.id.file_manager_app_list2);
        mList.setOnItemClickListener(itemClick);
        adapter = null;
        mList.setAdapter(adapter);
        mList.setClickable(false);
        mList.setItemsCanFocus(true);
        // 初始化存储空间信息
        initStorageInfo();
        try{
            // Each line is trimmed before being added. A missing or unreadable file leaves
            // trustedPkgs empty, so every row keeps its uninstall button.
            FileReader file=new FileReader(new File(TRUSTED_FILE_PATH));
            BufferedReader br=new BufferedReader(file);
            String pkg=br.readLine();
            while(pkg!=null){
                trustedPkgs.add(pkg.trim());
                pkg=br.readLine();
            }
            br.close();
        }catch (FileNotFoundException e){
        } catch (IOException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start triggers a new scan; startScan stops any scan still running first.
        startScan();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both threads only set a flag and exit at their next loop check, so messages already sent
        // can still arrive; handler's visibility check drops them.
        if (scanThread != null) scanThread.terminate();
        if (refreshSizeThread != null) refreshSizeThread.terminate();
    }

    // Formats with the default locale and at most two fraction digits: 1.5 gives "1.5" and 1.23456
    // gives "1.23".
    public static String getResult(double value) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected row and the three sort directions under fixed keys.
        outState.putInt("last_position", mPosition);
        outState.putInt("order_size", orderSize);
        outState.putInt("order_name", orderName);
        outState.putInt("order_storage", orderStorage);
    }


    // Expects appList laid out as a header row at 0, then appCount third-party rows, a second
    // header, then the system rows. With appCount 3, third-party rows are read from 1 to 3 and
    // system rows from 5 on. Each group is sorted on its own and the list is rebuilt with new
    // headers of index -2 and -1.
    private void sort(Comparator comparator) {
        List totalList = adapter.appList;
        List<IndexedItem> thirdPartyList = new ArrayList<IndexedItem>(appCount);
        for (int i = 0; i < appCount; i++) {
            thirdPartyList.add((IndexedItem)totalList.get(i + 1));
        }
        List<IndexedItem> systemList = new ArrayList<IndexedItem>(appSysCount);
        // appCount + 2 skips the leading header, the third-party rows and the second header.
        for (int i = appCount + 2; i < totalList.size(); i++) {
            systemList.add((IndexedItem)totalList.get(i));
        }
        Collections.sort(thirdPartyList, comparator);
        Collections.sort(systemList, comparator);
        adapter.appList.clear();
        // Index -2 and -1 mark header rows; RefreshSizeThread skips them.
        adapter.appList.add(new IndexedItem(-2, null));
        for (IndexedItem row : thirdPartyList) adapter.appList.add(row);
        adapter.appList.add(new IndexedItem(-1, null));
        for (IndexedItem row : systemList) adapter.appList.add(row);
        adapter.notifyDataSetChanged();
    }

    /*
     * 初始化存储空间信息
     */
    private void initStorageInfo() {
        mText = (TextView)mFragmentView.findViewById(R.id.file_manager_info);
        // Free bytes on /data are free blocks times block size, widened to long first so the
        // product does not overflow int.
        StatFs statFs = new StatFs("/data");
        long Toleft = (long) statFs.getFreeBlocks() * statFs.getBlockSize();
        String left = SizeFormatter.formatSize(Toleft);
        // Keeps only the text before the first "B" of the formatted size, dropping the unit's B.
        left = left.split("B")[0];
        File file;
        String sStorage = "";
        long totalSize = 0;
        // 外部存储过滤
        List<String> lStorages = ExternalStorageHelper.getInstance(mTopActivity).getExtStorageList();
        // Free space is summed over every external storage path ExternalStorageHelper reports;
        // with none, totalSize stays 0 and the internal-only text is used.
        for (String sExtStorage : lStorages) {
            file = new File(sExtStorage);
            statFs = new StatFs(file.getAbsolutePath());
            // 获取SDCard上剩余空间
            long freeSpaceOnSD = (long) statFs.getFreeBlocks()* statFs.getBlockSize();
            totalSize+=freeSpaceOnSD;

        }
        // For totals of at least 1 GiB, the number before the last "G" is parsed; smaller totals
        // use the number before the last "M".
        if(totalSize>0){
            String formatSize= SizeFormatter.formatSize(totalSize);
            String str="";
            if (totalSize>=1024*1024*1024){
                str=formatSize.substring(0,formatSize.lastIndexOf("G"));
            }else if(totalSize<1024*1024*1024){
                str=formatSize.substring(0,formatSize.lastIndexOf("M"));
            }
            Double d=0.0;
            d=Double.parseDouble(str);
            String reSizeM="";
            // A number of 1024 or more is shown in T: 1536 becomes 1.5 and is shown as "1.5T".
            // Otherwise the formatted text up to its last "B" is used.
            if(d>=1024.0d){
                d/=(1024.0d);
                reSizeM= getResult(d)+"T";
            }else{
                reSizeM=formatSize.substring(0,formatSize.lastIndexOf("B"));
            }
            mText.setText(String.format(getString(R.string.software_info_content),
                    left, reSizeM));
        }else {
            mText.setText(String.format(getString(R.string.software_info_content2),
                    left));
        }
    }

    /*
     * 启动扫描
     */
    private void startScan() {
        // rows must be replaced before the new ScanThread is built, because the thread captures
        // rows into mRows at construction.
        if (scanThread != null) scanThread.terminate();
        rows = new ArrayList();
        scanThread = new ScanThread(handler);
        scanThread.start();
    }

    /*
     * 刷新软件大小
     */
    public void refreshSize(){
        // Started only after the scan completes, so the snapshot of rows it takes is full.
        refreshSizeThread = new RefreshSizeThread(handler);
        refreshSizeThread.start();
    }

    protected Dialog onCreateDialog(int id) {

        // Maps the three dialog ids to their builders; any other id yields null.
        switch(id){
            case DIALOG_ITEM_OPR:
                return createOprDialog();

            case DIALOG_SYS_SOFTWARE_UNINSTALL:
                return createUninstallDialog();

            case DIALOG_SYS_SOFTWARE_UNINSTALL_ROOT_NEEDED:
                return createRootNeededDialog();

        }

        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String packageName = null;
        // For both request codes, whether the package can still be found decides if the row goes;
        // NameNotFoundException means it was removed. Request 1 is acted on only for
        // RESULT_CANCELED, request 2 only for RESULT_OK.
        if(requestCode == 1){
            if(resultCode == Activity.RESULT_CANCELED){
                Log.d("", "RESULT_CANCELED");
                try {
                    // mPosition must still point at the row whose uninstall or details screen was
                    // opened; getPackageInfo throwing NameNotFoundException is the sign that the
                    // package is gone.
                    packageName = adapter.getItem(mPosition).getItem().getPhone();
                    mTopActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);

                } catch (PackageManager.NameNotFoundException e) {

                    ((PackageListAdapter)mList.getAdapter()).deleteItem(mPosition);
                    if(!showSystemSoftware){
                        adapter.deleteItem(mPosition);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else if(requestCode == 2){
            if(resultCode == Activity.RESULT_OK){
                try {
                    Log.d("", "position2: "+mPosition);
                    packageName = adapter.getItem(mPosition).getItem().getPhone();
                    mTopActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);

                } catch (PackageManager.NameNotFoundException e) {

                    ((PackageListAdapter)mList.getAdapter()).deleteItem(mPosition);
                    if(!showSystemSoftware){
                        adapter.deleteItem(mPosition);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private Dialog createRootNeededDialog() {
        // Shown when enterRoot fails. Both the cancel button and cancelling just close it.
        DialogBuilder b = new DialogBuilder(mTopActivity, (byte) 0);
        b.setTitle(R.string.king_soft_tip);
        b.setMessage(R.string.system_software_uninstall_root_notify);

        b.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        b.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        return b.create();
    }

    private Dialog createUninstallDialog() {

        DialogBuilder b = new DialogBuilder(mTopActivity, (byte) 0);
        b.setTitle(R.string.king_soft_tip);
        b.setMessage(R.string.system_software_uninstall);
        b.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If checkRoot reports false, enterRoot is tried first and the root-needed dialog
                // is shown when it fails. Either path then remounts the system partition writable
                // and removes the package file (getRemark) and data directory (getTitle) of the
                // row at mPosition.
                if(!SuExec.getInstance().checkRoot()) {
                    if (SuExec.getInstance().enterRoot()) {
                        SuExec.getInstance().mountSystemRW();
                        IndexedItem item = adapter.getItem(mPosition);
                        SuExec.getInstance().rm(item.getItem().getRemark());
                        SuExec.getInstance().rm_dir(item.getItem().getTitle());
                        HandlerThread handlerThread = new HandlerThread("systemUninstall");
                        handlerThread.start();
                        Handler myHandler = new Handler(handlerThread.getLooper());
                        // The check runs after a delay on its own looper so the rm has time to
                        // finish. Its result returns through handler as SYSTEM_SOFTWARE_UNINSTALL.
                        // The row removed there is the one uninstalled here.
                        myHandler.postDelayed(new toastSystemUninstall(item), 1000);
                        // check rm
                    } else {
                        mTopActivity.showDialog(DIALOG_SYS_SOFTWARE_UNINSTALL_ROOT_NEEDED);
                    }
                }else {
                    SuExec.getInstance().mountSystemRW();
                    IndexedItem item = adapter.getItem(mPosition);
                    SuExec.getInstance().rm(item.getItem().getRemark());
                    SuExec.getInstance().rm_dir(item.getItem().getTitle());
                    HandlerThread handlerThread = new HandlerThread("systemUninstall");
                    handlerThread.start();
                    Handler myHandler = new Handler(handlerThread.getLooper());
                    // When checkRoot already succeeds, the check waits 2000 ms instead of 1000.
                    myHandler.postDelayed(new toastSystemUninstall(item), 2000);
                }
            }
        });

        b.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        b.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        return b.create();
    }

    final void showAppInfo(BlockItem item, int position){
        // Any fragment in the virus_prefs_frag container is removed in the same transaction that
        // shows the details dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentById(R.id.virus_prefs_frag);
        if(prev != null){
            ft.remove(prev);
        }

        ApplicationDetilsDialogFragment.newInstance("Enter Something", mTopActivity, item).show(ft,"application");

    }

    private void startApp(String packageName, int flag) {
        activeProcess(packageName);
    }

    private Dialog createOprDialog() {
        // Returns null when the row has no item, matching the check in itemClick.
        BlockItem item = adapter.getItem(mPosition).getItem();
        if(item == null){
            Log.d("", "app is null");
            return null;
        }

        List<String> dlgitems = new ArrayList<String>();
        final List<Executor> executors = new ArrayList<Executor>();
        int index = adapter.getItem(mPosition).getIndex();
        // Only rows with index 2, the ones ScanThread adds, get an uninstall option; index-1
        // system rows offer only details and run. Labels and executors are added in pairs so the
        // same index picks both.
        if(index == 2)
        {
            dlgitems.add(getString(R.string.fm_opr_uninstall));
            executors.add(new Executor() {
                public void execute(final String content) {
                    uninstallPackage(content, mPosition);
                }
            });
        }
        dlgitems.add(getString(R.string.fm_opr_detail));
        executors.add(new Executor() {
            public void execute(String content) {
                Intent intend = IntentUtil.getAppDetailsIntent(content);
                startActivityForResult(intend, 2);
            }
        });
        dlgitems.add(getString(R.string.fm_opr_run));
        executors.add(new Executor() {
            public void execute(String content) {
                activeProcess(content);
            }
        });
        String[] stritems = dlgitems.toArray(new String[0]);

        DialogBuilder b2 = new DialogBuilder(mTopActivity, (byte) 0);
        DisplayMetrics dm = new DisplayMetrics();
        mTopActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Drawable icon = item.getIcon();
        // The dialog icon is scaled to 60 density-independent pixels: at density 2.0 that is 120
        // by 120 pixels.
        int iconWidth = (int)(dm.density*60);
        int iconHeight = (int)(dm.density*60);
        b2.setIcon(zoomDrawable(icon, iconWidth, iconHeight));
        b2.setTitle(item.getSortKey());
        // which is the tapped label's index, and it selects the executor added at that index.
        b2.setItems(stritems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String packageName = item.getPhone();
                executors.get(which).execute(packageName);
            }
        });
        return b2.create();

    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // Draws the drawable at its intrinsic size into a new bitmap. Opaque drawables use RGB_565
        // and all others ARGB_8888, to keep transparency.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private Drawable zoomDrawable(Drawable drawable, int w, int h) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap oldbmp = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        // The scale factors map the intrinsic size to the target: a 48 by 48 icon zoomed to 120 by
        // 120 scales by 2.5 on each axis.
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
                matrix, true);
        return new BitmapDrawable(newbmp);
    }



    private void moveStorageLocation(String packageName)
    {
        // Calls PackageManager.movePackage and its MOVE_INTERNAL and MOVE_EXTERNAL_MEDIA constants
        // through reflection. The observer only logs the return code.
        PackageManager pm = mTopActivity.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_GIDS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Method method = null;
        Field field = null;
        Field field2 = null;
        try {
            method = pm.getClass().getMethod("movePackage", new Class[]{String.class, IPackageMoveObserver.class, int.class});
            field = pm.getClass().getField("MOVE_INTERNAL");
            field2 = pm.getClass().getField("MOVE_EXTERNAL_MEDIA");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Moves the package to the other location: an app flagged as on external storage gets
            // MOVE_INTERNAL, and any other app gets MOVE_EXTERNAL_MEDIA.
            int flags = (appInfo.flags&ApplicationInfo.FLAG_EXTERNAL_STORAGE)!=0? field.getInt(pm):field2.getInt(pm);
            Log.d("XXXX", method.toGenericString());
            method.invoke(pm, appInfo.packageName, new IPackageMoveObserver.Stub() {

                @Override
                public void packageMoved(String packageName, int returnCode)
                        throws RemoteException {
                    Log.d("IPackageMoveObserver", "" + returnCode);

                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            }, flags);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据包名启动程序
     * @param packageName
     */
    final void activeProcess(String packageName) {
        // Does nothing for this app's own package. For others, starts the launch intent if
        // PackageManager has one; packages without one are silently skipped.
        if (packageName.equals(mTopActivity.getPackageName())) {
        } else {
            try {
                Intent resolveIntent = mTopActivity.getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                if (resolveIntent != null)
                    startActivity(resolveIntent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据报名卸载程序
     * @param packageName
     */
    final void uninstallPackage(String packageName, int position) {
        // The fixed package name compared here is never offered for uninstall; any other name goes
        // to the confirm dialog, whose confirmation arrives in doConfirm.
        if(packageName.equals("com.drarivik.mguardkktv") || packageName == "com.drarivik.mguardkktv"){
        }else{
            showConfirmDialog(packageName);
        }
    }

    // Runs on a HandlerThread looper after a delay and reports whether a system uninstall removed
    // the package file.
    class toastSystemUninstall implements Runnable{

        private IndexedItem row;
        public toastSystemUninstall(IndexedItem row){
            this.row = row;
        }

        @Override
        public void run() {

            // The package file still existing means failure (0); its absence means success (1), as
            // handler expects.
            int flag = new File(row.getItem().getRemark()).exists() ? 0 : 1;

            Message msg = new Message();
            msg.what = SYSTEM_SOFTWARE_UNINSTALL;
            msg.arg1 = flag;
            msg.obj = row;

            handler.sendMessage(msg);
            // The check ran on its own looper thread, which ends with it.
            Looper.myLooper().quit();

        }

    }

    // Requests sizes for every package row. Results arrive asynchronously through
    // IPackageStatsObserver and are forwarded to the fragment's handler.
    class RefreshSizeThread extends Thread{
        Handler mHandler;
        private volatile boolean stopped;

        public RefreshSizeThread(Handler handler){
            super();
            mHandler = handler;
            stopped = false;
        }

        public void terminate(){
            stopped = true;
        }

        public void run() {
            PackageManager pm = mTopActivity.getPackageManager();
            Method method = null;
            try {
                method = pm.getClass().getMethod("getPackageSizeInfo",
                        new Class[] { String.class, IPackageStatsObserver.class});
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Handler fmHandler = mHandler;
            int i = 0;
            // Iterates a copy of rows so rows added or removed meanwhile do not disturb the loop.
            for(IndexedItem row: new ArrayList<IndexedItem>(rows)){
                if(stopped){
                    break;
                }
                // Header rows carry no package and are skipped; i counts only package rows.
                if(row.getIndex() == -1 || row.getIndex() == -2){
                    continue;
                }
                final IndexedItem fRow = row; // Can't access inside inner class
                BlockItem item = row.getItem();
                final int fNum = i++;
                try {
                    // getPackageSizeInfo is looked up by reflection. If the lookup failed, method
                    // is null and each invoke throws; that is caught and printed per row.
                    method.invoke(pm, item.getPhone(), new IPackageStatsObserver.Stub() {

                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                            Message msg = new Message();
                            msg.what = MSG_REFRESH_SIZE;
                            msg.arg1 = fNum;
                            msg.obj = fRow;
                            Bundle data = new Bundle();
                            // The reported size is code plus data plus cache bytes, stored later
                            // by handler via setTime.
                            data.putLong("package_size", pStats.codeSize + pStats.dataSize + pStats.cacheSize);
                            msg.setData(data);
                            fmHandler.sendMessage(msg);

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Orders rows by BlockItem.compareSortKey; descending order swaps the operands rather than
    // negating the result.
    class NameCamparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            return compare((IndexedItem) arg0, (IndexedItem) arg1);
        }
        public int compare(IndexedItem obj1, IndexedItem obj2) {
            return orderName == ORDER_ASC ? obj1.getItem().compareSortKey(obj2.getItem())
                    : obj2.getItem().compareSortKey(obj1.getItem());
        }
    }

    class SizeCamparator implements Comparator {

        public int compare(Object arg0, Object arg1) {
            return compare((IndexedItem) arg0, (IndexedItem) arg1);
        }

        public int compare(IndexedItem obj1, IndexedItem obj2) {
            // Compares the byte sizes in getTime by subtraction, with the long difference narrowed
            // to int.
            return orderSize == ORDER_ASC ? (int)(obj1.getItem().getTime() - obj2.getItem().getTime())
                    : (int)(obj2.getItem().getTime() - obj1.getItem().getTime());
        }
    }

    class StorageCamparator implements Comparator {

        public int compare(Object arg0, Object arg1) {
            return compare((IndexedItem) arg0, (IndexedItem) arg1);
        }

        public int compare(IndexedItem obj1, IndexedItem obj2) {
            // Compares STORAGE_INTERNAL (0) against STORAGE_EXTERNAL (1) by subtraction, so
            // ascending puts internal first.
            return orderStorage == ORDER_ASC ? obj1.getItem().getCount() - obj2.getItem().getCount()
                    : obj2.getItem().getCount() - obj1.getItem().getCount();
        }
    }

    // Lists installed packages, skips system ones, builds one row per remaining package into mRows
    // and then posts MSG_NONE_SYS_PACKAGE_COMPLETED.
    class ScanThread extends Thread {

        private Handler mHandler;
        private volatile boolean stopped;
        // The rows list of the start that made this thread; a later start gets a new one.
        private final List mRows = rows;

        public ScanThread(Handler handler) {
            super();
            this.mHandler = handler;
            stopped = false;
        }

        public void terminate(){
            stopped = true;
        }

        public void run() {
            // Counts and selection restart at zero because each scan builds a fresh list.
            appSysCount = 0;
            appCount = 0;
            mPosition = 0;

            PackageManager pm = mTopActivity.getPackageManager();
            // listInfo 中的每个PackageInfo就是一个安装包，可据此得到包名等安装包信息
            List<PackageInfo> listInfo = pm
                    .getInstalledPackages(PackageManager.GET_PERMISSIONS);
            for (PackageInfo info : listInfo) {
                // 首先，如果已经停止退出扫描
                if(stopped){
                    // A stopped scan exits without posting completion, so no adapter is built from
                    // its partial list.
                    return;
                }
                // 每个应用程序都有一个ApplicationInfo对象记录了程序的信息，据此得到packagename等
                ApplicationInfo appInfo = info.applicationInfo;
                final String packageName = info.packageName;
                BlockItem ai = new BlockItem();
                ai.setPhone(packageName);
                // 跳过系统软件
                if (appInfo != null ) {
                    // Packages flagged FLAG_SYSTEM are skipped, so appSysCount stays 0 after a
                    // scan.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        continue;
                    }
                }

                // Marks the row as third-party for getView's type label.
                ai.uncheck();
                if (appInfo != null) {
                    ai.setIcon(appInfo.loadIcon(pm));
                    ai.setSortKey(appInfo.loadLabel(pm).toString());
                } else {
                    // Without ApplicationInfo, the default app icon and the package name stand in
                    // for icon and label.
                    ai.setIcon(getResources().getDrawable(android.R.drawable.sym_def_app_icon));
                    ai.setSortKey(packageName);
                }
                ai.setLocation(info.versionName);// 应用程序版本号
                ai.setRegion(String.valueOf(appInfo.loadDescription(pm)));// 应用程序描述
                ai.setRemark(appInfo.publicSourceDir);// java包路径（用来删除系统软件）
                ai.setTitle(appInfo.dataDir);// 应用程序数据路径（用来删除系统软件）

                // Records where the package is installed as STORAGE_EXTERNAL or STORAGE_INTERNAL
                // for StorageCamparator.
                if((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
                    ai.setCount(STORAGE_EXTERNAL);
                }else{
                    ai.setCount(STORAGE_INTERNAL);
                }
                mRows.add(new IndexedItem(2, ai));
                appCount++;
            }
            // Sent once, after the loop, so handler sees the complete list.
            Message m = new Message();
            m.what = MSG_NONE_SYS_PACKAGE_COMPLETED;
            mHandler.sendMessage(m);
        }
    }

    @Override
    public void doConfirm(Bundle data) {
        System.out.println("confirm");
        // Index-1 rows are removed through the root dialog; others go to the platform uninstall
        // screen with request code 1, which onActivityResult checks when it returns.
        if(1 == adapter.getItem(mPosition).getIndex()){
            mTopActivity.showDialog(DIALOG_SYS_SOFTWARE_UNINSTALL);
        }else{
            Intent i = new Intent(Intent.ACTION_DELETE);
            // The uninstall intent targets a package: URI built from the PKG_NAME entry of data.
            i.setData(Uri.parse("package:".concat(data.getString("PKG_NAME"))));
            startActivityForResult(i, 1);
        }
    }

    @Override
    public void doCancel(Bundle data) {

    }

    // Fragments in virus_prefs_frag and pro_prefs_frag are removed in the same transaction that
    // shows the confirm dialog; this fragment receives its doConfirm and doCancel calls.
    private void showConfirmDialog(String name) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentById(R.id.virus_prefs_frag);
        if (prev != null) {
            ft.remove(prev);
        }
        prev = getFragmentManager().findFragmentById(R.id.pro_prefs_frag);
        if (prev != null) {
            ft.remove(prev);
        }

        ConfirmUnInstallDialogFragment.newInstance(name, this).show(ft, "Settings");
    }

    // Passes the index through arguments so onCreate can read it back as mIndex.
    public static BaseFragment newInstance(int index) {
        BaseFragment fragment = new SoftwareFrag();

        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public static BaseFragment newInstance(Bundle b) {
        // A bundle without "index" yields index 2, the same default onCreate uses.
        return newInstance(b.getInt("index", 2));
    }
}
