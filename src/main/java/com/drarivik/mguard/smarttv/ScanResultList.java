/*
 * Shows the apps and APK files flagged as malware, lets the user tick entries and removes them,
 * and swaps in a result screen once the list is empty. The list is the host MainActivity's
 * mMalwareFiles itself, held by reference, so each removal here also shrinks the activity's list,
 * and the cleaned count (virusCount minus remaining size) follows from that. Ticks live in
 * mCheckedItems, a position-keyed map that the inner adapter fills with true and then updates from
 * each row's checkbox. Cleaning visits the ticked positions from highest to lowest. Deletable APK
 * files are deleted directly. Installed apps go through root uninstall or the system uninstall
 * screen, and onActivityResult rechecks the list when that screen returns.
 */
package com.drarivik.mguard.smarttv;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.util.DialogBuilder;
import com.ixvatra.security.util.ApkFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描结果列表
 */
public class ScanResultList extends ListFragment implements
		OnClickListener, OnItemClickListener {
	private static final String TAG = "ScanResultListActivity";
	public static final String DELETE_COUNT = "ScanResultListActivity_delete_count";

	private ScanResultAppAdapter mAdapter; // 扫描结果列表适配器
	private ArrayList lmalwareinfo;// 病毒文件
	/**
	 * Starts true because the adapter ticks every row at creation; the select-all button flips it
	 * and uses its old value to pick the next action and label.
	 */
	private boolean selectAll = true; // 是否全选
	public static final String KEY_APK_COUNT = "KEY_APK_COUNT"; // 关键字 : 扫描APK总数目
	public static final String KEY_CLEAR_COUNT = "KEY_CLEAR_COUNT"; // 关键字 : 清理APK总数目
	protected MainActivity mTopActivity;
	protected View mFragmentView;
	/**
	 * Created and filled by the ScanResultAppAdapter constructor, so it stays null until
	 * onActivityCreated builds the adapter.
	 */
	SparseBooleanArray mCheckedItems; // 是否选中
	/**
	 * Holds the outcome of the last delete or root uninstall; uninstallPackage reads it to decide
	 * whether to fall back to the system uninstall screen.
	 */
	private boolean cleanResult = true;// 清理结果

	private Button mCleanButton;
	private Button mSelectAllButton;
	private Button returnButton;

	private TextView clearCountText;// 已清理应用
	private TextView apkCountText;// 已扫描应用

	/**
	 * Reset on each clean-button press, so root is requested at most once per clean pass rather
	 * than once per entry.
	 */
	private boolean isAchieveRoot = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		mFragmentView = inflater.inflate(R.layout.kn_malware_scan_list,
				container, false);
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		mTopActivity = (MainActivity)getActivity();
		// Same list object as the activity's, not a copy; the adapter below shares it too, so
		// removals show in all three places.
		lmalwareinfo = mTopActivity.mMalwareFiles; // 病毒文件

		mAdapter = new ScanResultAppAdapter(mTopActivity,
				lmalwareinfo); // 数据适配器
		setListAdapter(mAdapter);
		
		mSelectAllButton = (Button) mFragmentView.findViewById(R.id.btn_select_all);
		mSelectAllButton.setOnClickListener(this);

		mCleanButton = (Button) mFragmentView.findViewById(R.id.btn_clean);
		mCleanButton.setOnClickListener(this);
		
		returnButton = (Button) mFragmentView.findViewById(R.id.btn_return);
		returnButton.setOnClickListener(this);
		
		getListView().setOnItemClickListener(this);
		// The host intent carries the current list under this key, and any earlier copy is
		// replaced.
		Intent intent = mTopActivity.getIntent(); // 宿主Activity的intent
		intent.removeExtra("ScanResultListActivity_result_trojan");
		intent.putParcelableArrayListExtra("ScanResultListActivity_result_trojan",
				lmalwareinfo);

		TextView viruscount = (TextView) mFragmentView.findViewById(R.id.text_virus_count);
		viruscount
				.setText(String.format(
						mTopActivity.getString(R.string.virus_result_virus_count),
						mTopActivity.virusCount));

		apkCountText = (TextView) mFragmentView.findViewById(R.id.text_scan_count);
		apkCountText.setText(String.format(
				getString(R.string.virus_result_scan_apk_count), mTopActivity.apkCount));

		clearCountText = (TextView) mFragmentView.findViewById(R.id.text_clear_count);
		// 已清理的病毒数
		int count = mTopActivity.virusCount - mTopActivity.mMalwareFiles.size();
		// Example: virusCount 5 with 3 entries left gives "2 cleaned"; before anything is removed
		// the count is 0 and the text keeps its layout value.
		if (count > 0) {
			clearCountText.setText(String.format(
					getString(R.string.security_result_cleaned_count), count));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_select_all) {
			// Ticks are always cleared first; when selectAll was false every position from 0 to
			// count-1 is ticked again and the button offers cancel-all, otherwise the map stays
			// empty and the button offers select-all.
			mCheckedItems.clear();
			if (!selectAll) {
				for (int i = 0; i < mAdapter.getCount(); i++) {
					mCheckedItems.put(i, true);
				}
				mSelectAllButton.setText(R.string.btn_cancelAll);
			} else {
				mSelectAllButton.setText(R.string.btn_all);
			}
			selectAll = !selectAll;
			mAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetInvalidated();
		} else if (view.getId() == R.id.btn_clean) {
			isAchieveRoot = false;
			cleanApk();
		} else if(view.getId() == R.id.btn_return) {
        	// Leaves the list by replacing the scan_details container with the result fragment;
        	// executePendingTransactions applies the swap at once instead of on a later loop pass.
        	Fragment fragment = VirusClearResultFragment.newInstance(0);
    		FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.scan_details, fragment);
			transaction.commit();
			getFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AppMettle appMettle = mAdapter.getItem(position);
		// Passes the tapped item, the shared list and its position to the detail fragment through
		// that fragment's arguments Bundle.
		Fragment fragment = AntivirusDetailFragment.newInstance(0);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		fragment.getArguments().putSerializable("appMettle", appMettle);
		fragment.getArguments().putParcelableArrayList("ScanResultListActivity_result_trojan", lmalwareinfo);
		fragment.getArguments().putInt("position", position);
		transaction.replace(R.id.scan_details, fragment);
		transaction.commit();
		getFragmentManager().executePendingTransactions();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Puts the system partition back to read-only and drops the root session that
		// su_uninstallPackage may have opened.
		SuExec.getInstance().mountSystemRO();
		SuExec.getInstance().leaveRoot();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == 1){
			// Request code 1 is the system uninstall screen started by uninstallPackage. The
			// result code is ignored, and every entry is checked against the package manager
			// instead, walking backwards so a removal does not shift entries still to be visited.
			for(int i=lmalwareinfo.size()-1; i>=0; i--){
				AppMettle am = (AppMettle)lmalwareinfo.get(i);
				try {
					// 检查应用是否仍已安装
					mTopActivity.getPackageManager().getPackageInfo(am.mAppInfo.packageName, PackageManager.GET_GIDS);
				} catch(PackageManager.NameNotFoundException e){
					// Only a NameNotFoundException marks the app as gone. Each removal refreshes
					// the UI, which switches to the result screen when the last entry goes.
					lmalwareinfo.remove(i);
					updateUI();
				}
			}
		}
	}

	/**
	 * 清理勾选的应用：未安装的APK直接删除，已安装的应用卸载
	 */
	private void cleanApk() {
		// 查询选择了哪些
		ArrayList checkedPositions = getCheckedItemsPositions();// 取得勾选应用程序列表
		// With nothing ticked, the clean button does nothing.
		if(checkedPositions.size() == 0) {
			return ;
		}
		// Descending order matters because each successful removal shifts later indices down.
		// Example: with 1 and 3 ticked, removing 3 first leaves index 1 still naming the same
		// entry.
		for (int i = checkedPositions.size() - 1; i >= 0; i--) { // 循环勾选应用列表
			int n = (Integer) checkedPositions.get(i);// 获取上面应用列表中的位置index
			AppMettle am = mAdapter.getItem(n);// 应用信息

			// getItem returns null for a position outside the current list.
			if (am == null) {
				continue;
			}
			// 去除非安装的apk，先删除
			if (checkFilePath(am.getApkPath(mTopActivity))) { 
				deletePackage(am.getApkPath(mTopActivity), n);
			} else {
				// 卸载已安装的应用
				uninstallPackage(am.mAppInfo, n);
			}
		}
	}

	private void updateUI(){
		// Clears all ticks after a removal, because the stored positions no longer match the
		// shifted list.
		mAdapter.clearCheckedItems();
		mAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetInvalidated();
		// An empty list means everything was cleaned, so the result fragment replaces this one;
		// otherwise only the cleaned-count text is refreshed.
		if (lmalwareinfo.size() == 0) { // 病毒文件列表
			getFragmentManager().findFragmentById(R.id.scan_details);
         	Fragment fragment = VirusClearResultFragment.newInstance(0);
    		FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.scan_details, fragment);
			transaction.commit();
		} else {
			int count = mTopActivity.virusCount - mTopActivity.mMalwareFiles.size();
			if (count > 0) {
				clearCountText.setText(String.format(
						getString(R.string.security_result_cleaned_count), count));
			}
		}
	}
	
	/**
	 * 卸载程序
	 */
	private void su_uninstallPackage(ApplicationInfo ai ,int n) {
		// The APK at publicSourceDir is removed whatever the uninstall returns, but the list entry
		// goes only when the uninstall reported success.
		if(SuExec.getInstance().checkRoot()) {
			SuExec.getInstance().mountSystemRW();
			cleanResult = SuExec.getInstance().uninstall(ai.packageName);
			SuExec.getInstance().rm(ai.publicSourceDir);
			if(cleanResult) {
				lmalwareinfo.remove(n); // 从列表中删除该对象
				updateUI();
			}
		} else {
			// Without root, cleanResult is set false and the user sees a root-help dialog plus a
			// toast.
			cleanResult = false;
			new DialogBuilder(mTopActivity, (byte) 0)
			.setMessage(R.string.msg_help_need_root)
			.setTitle(R.string.king_soft_tip)
			.setButton(R.string.network_tip_know, null).show();
			Toast.makeText(mTopActivity, R.string.msg_enter_root_failed, Toast.LENGTH_LONG).show();
		}
	}
	
	private void uninstallPackage(ApplicationInfo ai, int n) {
		Log.d(TAG, "uninstallPackage:STRAT");
		if(ai != null) {
			// leaveRoot drops any earlier session first; a successful enterRoot sets isAchieveRoot
			// for the rest of this clean pass.
			if( !isAchieveRoot ){
				SuExec.getInstance().leaveRoot();
				if( SuExec.getInstance().enterRoot() ){
					isAchieveRoot = true;
				}
			}
			if( isAchieveRoot ){
				// Reset so that a failed or skipped root uninstall falls through to the system
				// uninstall screen below, except for entries marked as system apps.
				cleanResult = false;
				if(SuExec.getInstance().checkRoot() || SuExec.getInstance().enterRoot()) {
					su_uninstallPackage(ai,n);
				}
				
				if(!cleanResult && !((AppMettle)lmalwareinfo.get(n)).isSystemApp()) {
					try {
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
						uninstallIntent.setData(Uri.parse("package:" + ai.packageName));
						startActivityForResult(uninstallIntent,1);
					} catch(Exception e1) {
						e1.printStackTrace();
					}
				}
			} else {
				// Without root, system and non-system apps both go to the system uninstall screen
				// with request code 1, handled in onActivityResult.
				if( (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ){
					try {
						// 卸载具体的一个应用程序（使用包名）
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
						uninstallIntent.setData(Uri.parse("package:" + ai.packageName));
						startActivityForResult(uninstallIntent,1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// 卸载具体的一个应用程序（使用包名）
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
						uninstallIntent.setData(Uri.parse("package:" + ai.packageName));
						startActivityForResult(uninstallIntent,1);
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}
			}

		}
	}

	/**
	 * 删除Apk
	 * 
	 * @param path
	 */
	private void deletePackage(String path, int n) {
		Log.d(TAG, "deletePackage:STRAT");
		try {
			File file = new File(path);
			// A missing file leaves the list and cleanResult untouched, and any exception is only
			// printed.
			if (file.exists()) {
				boolean result = file.delete();
				if (result) {
					cleanResult = true;
					lmalwareinfo.remove(n); // 从列表中删除该对象
					updateUI();
				} else {
					cleanResult = false;
					
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		Log.d(TAG, "deletePackage:END");
	}

	/**
	 * Returns the ticked positions in ascending order, because SparseBooleanArray keeps its keys
	 * sorted; cleanApk relies on this to walk them in reverse.
	 */
	public ArrayList getCheckedItemsPositions() {
		SparseBooleanArray items = mCheckedItems;
		int count = items.size();
		ArrayList positions = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			if (items.valueAt(i)) {
				positions.add(items.keyAt(i));
			}
		}
		return positions;
	}

	final boolean checkFilePath(String filePath) {
		return ApkFileUtil.isDeletableFile(filePath);
	}
	
	public static ListFragment newInstance(int index) {
		// The index is wrapped in the arguments Bundle; the Bundle overload below reads it back,
		// defaulting to 0.
		ListFragment f = new ScanResultList();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }
	public static ListFragment newInstance(Bundle args) {
		return newInstance(args.getInt("index", 0));
	}

	/**
	 * 界面UI数据适配器
	 */
	private class ScanResultAppAdapter extends BaseAdapter implements
			OnCheckedChangeListener {
		private LayoutInflater mInflater;
		private List mAppList;
		private Context mContext; // 上下文

		public ScanResultAppAdapter(Context context, List apps) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mAppList = apps;
			// Assigns the outer fragment's map and ticks every row, so building an adapter resets
			// the selection to all selected.
			mCheckedItems = new SparseBooleanArray();
			for (int i = 0; i < mAppList.size(); i++) {
				mCheckedItems.put(i, true);
			}
		}

		public int getCount() {
			return mAppList.size();
		}

		public AppMettle getItem(int position) {
			// Out-of-range positions yield null instead of throwing.
			if (position >= 0 && position < mAppList.size()) {
				return (AppMettle) mAppList.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The position comes from the holder that getView tagged onto the checkbox, so
			// recycled rows report their current position.
			ViewHolder viewHodler = (ViewHolder) buttonView.getTag();
			int position = viewHodler.position;
			if (isChecked) {
				mCheckedItems.put(position, true);
			} else {
				// Unticking deletes the key rather than storing false, so the map only ever holds
				// true values.
				mCheckedItems.delete(position);
			}
		}

		public void clearCheckedItems() {
			mCheckedItems.clear();
			// notify adapter to refresh
			ScanResultAppAdapter.this.notifyDataSetChanged();
			ScanResultAppAdapter.this.notifyDataSetInvalidated();
		}

		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses its holder from the tag, and only new rows are inflated and
			// looked up.
			if (view == null) {
				view = mInflater.inflate(R.layout.kn_malware_app_item, null);
				holder = new ViewHolder();
				holder.security_app_icon = (ImageView) view
						.findViewById(R.id.security_app_icon);
				holder.security_app_chk = (CheckBox) view
						.findViewById(R.id.security_app_chk);
				holder.security_app_name = (TextView) view
						.findViewById(R.id.security_app_name);
				holder.security_app_type = (TextView) view
						.findViewById(R.id.security_app_type);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			AppMettle appMettle = getItem(position);
			holder.security_app_icon.setImageDrawable(appMettle
					.getIcon(mContext));
			holder.security_app_name
					.setText(appMettle.getLabel(mContext));

			if (checkFilePath(appMettle.getApkPath(mContext))) {// APK
				holder.security_app_type
						.setText(R.string.security_apk_type_unInstalled);
			} else {
				holder.security_app_type
						.setText(R.string.security_apk_type_installed);
			}

			// The position and tag are set before setChecked. On a recycled row the old listener
			// (this adapter) fires on setChecked and reads the updated holder, so it writes back
			// the same state that was just applied.
			holder.position = position;
			holder.security_app_chk.setTag(holder);
			holder.security_app_chk.setChecked(mCheckedItems.get(position));
			holder.security_app_chk.setOnCheckedChangeListener(this);
			return view;
		}

	}

	private class ViewHolder {
		ImageView security_app_icon; // 应用程序图标
		CheckBox security_app_chk; // 勾选框
		TextView security_app_name; // 应用名称
		TextView security_app_type; // 应用类型
		int position; // 列表位置
	}
}
