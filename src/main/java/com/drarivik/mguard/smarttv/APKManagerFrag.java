/*
 * Finds every .apk file under the mounted external storage roots and lists it in a tab of the main
 * screen. Each onStart starts an ApkScanThread, which walks every root recursively, parses each
 * archive with the PackageManager and posts the finished list to mHandler, which swaps it into
 * adapter. A click hands the row's file to the package installer. A long click stores the row in
 * mPosition and asks the activity for DIALOG_DELETE, which this fragment builds in onCreateDialog.
 * Confirming there removes the row from the adapter only when the file itself was deleted.
 */
package com.drarivik.mguard.smarttv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.util.DialogBuilder;
import com.ixvatra.security.util.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * APK manager tab. It lists the .apk files found on the external storage roots, each with the
 * archive's icon, label and version, the file size and whether its package is installed. A click
 * opens the package installer on the file; a long click deletes the file after a confirmation.
 */
public class APKManagerFrag extends BaseFragment {
    /**
     * Dialog id passed to the activity's removeDialog and showDialog; onCreateDialog builds a
     * dialog for this id alone and returns null for any other.
     */
    private static final int DIALOG_DELETE = 7;
    /**
     * The what code of the single message that carries a finished scan's list from ApkScanThread
     * to mHandler.
     */
    private static final int LIST_DATA_READY = 1;

    ListView mList;
    TextView mEmptyText;
    /**
     * Created once with the fragment and bound to the list in onCreateView; it stays empty until
     * the first scan's list arrives.
     */
    ApkAdapter adapter = new ApkAdapter();
    /**
     * Row of the last long click; showDialog passes only an id, so onCreateDialog reads the row
     * from here.
     */
    int mPosition;

    /** One archive found on the storage. */
    static class ApkItem {
        File file;
        String label;
        String version;
        Drawable icon;
        /**
         * True when getPackageInfo finds the archive's package name among installed packages; the
         * versions are not compared, so any installed version counts.
         */
        boolean installed;
    }

    class ApkAdapter extends BaseAdapter {
        /**
         * Replaced whole by mHandler with each scan's list and shrunk by the delete dialog; both
         * of these run on the main thread.
         */
        List<ApkItem> apkList = new ArrayList<ApkItem>();

        public int getCount() {
            return apkList.size();
        }

        public ApkItem getItem(int position) {
            return apkList.get(position);
        }

        public long getItemId(int position) {
            // Ids are positions, so a row's id changes whenever an earlier row is removed.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old views, and every field is set again below, so no text
            // or icon of a previous item stays.
            if (convertView == null) {
                convertView = mTopActivity.getLayoutInflater().inflate(R.layout.apk_manager_list_item, parent, false);
            }
            ApkItem item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.apk_icon)).setImageDrawable(item.icon);
            ((TextView) convertView.findViewById(R.id.apk_label)).setText(item.label);
            ((TextView) convertView.findViewById(R.id.apk_version)).setText(
                    getString(R.string.security_detail_version) + item.version);
            ((TextView) convertView.findViewById(R.id.apk_size)).setText(SizeFormatter.formatSize(item.file.length()));
            ((TextView) convertView.findViewById(R.id.apk_state)).setText(item.installed
                    ? R.string.security_apk_type_installed : R.string.security_apk_type_unInstalled);
            return convertView;
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; the scan thread posts here
     * so that the adapter and views change on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A list that arrives after the fragment has left its activity is dropped, since
            // setText with a resource and the views need it attached.
            if (msg.what != LIST_DATA_READY || !isAdded()) return;
            adapter.apkList = (List<ApkItem>) msg.obj;
            adapter.notifyDataSetChanged();
            // The empty text is set only once a scan has ended, so before that the empty view does
            // not claim that no archives exist.
            mEmptyText.setText(R.string.apkmgr_empty);
        }
    };

    /** Walks every external storage root for .apk files and hands the list to mHandler. */
    class ApkScanThread extends Thread {
        /**
         * Evaluated when the thread object is constructed, on the calling thread; onStart runs
         * after onActivityCreated, which has set mTopActivity by then.
         */
        final PackageManager pm = mTopActivity.getPackageManager();
        /**
         * Filled only by this thread and handed over once at the end of run, so it needs no
         * locking.
         */
        final List<ApkItem> found = new ArrayList<ApkItem>();

        @Override
        public void run() {
            for (String root : ExternalStorageHelper.getInstance(mTopActivity).getExtStorageList()) {
                scan(new File(root));
            }
            // The whole list goes out in one message after every root is walked; nothing is shown
            // while the walk is running.
            mHandler.obtainMessage(LIST_DATA_READY, found).sendToTarget();
        }

        private void scan(File dir) {
            // listFiles returns null for an unreadable directory or an I/O error; such a directory
            // is skipped.
            File[] files = dir.listFiles();
            if (files == null) return;
            for (File f : files) {
                if (f.isDirectory()) {
                    scan(f);
                } else if (f.getName().toLowerCase().endsWith(".apk")) {
                    // Flags 0 ask only for the basic package data, which still includes the
                    // applicationInfo used below.
                    PackageInfo info = pm.getPackageArchiveInfo(f.getPath(), 0);
                    // A file the package parser cannot read is no installable archive.
                    if (info == null) continue;
                    // The label and icon are read from the archive itself.
                    ApplicationInfo appInfo = info.applicationInfo;
                    // The archive's ApplicationInfo is pointed at the file itself because
                    // loadLabel and loadIcon read the archive's resources through these paths.
                    appInfo.sourceDir = f.getPath();
                    appInfo.publicSourceDir = f.getPath();
                    ApkItem item = new ApkItem();
                    item.file = f;
                    item.label = appInfo.loadLabel(pm).toString();
                    item.version = info.versionName;
                    item.icon = appInfo.loadIcon(pm);
                    try {
                        // Throws NameNotFoundException, caught below, when no package of that name
                        // is installed.
                        pm.getPackageInfo(info.packageName, 0);
                        item.installed = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        item.installed = false;
                    }
                    found.add(item);
                }
            }
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // ACTION_VIEW on a file with the package-archive MIME type is answered by the system
            // package installer.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(adapter.getItem(position).file),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The installer gets the file's path; from Android 7 on such a file: Uri is refused
            // unless the VM policy allows it.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
            startActivity(intent);
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Read back in onCreateDialog to choose the item whose file the dialog offers to
            // delete.
            mPosition = position;
            // The dialog names the file, so it is built anew each time.
            mTopActivity.removeDialog(DIALOG_DELETE);
            mTopActivity.showDialog(DIALOG_DELETE);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 3 when the arguments lack "index"; getArguments must not be null, which
        // newInstance ensures.
        mIndex = getArguments().getInt("index", 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.apk_manager, container, false);
        mList = (ListView) mFragmentView.findViewById(R.id.apk_manager_list);
        mEmptyText = (TextView) mFragmentView.findViewById(R.id.apk_manager_empty);
        // The list shows mEmptyText in its place whenever the adapter has no rows.
        mList.setEmptyView(mEmptyText);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(itemClickListener);
        mList.setOnItemLongClickListener(itemLongClickListener);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView and ApkScanThread both read mTopActivity, so neither may run before this line.
        mTopActivity = (MainActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scanned again on each start, so a package installed meanwhile shows as installed.
        new ApkScanThread().start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id yields null here.
        if (id != DIALOG_DELETE) return null;
        // Captured as final, so OK deletes the item seen when the dialog was built even if
        // mPosition changes before the click.
        final ApkItem item = adapter.getItem(mPosition);
        return new DialogBuilder(mTopActivity)
                .setTitle(R.string.king_soft_tip)
                .setMessage(getString(R.string.apkmgr_confirm_delete, item.file.getName()))
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // delete returns false when the file could not be removed; the row then
                        // stays in the list.
                        if (item.file.delete()) {
                            // ApkItem does not override equals, so remove matches this exact
                            // object.
                            adapter.apkList.remove(item);
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .create();
    }

    /**
     * Packs index into the arguments, which onCreate reads back into mIndex.
     */
    public static BaseFragment newInstance(int index) {
        BaseFragment f = new APKManagerFrag();

        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }
}
