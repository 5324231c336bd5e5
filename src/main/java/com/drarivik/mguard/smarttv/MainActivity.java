/*
 * Main screen that hosts four tab fragments in the details pane, shows the installed APK and data
 * versions and the network status, and drives the update flow. A click on one of the two update
 * icons, or a green or yellow remote key, sets updatetype and calls startUpdate, which opens an
 * UpdateCheckDialog. That dialog, and the UpdateApkDialog or UpdateDataDialog it may lead to,
 * reports back through upDateHandler on the main thread. upDateHandler then picks the next dialog
 * or shows a toast built by getErrorDescription. Page keys move between tabs through showDetails,
 * which keeps details and the four radio buttons in step.
 */
package com.drarivik.mguard.smarttv;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.ProtectionStats;
import com.ixvatra.security.download.DataDownloadTask;
import com.ixvatra.security.download.DownloadTask;
import com.ixvatra.security.download.UpdateResult;
import com.ixvatra.security.download.UpdateSource;
import com.ixvatra.security.download.UpdateTask;
import com.ixvatra.security.download.VersionComparator;
import com.ixvatra.security.service.MoSecurityService;
import com.ixvatra.security.util.AppDialog;
import com.ixvatra.security.util.ButtonActions;
import com.ixvatra.security.util.DialogBuilder;
import com.ixvatra.security.util.DialogHelper;
import com.ixvatra.security.util.NetworkUtils;
import com.ixvatra.security.util.SizeFormatter;
import com.ixvatra.security.util.TaskThread;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener{

	public static final String TAG = MainActivity.class.getSimpleName();   
	/**
	 * The 'what' codes that upDateHandler switches on; each dialog class sends one of them with
	 * itself as msg.obj.
	 */
	static final int UPDATE_CHECK_COMPLETED = 0;
    static final int UPDATE_UPDATE_APK = 1;
    static final int UPDATE_UPDATE_DATA = 2;
    private boolean isScanSdcard = false;
    /**
     * Broadcast action used by sendStatistics; business_id is sent along with it as the BusinessId
     * extra.
     */
    private final static String KKL_PASSPORT_ACTION = "com.konka.passport.intent.action.KKSTATISTICTVLOG";
    private final static int business_id = 2500;
	
	/**
	 * Tab buttons for positions 0 to 3, supplied by initbutton. showDetails and Page_Up_Down
	 * dereference them, so initbutton must run before either is called.
	 */
	private RadioButton button1,button2,button3,button4;
	TitlesFragment Titles;
     /**
      * Fragment currently in R.id.details. showDetails sets it; onCreateDialog and Page_Up_Down
      * read it.
      */
     BaseFragment details;
     TextView Apkver, Dataver;
    
     /**
      * Which update the user asked for: "updateapk", "updatedata" or empty. upDateHandler reads it
      * when a check completes and then resets it to empty.
      */
     String updatetype = "";
     
     private ImageView cloudImg;
 	private TextView cloudText;
 	/**
 	 * While true, the setup button and the menu key do not open settings again. Nothing in this
 	 * class sets it back to false.
 	 */
 	public  boolean settingDialogDisplayed = false;
 	
	/**
	 * Empties both scan result lists; apkCount and virusCount keep their values.
	 */
	public void resetScanInfo() {
	    mMalwareFiles.clear();
	    mUnknownFiles.clear();
	}

    public ArrayList mMalwareFiles = new ArrayList<AppMettle>();
    public ArrayList mUnknownFiles = new ArrayList<AppMettle>();
    public int apkCount, virusCount;
    
    
	/**
	 * Stores the buttons in tab order, so btn1 to btn4 must match positions 0 to 3 in showDetails.
	 */
	public void initbutton(RadioButton btn1,RadioButton btn2,RadioButton btn3,RadioButton btn4)
	{
		button1 = btn1;
		button2 = btn2;
		button3 = btn3;
		button4 = btn4;
	}
	/**
	 * Sends a broadcast with the action name as an extra. Nothing here checks whether any receiver
	 * handles it.
	 */
	public static void sendStatistics(Context context, String action) {

		Intent intent = new Intent(KKL_PASSPORT_ACTION);
		intent.putExtra("BusinessId", business_id);
		intent.putExtra("action", action);
		context.sendBroadcast(intent);
	}
	/**
	 * The two update icons; onClick tells them apart by view id.
	 */
	private View apkUpdateImg, dbUpdateImg;
  @Override  
  public void onCreate(Bundle savedInstanceState) {  
    super.onCreate(savedInstanceState);
    
    // Turns on FragmentManager debug logging for the whole process, not just this activity.
    FragmentManager.enableDebugLogging(true);
    setContentView(R.layout.aaa_main);
   
    apkUpdateImg = findViewById(R.id.com_icon_uns_34);
    apkUpdateImg.setOnClickListener(this);
    
    dbUpdateImg = findViewById(R.id.com_icon_uns_36);
    dbUpdateImg.setOnClickListener(this);
    
    Apkver = (TextView) findViewById(R.id.apk_ver);
    Dataver = (TextView)findViewById(R.id.db_ver);
    
    cloudText = (TextView) findViewById(R.id.cloud_text);
	cloudImg = (ImageView) findViewById(R.id.com_icon_uns_31);
    // Needs cloudImg and cloudText, so it must come after their lookups.
    updateCloudConnectionStatus();
    
    findViewById(R.id.setup).setOnClickListener(this);
    checkFirstInstall();
    
    sendStatistics(MainActivity.this,"login");
    
    // initServices runs each time this Handler gets a message. The Handler is created here on the
    // main thread, so that is the thread initServices runs on.
    TaskThread task = new TaskThread(TaskThread.create(), new Handler() {
		@Override
		public void handleMessage(Message msg) {
		  initServices();
		  msg.obj = null;
		}
	}, 0);
    task.start();
  }

	/**
	 * Changes the icon and text only when the icon's visibility disagrees with the network state,
	 * so repeated calls do nothing. If the layout leaves the icon GONE, neither branch ever
	 * matches.
	 */
	private void updateCloudConnectionStatus() {
		if (!NetworkUtils.hasActiveNetwork(this)) {
			if (cloudImg.getVisibility() == View.VISIBLE) {
				cloudImg.setVisibility(View.INVISIBLE);
				cloudText.setText(R.string.aaa_main_text_cloud_ng);
			}
		} else {
			if (cloudImg.getVisibility() == View.INVISIBLE) {
				cloudImg.setVisibility(View.VISIBLE);
				cloudText.setText(R.string.aaa_main_text_cloud_ok);
			}
		}
	}

	public boolean isScanSdcard() {
		return isScanSdcard;
	}

	public void setScanSdcard(boolean isScanSdcard) {
		this.isScanSdcard = isScanSdcard;
	}

	/**
	 * Calling startService for a service that is already running delivers another start command;
	 * it does not create a second instance.
	 */
	final void initServices() {
		Intent service = new Intent(this, MoSecurityService.class);
		startService(service);
	}

  /** 第一次安装 */
  private void checkFirstInstall() {
	  // On first install, stores the current time under the scan_apk_jiankong_day_key preference.
	  // commit writes synchronously.
	  if (ProtectionStats.getInstance(getApplicationContext()).isFirstInstall()) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putLong(getString(R.string.scan_apk_jiankong_day_key), System.currentTimeMillis());
			editor.commit();
	  }
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
	  super.onAttachFragment(fragment);
  }

  @Override
  public void onStart() {
      super.onStart();
      // Refreshed on every start, so versions changed while the activity was stopped are shown
      // when it returns.
      updateVersionStatus();
  }

  final void updateVersionStatus() {
	  // Formats the APK and data versions held by UpdateSource into the two labels.
	  UpdateSource src = UpdateSource.getInstance();
	  String apkVersion = src.getApkVersion();
	  String dataVersion = src.getDataVersion();
      Apkver.setText(getString(R.string.updateapk_result_current_ver_is_latest, apkVersion));
      Dataver.setText(getString(R.string.updatedata_result_current_ver_is_latest, dataVersion));
  }

  @Override
  public void onResume() {
      super.onResume();
  }

  @Override
  public void onPause() {
      super.onPause();
  }

  @Override
  public void onStop() {
      super.onStop();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

/**
 * @return 横屏模式(true)，竖屏模式(false)
 */
public boolean isMultiPane() {
	 return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
}

public void showDetails(int position) {
	
	// Switches the details pane to a tab: 0 scan, 1 process, 2 software, 3 APK manager; any other
	// position falls back to tab 2. When that tab is already shown, only the network status is
	// refreshed. Example: details shows 1 and position is 3, so APKManagerFrag.newInstance(3)
	// replaces it and button4 is focused and checked.
	updateCloudConnectionStatus();
	details = ((BaseFragment) getFragmentManager().findFragmentById(R.id.details));
	int index = details != null ? details.getShownIndex() : -1;
	if (details == null || index != position) {
	    FragmentTransaction ft = getFragmentManager().beginTransaction();
	    switch (position) {
	    case 0:
	    	// Tab 0 also removes the scan_titles fragment in the same transaction.
	    	Fragment titles = getFragmentManager().findFragmentById(R.id.scan_titles);
	    	if (titles != null) {
			    	ft.remove(titles);
	    	}
	        details = ScanFragment.newInstance(0);
	        button1.requestFocus();
	        button1.setChecked(true);
			break;
	    case 1:
	        details = ProcessFrag.newInstance(1);
	        button2.requestFocus();
	        button2.setChecked(true);
			break;
	    case 2:
	        details = SoftwareFrag.newInstance(2);
	        button3.requestFocus();
	        button3.setChecked(true);
	        break;
	    case 3:
	    	details = APKManagerFrag.newInstance(3);
	    	button4.requestFocus();
	    	button4.setChecked(true);
	    	break;
	    default:
	        details = SoftwareFrag.newInstance(2);
	        button3.requestFocus();
	        button3.setChecked(true);
		    break;
	    }
	    ft.replace(R.id.details, details);
	    ft.commit();
		// Runs the transaction now, so the new fragment is attached before this returns instead of
		// later on the main loop.
		getFragmentManager().executePendingTransactions();
	}
}

/**
 * Dialog ids are handled by whatever fragment is in details, so showDetails must have set details
 * before showDialog is used.
 */
@Override
protected Dialog onCreateDialog(int id) {
	return details.onCreateDialog(id);
}

/**
 * The update icons record which update was asked for and then start a forced check. Setup opens
 * settings only if settingDialogDisplayed is still false.
 */
@Override
public void onClick(View v) {
	switch(v.getId())
	{
	case R.id.com_icon_uns_34:
		/** 检查更新 */
		updatetype ="updateapk";
		startUpdate(true);
		break;
	case R.id.com_icon_uns_36:
		updatetype ="updatedata";
		startUpdate(true);
		break;
	case R.id.setup:
		if(!settingDialogDisplayed) {
        	settingDialogDisplayed = true;
        	showSettingsDialog();
		}
		break;
	default:
		break;
	}
	
}

/**
 * Receives results from the three dialog classes. Each case first closes the dialog passed in
 * msg.obj, then acts on that dialog's task error code.
 */
Handler upDateHandler = new Handler() {
    public void handleMessage(Message msg) {
    	switch (msg.what) {
    		// 检查更新完成
    		case UPDATE_CHECK_COMPLETED: {
    			// 关闭对话框
    			UpdateCheckDialog dialog = (UpdateCheckDialog)msg.obj;
    			// stopCheck dismisses the wait dialog; its dismiss listener also removes the
    			// MonitorManager listener.
    			dialog.stopCheck();
    			// 更新结果
    			UpdateTask task = dialog.updateCheck;
    			if (task.getErrorCode() == 0) {
    				UpdateResult result = task.getResult();
    				// Branch order matters here: a request for one kind reports "latest" when that
    				// kind's size is zero, even if the other kind has an update. Example with
    				// updatetype "updateapk": size 0 and totalSize 500 gives the latest-version
    				// dialog; size 300 and totalSize 500 gives the choice dialog; size 300 and
    				// totalSize 0 gives the APK dialog with an Exit button.
    				if ((0 == result.size) && (updatetype == "updateapk"))
    				{
    					UpdateSource src = UpdateSource.getInstance();
    					String apkVersion = src.getApkVersion();
    					String dataVersion = src.getDataVersion();
    					  Apkver.setText(getString(R.string.updateapk_result_current_ver_is_latest, apkVersion));
    			      Dataver.setText(getString(R.string.updatedata_result_current_ver_is_latest, dataVersion));
    					
    					String title = getString(R.string.update_dlg_title_tip);
    					// The HTML line break joins the two strings, and Html.fromHtml renders it
    					// in the message.
    					String content = getString(R.string.update_result_failed_current_ver_latest) + "<br>" + getString(R.string.updateapk_result_current_ver_is_latest, apkVersion);
    					
    					DialogBuilder builder = new DialogBuilder(MainActivity.this);
    					builder.setTitle(title);
    					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();								
							}
						});
    					builder.setMessage(Html.fromHtml(content));
    					builder.build().show();	
    					
    				}else
    				if ((0 == result.totalSize) && (updatetype == "updatedata"))
    				{
    					UpdateSource src = UpdateSource.getInstance();
    					String apkVersion = src.getApkVersion();
    					String dataVersion = src.getDataVersion();
    					  Apkver.setText(getString(R.string.updateapk_result_current_ver_is_latest, apkVersion));
    			      Dataver.setText(getString(R.string.updatedata_result_current_ver_is_latest, dataVersion));
    					
					String title = getString(R.string.update_dlg_title_tip);
					String content = getString(R.string.update_result_failed_current_ver_latest) + "<br>" + getString(R.string.updatedata_result_current_ver_is_latest, dataVersion);
					
					DialogBuilder builder = new DialogBuilder(MainActivity.this);
					builder.setTitle(title);
					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();								
						}
					});
					builder.setMessage(Html.fromHtml(content));
					builder.build().show();	
					
    				}
    				else if ((0 != result.size) && (0 != result.totalSize)) {
    					// 询问要更新哪个
    					showAllUpdateDialog(task, result);
    				} else if ((0 != result.size) && (updatetype == "updateapk")) {
    					// 要安装apk
    					showApkUpdateDialog(result, task, true);
    				} else if ((0 != result.totalSize) && (updatetype == "updatedata")) {
    					// 要更新资源库
    					showDataUpdateDialog(task, result);
    				}
 			  } else {
 				 // 检查更新出错
 				int code = task.getErrorCode();
 				String errorsring = getErrorDescription(code);
 				Toast.makeText(MainActivity.this, errorsring, Toast.LENGTH_LONG).show();

 			}
    			// Reset after every check result, success or error. A later result without a new
    			// request then matches neither zero-size branch.
    			updatetype = "";
 			break;
    		}
    		case UPDATE_UPDATE_APK: {
    			// 关闭对话框
    			UpdateApkDialog dialog = (UpdateApkDialog)msg.obj;
    			// stopUpdate dismisses the progress dialog; its dismiss listener cancels the task
    			// and removes the monitor listener.
    			dialog.stopUpdate();
    			// 更新结果
    			DownloadTask task = dialog.updateApk;
    			if (task.getErrorCode() == 0) {
    				// apk更新完成
    				 UpdateSource source = UpdateSource.getInstance();
        				// On success only UpdateSource.reload is called; no dialog or toast is
        				// shown.
        				source.reload();
    			  } else {
    				// apk更新出错
    	 			int errorCode = task.getErrorCode();
    	 			String errorsring = getErrorDescription(errorCode);
    	 			Toast.makeText(MainActivity.this, errorsring, Toast.LENGTH_LONG).show();

    			}
    			break;
    		}
    		
    		case UPDATE_UPDATE_DATA: {
    			// 关闭对话框
    			UpdateDataDialog dialog = (UpdateDataDialog)msg.obj;
    			dialog.stopUpdate();
    			// 更新结果
    			DataDownloadTask task = dialog.updateData;
    			if (task.getErrorCode() == 0) {
    				// 资源库更新完成
    		        DialogBuilder builder = new DialogBuilder(MainActivity.this);
    		        
    		        builder.setTitle(R.string.update_dlg_title_tip);
    		    	// The success message shows the data version as UpdateSource reports it after
    		    	// the download.
    		    	UpdateSource src = UpdateSource.getInstance();
    		    	String version = src.getDataVersion();

    		        builder.setMessage(String.format(getString(R.string.update_success), version));
    		        
    		        
    		        builder.setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
    					
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();								
    					}
    				});
    		        builder.build().show();

    		        // Refreshes both labels so the new data version appears on the main screen.
    		        updateVersionStatus();
    			  } else {
    				// 资源库更新出错
	    				int errorCode = task.getErrorCode();
	    				String errorsring = getErrorDescription(errorCode);
	    				Toast.makeText(MainActivity.this, errorsring, Toast.LENGTH_LONG).show();
    			}
    			break;
    		}
    		
    	}
    };
};

/**
 * Removes the virus_prefs_frag and pro_prefs_frag fragments and shows a new SettingsDialogFragment
 * tagged "Settings", all in one transaction. DialogFragment.show commits ft.
 */
private void showSettingsDialog() {
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.setReorderingAllowed(false);
    Fragment prev = getFragmentManager().findFragmentById(R.id.virus_prefs_frag);
    if (prev != null) {
        ft.remove(prev);
    }
    prev = getFragmentManager().findFragmentById(R.id.pro_prefs_frag);
    if (prev != null) {
        ft.remove(prev);
    }

    DialogFragment newFragment = SettingsDialogFragment.newInstance("Enter Something", this);
    newFragment.show(ft, "Settings");
}

private void startUpgradeNetwork()
{
     // A forced check that leaves updatetype unchanged.
     startUpdate(true);
}

private void startUpdate(boolean forceCheck) {
    // Without an active network, shows a dialog whose settings button opens a fixed system
    // settings activity; a missing activity is ignored. Otherwise starts an UpdateCheckDialog with
    // forceCheck and stores the current time as the last update time, before the check has any
    // result.
    if (!NetworkUtils.hasActiveNetwork(this)) {
    	ButtonActions actions = new ButtonActions() {
			@Override
			public void rightbtn() {
			}

			@Override
			public void leftbtn() {
				try {
					Intent intent = new Intent();
					ComponentName cn = new ComponentName("com.konka.systemsetting",
							"com.konka.systemsetting.MainActivity");
					intent.setComponent(cn);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 没有系统设置界面时忽略
				}
			}
		};
	  // 提示检查网络
	  DialogHelper.buildMessageDialog(this, R.string.update_dlg_title_tip, getString(R.string.update_dlg_no_available_network_msg), R.string.update_btn_setting_net, actions).show();
	} else {
        // 检查更新
        new UpdateCheckDialog(this).startCheck(forceCheck);
        // 记录此次更新时间
        ProtectionStats.getInstance(this).setLastUpdateTime(System.currentTimeMillis());
    }
}

/**
 * Last choice dialog built by showAllUpdateDialog. The Yes button in showApkUpdateDialog closes it
 * when an APK download starts from the details link.
 */
AppDialog allUpdateDialog;
final void showAllUpdateDialog(final UpdateTask updateCheck, final UpdateResult result) {

	 // Offers two radio choices: the first is labelled with result.size and the second, data only,
	 // with result.totalSize. The details link opens the APK dialog with exit false.
	 LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	 
	 final View layout = layoutInflater.inflate(R.layout.update_apk_or_dbfiles_layout, null);
	 
	 final TextView updayeApkMsg = ((TextView)layout.findViewById(R.id.update_apk_or_dbfiles_message));
	 // Puts initial focus on the message text, so remote navigation starts there.
	 updayeApkMsg.requestFocus();
	
	final TextView updateApkdetails  = ((TextView)layout.findViewById(R.id.update_apk_details));
	updateApkdetails.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showApkUpdateDialog(result, updateCheck, false);		
		}
	});
	final RadioButton apkAndDataButton = (RadioButton)layout.findViewById(R.id.update_apk_checkbox);
	apkAndDataButton.setText(getString(R.string.update_apk_and_data, SizeFormatter.format(result.size)));
	
	final RadioButton dataButton = (RadioButton)layout.findViewById(R.id.update_dbfiles_checkbox);
	dataButton.setText(getString(R.string.update_data_only, SizeFormatter.format(result.totalSize)));

    String content = getString(R.string.update_dlg_ctent_query_download_inst_new_package_new_dbfiles, VersionComparator.formatVersion(result.version));
    
    DialogBuilder builder = new DialogBuilder(this);
    builder.setTitle(getString(R.string.update_dlg_title_tip));
    builder.setMessage(content);
    builder.setView(layout);
    
    builder.setPositiveButton(getString(R.string.update_btn_yes), new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only one download starts: the APK download for the first button or the data download
			// for the second. If neither is checked, Yes only closes the dialog.
			if (apkAndDataButton.isChecked()) {
				// apk
				new UpdateApkDialog(MainActivity.this).startUpdate(updateCheck);
			} else if (dataButton.isChecked()) {
				// db
				new UpdateDataDialog(MainActivity.this).startUpdate(updateCheck);
			}
			dialog.dismiss();
		}
	});
    
    builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			
		}
	});
    
    allUpdateDialog = builder.build();
    allUpdateDialog.show();
    
}

final void showApkUpdateDialog(UpdateResult result, final UpdateTask updateCheck, boolean exit) {

	// exit picks the label of the negative button: main_menu_exit when called after a check, the
	// cancel string when opened from the choice dialog. In both cases the button only dismisses.
	String version = result.version;
	String notify = result.description;
    String content = getString(R.string.update_dlg_ctent_query_download_inst_new_package, 
    		VersionComparator.formatVersion(UpdateSource.getInstance().getApkVersion()),
    		VersionComparator.formatVersion(version), 
    		SizeFormatter.format(result.size)) + "<br>" + notify;
 
    DialogBuilder builder = new DialogBuilder(this);
    builder.setTitle(getString(R.string.update_dlg_title_tip));
    builder.setMessage(Html.fromHtml(content));
    builder.setNegativeButton(getString(exit ? R.string.main_menu_exit : R.string.private_list_mulit_chose_cancel), new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});
    
    builder.setPositiveButton(getString(R.string.update_btn_yes), new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes the choice dialog, if it is open, so both dialogs do not stay on screen
			// during the download.
			if(allUpdateDialog != null && allUpdateDialog.isShowing())
			{
				allUpdateDialog.dismiss();
			}
			new UpdateApkDialog(MainActivity.this).startUpdate(updateCheck);
			dialog.dismiss();
		}
	});
    
    builder.build().show();
}

final void showDataUpdateDialog(final UpdateTask updateCheck, final UpdateResult result)
{
	
    // Asks whether to download data version result.dataVersion of result.totalSize bytes; Yes
    // starts an UpdateDataDialog.
    DialogBuilder builder = new DialogBuilder(this);
    builder.setTitle(getString(R.string.update_dlg_title_tip));
    builder.setMessage(getString(R.string.update_dlg_ctent_query_download_update_dbfiles, result.dataVersion, SizeFormatter.format(result.totalSize)));
    
    builder.setNegativeButton(R.string.update_btn_cancel , new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			
		}
	});
    
    builder.setPositiveButton(getString(R.string.update_btn_yes), new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			new UpdateDataDialog(MainActivity.this).startUpdate(updateCheck);
			dialog.dismiss();
		}
	});
    
    builder.build().show();
    
}


final String getErrorDescription(int code) {
	// Builds update_failed, then a cause, then update_failed_code formatted with the code.
	// Example: 8 gives the failed text, the not-enough-disk-space text and the code text for 8. An
	// unlisted code such as 1 gets the unknown exception text.
	String errorstring = getString(R.string.update_failed);
	switch (code) {
	// 网络错误
	case 3:
	case 4:
	case 9:
	case 10:
		errorstring += getString(R.string.update_failed_by_network);
		break;
	case 5:
	case 6:
	case 7:
		// sdcard错误
		errorstring += getString(R.string.update_failed_by_sdcard);
		break;
	case 8:
		// 磁盘空间不足
		errorstring += getString(R.string.update_result_failed_no_enough_disk_space);
		break;
	default:
		errorstring += getString(R.string.update_result_failed_unknow_exception);
		break;
	}
	
	errorstring += getString(R.string.update_failed_code, code);
	return  errorstring;
}

/**
 * keyCode is the Android page key code: KEYCODE_PAGE_DOWN moves to the next tab and
 * KEYCODE_PAGE_UP to the previous one. Movement stops at tabs 0 and 3. details must already be
 * set.
 */
private void Page_Up_Down(int keyCode)
{
	// Example: on tab 1, PAGE_DOWN calls showDetails(2) and checks button3. On tab 3, PAGE_DOWN
	// does nothing, and on tab 0, PAGE_UP does nothing.
	int index = details.getShownIndex();
	if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN)// next
	{
		if(index < 3)
		{
			showDetails(index+1);
			index +=1;
			switch(index)
			{
			case 1:
				button2.setChecked(true);
				break;
			case 2:
				button3.setChecked(true);
				break;
			case 3:
				button4.setChecked(true);
				break;
				default:break;
			}
		}
	}
	else if (keyCode == KeyEvent.KEYCODE_PAGE_UP)// previous
	{
		if(index > 0)
		{
			showDetails(index-1);
			index -=1;
			switch(index)
			{
			case 0:
				button1.setChecked(true);
				break;
			case 1:
				button2.setChecked(true);
				break;
			case 2:
				button3.setChecked(true);
				break;	
				default:break;
			}
		}
	}
	
}

/**
 * Every key, whether handled here or not, is also passed to super.onKeyDown, and its return value
 * is returned.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch(keyCode)
	{
	case KeyEvent.KEYCODE_BACK:
		// Back opens an exit confirmation; its left button finishes the activity and its right
		// button does nothing.
		ButtonActions actions = new ButtonActions() {

			@Override
			public void rightbtn() {
				
			}

			@Override
			public void leftbtn() {
				finish();
			}
		};
		AppDialog dialog = DialogHelper.buildMessageDialog(MainActivity.this, R.string.main_menu_exit, getString(R.string.aaa_confirm_exit),
				R.string.btn_ok, actions);
		dialog.show();
		break;
	case KeyEvent.KEYCODE_MENU:
		if(!settingDialogDisplayed) {
        	settingDialogDisplayed = true;
        	showSettingsDialog();
		}
		break;
	case KeyEvent.KEYCODE_PAGE_UP:
		Page_Up_Down(KeyEvent.KEYCODE_PAGE_UP);
		break;
	case KeyEvent.KEYCODE_PAGE_DOWN:
		Page_Up_Down(KeyEvent.KEYCODE_PAGE_DOWN);
		break;
	// The green and yellow program keys do the same as the two update icons.
	case KeyEvent.KEYCODE_PROG_GREEN:
		updatetype ="updateapk";
		startUpdate(true);
		break;
	case KeyEvent.KEYCODE_PROG_YELLOW:
	    updatetype ="updatedata";
	    startUpdate(true);
		break;
	default:
		break;	
	}
	return super.onKeyDown(keyCode, event);
}
}
