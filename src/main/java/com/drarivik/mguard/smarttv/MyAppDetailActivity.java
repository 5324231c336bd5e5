/*
 * Shows a detail screen for one installed app, handed in as an AppMettle parcelable extra, and
 * lets the user uninstall it or run a network query on its APK. onCreate first resolves the
 * PackageInfo and closes the screen if the package no longer exists, so every later step can read
 * mPackageInfo. It then fills the header (icon, label, version, install time and safety level),
 * hides the risk description and action rows, and shows either a permission list from
 * AppSecurityPermissions or a no-permission text. The storage size arrives asynchronously through
 * a reflective PackageManager call, and its callback posts the total back to the UI thread.
 */
package com.drarivik.mguard.smarttv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.mguardkktv.R;
import com.hoi.permission.AppSecurityPermissions;
import com.ixvatra.security.util.NetworkUtils;
import com.ixvatra.security.util.DialogHelper;
import com.ixvatra.security.util.QueryController;
import com.ixvatra.security.util.SizeFormatter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MyAppDetailActivity extends Activity {

	private PackageManager mPackageManager;
	private ApplicationInfo mApplicationInfo;
	private PackageInfo mPackageInfo;
    private RelativeLayout security_detail_relative_top;
    private RelativeLayout security_detail_relative_top_right;
    private LinearLayout security_detail_linear_bottoms;
    private Button security_detail_button_uninstall;
    private Button security_detail_button_netquery;
    private RelativeLayout security_detail_relative_app_img;
    private ImageView security_detail_icon;
    
    private TextView security_detail_app_name;
    private TextView security_detail_app_version;
    TextView security_detail_app_mem;
    private TextView security_detail_app_corporation;
    private TextView security_detail_app_level;
    private TextView security_detail_app_running;
    private RelativeLayout security_detail_relative_mid;
    private TextView security_detail_app_summary_title;
    private TextView security_detail_app_summary_content;
    private TextView security_detail_app_action_title;
    private TextView security_detail_app_action_content;
    private TextView security_detail_app_permission_title;
    private LinearLayout security_permission_list;    //权限列表
    private TextView security_detail_no_permission;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.kn_malware_app_detail);
        
        // The extra must be stored under the AppMettle class name as key; neither getExtras() nor
        // the parcelable is null-checked before use.
        final AppMettle appMettle = getIntent().getExtras().getParcelable(AppMettle.class.getName());
        mApplicationInfo = appMettle.mAppInfo;
        mPackageManager = getPackageManager();
        try {
            // Flags 0 request only basic fields such as versionName and versionCode, which is all
            // the header needs; if the app was removed after the list was built, the activity ends
            // here before any view is bound.
            mPackageInfo = mPackageManager.getPackageInfo(mApplicationInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            finish();
            return ;
        }
        
        //底部两个button的布局
        security_detail_linear_bottoms = (LinearLayout) findViewById(R.id.security_detail_linear_bottoms);
        security_detail_button_uninstall = (Button) findViewById(R.id.security_detail_button_uninstall);
        security_detail_button_netquery = (Button) findViewById(R.id.security_detail_button_netquery);
        
        //设置卸载和网络查询两个button的事件
        security_detail_button_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is handed to the system uninstall screen, and finish() runs right after,
                // so this screen does not wait for the outcome.
                uninstallPackage(appMettle.mAppInfo.packageName);
                finish();
            }
        });
        
        security_detail_button_netquery.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                // With no active network only a tip dialog appears; otherwise a QueryController is
                // started on the app's publicSourceDir, which is the APK path.
                if(!NetworkUtils.hasActiveNetwork(MyAppDetailActivity.this)){
                    DialogHelper.showNetworkTip(MyAppDetailActivity.this);
                }else{
                    final QueryController controller = new QueryController();
                    // The Handler is created inside onClick on the main thread, so it is bound to
                    // the main looper; any message it gets closes the controller and shows the
                    // success toast, since msg.what is not checked.
                    controller.start(MyAppDetailActivity.this, appMettle.mAppInfo.publicSourceDir, new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            controller.close();
                            Toast.makeText(MyAppDetailActivity.this, R.string.security_detail_query_success, Toast.LENGTH_LONG).show();
                            msg.obj = null;
                        }
                    });
                }
            }
        });
        
        //若是系统应用则不可以删除
        security_detail_button_uninstall.setEnabled(!appMettle.isSystemApp());
        
        //顶部的布局，包括app的icon和name等信息
        security_detail_relative_top = (RelativeLayout) findViewById(R.id.security_detail_relative_top);
        security_detail_relative_app_img = (RelativeLayout) findViewById(R.id.security_detail_relative_app_img);
        security_detail_icon = (ImageView) findViewById(R.id.security_detail_icon);
        security_detail_icon.setImageDrawable(appMettle.getIcon(this));
        security_detail_relative_top_right = (RelativeLayout) findViewById(R.id.security_detail_relative_top_right);
        security_detail_app_name = (TextView) findViewById(R.id.security_detail_app_name);
        security_detail_app_name.setText(appMettle.getLabel(this));
        security_detail_app_version = (TextView) findViewById(R.id.security_detail_app_version);
        // The version reads as the prefix plus versionName and versionCode in brackets, e.g.
        // "2.1(21)" for name 2.1 and code 21; a null versionName is concatenated as "null".
        security_detail_app_version.setText(getString(R.string.security_detail_version) 
                + mPackageInfo.versionName + "("
                + mPackageInfo.versionCode + ")");
        // Left empty here and filled only by the size callback below, so it stays blank if the
        // size lookup fails at any step.
        security_detail_app_mem = (TextView) findViewById(R.id.security_detail_app_mem);
        security_detail_app_corporation = (TextView) findViewById(R.id.security_detail_app_corporation);
        security_detail_app_corporation.setText(getString(R.string.security_detail_instime) + appMettle.getDatetime());
        security_detail_app_level = (TextView) findViewById(R.id.security_detail_app_level);
        // The safety level label is the string resource whose id is carried by the app's MalwType.
        security_detail_app_level.setText(getString(R.string.security_detail_safelevel) + getString(appMettle.mtype().name));
        security_detail_app_running = (TextView) findViewById(R.id.security_detail_app_running);
        
        // 隐藏“风险描述”
        //下面的布局
        security_detail_relative_mid = (RelativeLayout) findViewById(R.id.security_detail_relative_mid);
        security_detail_app_summary_title = (TextView) findViewById(R.id.security_detail_app_summary_title);
        security_detail_app_summary_title.setVisibility(View.GONE);
        security_detail_app_summary_content = (TextView) findViewById(R.id.security_detail_app_summary_content);
        security_detail_app_summary_content.setVisibility(View.GONE);
        security_detail_app_action_title = (TextView) findViewById(R.id.security_detail_app_action_title);
        security_detail_app_action_title.setVisibility(View.GONE);
        security_detail_app_action_content = (TextView) findViewById(R.id.security_detail_app_action_content);
        security_detail_app_action_content.setVisibility(View.GONE);
        
        //权限列表的显示
        security_detail_app_permission_title = (TextView) findViewById(R.id.security_detail_app_permission_title);
        security_permission_list = (LinearLayout) findViewById(R.id.security_permission_list);
        security_detail_no_permission = (TextView) findViewById(R.id.security_detail_no_permission);
        
        
        // The permission view is added only when at least one permission is counted; otherwise the
        // placeholder TextView gets the no-permission text.
        AppSecurityPermissions asp = new AppSecurityPermissions(this, mApplicationInfo.packageName);
		if(asp.getPermissionCount() > 0){
			View perView = asp.getPermissionsView();
			security_permission_list.addView(perView);
		}
		else{
			security_detail_no_permission.setText(R.string.security_detail_no_permission);
		}
        
        //应用程序占用空间的显示
        Method getPackageSizeInfo;
        try {
            // getPackageSizeInfo(String, IPackageStatsObserver) is not part of the public
            // PackageManager API, so it is looked up by reflection; any exception from the lookup
            // or the invoke is only printed, and the size row stays blank.
            getPackageSizeInfo = mPackageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            try{
                getPackageSizeInfo.invoke(mPackageManager, mApplicationInfo.packageName, new IPackageStatsObserver.Stub(){
    
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                        // On failure the callback returns without touching any view.
                        if (!succeeded) {
                            return;
                        }
                        long codeSize = pStats.codeSize;
                        long dataSize = pStats.dataSize;
                        long cacheSize = pStats.cacheSize;
                        // The total is code plus data plus cache, e.g. 12,000,000 + 3,000,000 +
                        // 1,000,000 = 16,000,000 bytes, which SizeFormatter turns into display
                        // text; it is final so the Runnable can capture it.
                        final long mem = codeSize + dataSize + cacheSize;
                        // The observer runs on a binder thread; the view is set on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                security_detail_app_mem.setText(getString(R.string.security_detail_mem) 
                                        + SizeFormatter.formatSize(mem));
                            }
                        });
                    }
    
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
	}

	/**
	 * 删除这个包
	 */
	final void uninstallPackage(String packageName) {
        // ACTION_DELETE with a "package:" URI opens the system confirmation dialog for
        // uninstalling that package, started with request code 1.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        startActivityForResult(intent, 1);
    }
}
