/*
 * Shows one flagged app from the scan results: its icon, label, summary and requested permissions
 * grouped by permission group, plus back and remove buttons. initWidget, called from
 * onActivityCreated, reads the position, the AppMettle and the result list from the fragment
 * arguments. Removal first tries to delete the APK file directly. Otherwise a system app is
 * uninstalled through SuExec after root is confirmed or requested, and a user app through the
 * system delete screen, whose outcome onActivityResult checks. Each successful path sets isFinish
 * and calls updateUI, which drops the entry from the list and shows either the remaining results
 * or the scan start screen.
 */
package com.drarivik.mguard.smarttv;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.util.ApkFileUtil;
import com.ixvatra.security.util.DialogBuilder;

import java.io.File;
import java.util.ArrayList;

public class AntivirusDetailFragment extends BaseFragment {
	private ImageView antivirus_icon;
	private TextView antivirus_name;
	private TextView antivirus_sub_name;
	private Button back_button;
	private Button uninstall_btn;
	private TextView permissionTextView;
	/**
	 * Result list shared with the list screen; initWidget replaces the activity's list, set in
	 * onActivityCreated, with the one from the arguments.
	 */
	private ArrayList lmalwareinfo;
	/**
	 * Set once the app is gone; updateUI does nothing while this is false.
	 */
	private boolean isFinish = false;
	/**
	 * Index of this app in lmalwareinfo, read from the arguments; it is -1 until initWidget runs.
	 */
	private int position = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index passed through newInstance, defaulting to 0.
		mIndex = getArguments().getInt("index", 0);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must be a MainActivity, or the cast throws.
		mTopActivity = (MainActivity) getActivity();
		lmalwareinfo = mTopActivity.mMalwareFiles;
		initWidget();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mFragmentView = inflater.inflate(R.layout.antivirus_detail, container,
				false);
		return mFragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Puts the system partition back to read-only and leaves root, undoing what
		// su_uninstallPackage may have set up.
		SuExec.getInstance().mountSystemRO();
		SuExec.getInstance().leaveRoot();
	}

	/**
	 * Appends the requested permissions to the text view as a numbered list of group labels, each
	 * followed by indented permission labels. Only neighbouring permissions with the same group
	 * label share a heading, and mergedCount keeps the numbering consecutive. With groups A, A, B,
	 * heading 1 is A; at i = 2 with mergedCount 1, B is numbered 2 + 1 - 1 = 2. Nothing is
	 * appended when no permissions are requested, and a NameNotFoundException stops the listing
	 * where it is.
	 */
	private void setPermissions(String packagename) {
		permissionTextView = (TextView) mFragmentView
				.findViewById(R.id.permission_text_view);
		PackageManager mPackageManager = mTopActivity.getPackageManager();
		try {
			PackageInfo mPackageInfo = mPackageManager.getPackageInfo(
					packagename, 0);
			// The first lookup only resolves the package name; the second asks for its
			// permissions.
			packagename = mPackageInfo.packageName;
			PackageInfo pk = mPackageManager.getPackageInfo(packagename,
					PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = pk.requestedPermissions;
			if (requestedPermissions == null || requestedPermissions.length == 0) {
				return;
			}
			PermissionInfo mPermissionInfo = mPackageManager.getPermissionInfo(
					requestedPermissions[0], 0);
			PermissionGroupInfo mPermissionGroupInfo = mPackageManager
					.getPermissionGroupInfo(mPermissionInfo.group, 0);
			CharSequence mPermissionGroupInfo_label = mPermissionGroupInfo
					.loadLabel(mPackageManager);
			permissionTextView.append("1 ."
					+ mPermissionGroupInfo_label.toString() + "\n");
			CharSequence mPermission_label = mPermissionInfo
					.loadLabel(mPackageManager);
			int mergedCount = 0;
			permissionTextView.append("    " + mPermission_label.toString()
					+ "\n");
			for (int i = 1; i < requestedPermissions.length; i++) {
				String permission = requestedPermissions[i];
				String lastPermission = requestedPermissions[i - 1];
				PermissionInfo mPermissionInfo2 = mPackageManager
						.getPermissionInfo(permission, 0);
				PermissionInfo mPermissionlast = mPackageManager
						.getPermissionInfo(lastPermission, 0);
				PermissionGroupInfo mPermissionGroupInfo2 = mPackageManager
						.getPermissionGroupInfo(mPermissionInfo2.group, 0);
				PermissionGroupInfo lastPermissionGroupInfo = mPackageManager
						.getPermissionGroupInfo(mPermissionlast.group, 0);
				String label1 = lastPermissionGroupInfo.loadLabel(
						mPackageManager).toString();
				String label2 = mPermissionGroupInfo2.loadLabel(mPackageManager)
						.toString();
				if (label1.equals(label2)) {
					permissionTextView.append("    "
							+ mPermissionInfo2.loadLabel(mPackageManager)
									.toString() + "\n");
					mergedCount++;
				} else {
					permissionTextView.append("\n");
					permissionTextView.append(i + 1 - mergedCount+  " ."
							+ mPermissionGroupInfo2.loadLabel(mPackageManager)
									.toString() + "\n");
					permissionTextView.append("    "
							+ mPermissionInfo2.loadLabel(mPackageManager)
									.toString() + "\n");
				}
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads position, the AppMettle and the result list from the arguments, so the fragment must
	 * have been built by newInstance(Bundle) with those keys. It then fills the header views,
	 * wires the two buttons and lists the permissions.
	 */
	private void initWidget() {
		position = getArguments().getInt("position");
		appMettle = (AppMettle) getArguments().getSerializable("appMettle");
		lmalwareinfo = getArguments().getParcelableArrayList("ScanResultListActivity_result_trojan");
		antivirus_icon = (ImageView) mFragmentView
				.findViewById(R.id.antivirus_icon);
		antivirus_icon.setImageDrawable(appMettle.getIcon(mTopActivity));
		antivirus_name = (TextView) mFragmentView
				.findViewById(R.id.antivirus_name);
		antivirus_name.setText(appMettle.getLabel(mTopActivity));
		antivirus_sub_name = (TextView) mFragmentView
				.findViewById(R.id.antivirus_sub_name);
		antivirus_sub_name.setText(appMettle.mMalwareModel.summary);

		back_button = (Button) mFragmentView.findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showResultList();
			}
		});

		uninstall_btn = (Button) mFragmentView
				.findViewById(R.id.uninstall_btn);
		uninstall_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A deletable APK path is removed as a file, and the screen is updated only if
				// that succeeds; otherwise the package is uninstalled.
				if (checkFilePath(appMettle.getApkPath(mTopActivity))) {
					if (deletePackage(appMettle.getApkPath(mTopActivity))) {
						updateUI();
					}
				} else {
					uninstallPackage(appMettle.mAppInfo);
				}
			}
		});

		setPermissions(appMettle.mAppInfo.packageName);

	}

	/**
	 * Replaces the scan_details container with a new result list and runs the transaction at once.
	 */
	final void showResultList() {
		ListFragment newFragment = ScanResultList.newInstance(0);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.scan_details, newFragment);
		ft.commit();
		 fm.executePendingTransactions();
	}

	/**
	 * Acts only after a removal succeeded. It removes the entry at position, then shows the start
	 * screen when the list is empty and the result list otherwise.
	 */
	final void updateUI() {
		if (isFinish) {
			lmalwareinfo.remove(position);
			if (lmalwareinfo.size() == 0) {
				FragmentManager fm = getFragmentManager();
				fm.findFragmentById(R.id.scan_details);
				Fragment newFragment = ScanMainLeft.newInstance(0);
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.scan_details, newFragment);
				ft.commit();
			}else{
				showResultList();
			}

		}
	}

	/**
	 * Returns true when the file existed and was deleted; a missing file or a failed delete leaves
	 * isFinish unchanged.
	 */
	final boolean deletePackage(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				if (file.delete()) {
					isFinish = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFinish;
	}

	/**
	 * Null info does nothing. A system app needs root: if root is not held, a dialog asks first,
	 * and OK tries enterRoot before uninstalling. A user app opens the system uninstall screen.
	 */
	final void uninstallPackage(final ApplicationInfo info) {
		if (info != null) {
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				if (!SuExec.getInstance().checkRoot()) {
					new DialogBuilder(mTopActivity, (byte) 0).setMessage(R.string.msg_ask_root)
							.setTitle(R.string.app_name)
							.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (SuExec.getInstance().enterRoot()) {
										Toast.makeText(mTopActivity,
												R.string.msg_enter_root_successed,
												Toast.LENGTH_LONG).show();

										su_uninstallPackage(info);

									} else {
										new DialogBuilder(mTopActivity, (byte) 0)
												.setMessage(R.string.msg_help_need_root)
												.setTitle(R.string.king_soft_tip)
												.setPositiveButton(R.string.network_tip_know,
														null).show();
										Toast.makeText(mTopActivity,
												R.string.msg_enter_root_failed,
												Toast.LENGTH_LONG).show();
									}
								}
							})
							.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
				} else {
					su_uninstallPackage(info);
				}

			} else {
				try {
					Intent i = new Intent(Intent.ACTION_DELETE);
					i.setData(Uri.parse("package:" + info.packageName));
					// The outcome comes back to onActivityResult under request code 1.
					startActivityForResult(i, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	final boolean checkFilePath(String path) {
		return ApkFileUtil.isDeletableFile(path);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored; the package counts as removed only if looking it up now
		// throws NameNotFoundException.
		if (requestCode == 1) {
			try {
				mTopActivity.getPackageManager().getPackageInfo(
						appMettle.mAppInfo.packageName,
						PackageManager.GET_GIDS);
			} catch (NameNotFoundException e) {
				isFinish = true;
				updateUI();
			}
		}
	}

	/**
	 * Checks root again, mounts system read-write, uninstalls the package and removes its APK.
	 * isFinish takes the uninstall result, so updateUI changes nothing when the uninstall fails;
	 * onDestroy sets the mount back to read-only.
	 */
	final void su_uninstallPackage(ApplicationInfo info) {
		if (SuExec.getInstance().checkRoot()) {
			SuExec.getInstance().mountSystemRW();
			isFinish = SuExec.getInstance().uninstall(info.packageName);
			SuExec.getInstance().rm(info.publicSourceDir);
			updateUI();

		} else {
			new DialogBuilder(mTopActivity, (byte) 0).setMessage(
					R.string.msg_help_need_root)
					.setTitle(R.string.king_soft_tip)
					.setPositiveButton(R.string.network_tip_know, null)
					.show();
			Toast.makeText(mTopActivity,
					R.string.msg_enter_root_failed,
					Toast.LENGTH_LONG).show();
		}

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}
	
	/**
	 * Sets only the index argument; initWidget also needs position, appMettle and the result list,
	 * which newInstance(Bundle) adds.
	 */
	public static BaseFragment newInstance(int index) {
		BaseFragment f = new AntivirusDetailFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	/**
	 * Everything in the bundle goes into the arguments, "index" defaulting to 0.
	 */
	public static BaseFragment newInstance(Bundle bundle) {
		int index = bundle.getInt("index", 0);
		BaseFragment f = newInstance(index);
		f.getArguments().putAll(bundle);
		return f;
	}
	
	AppMettle appMettle;
}
