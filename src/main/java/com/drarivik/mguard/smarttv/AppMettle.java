/*
 * Holds an installed app's info with its optional scan verdict, APK size and modification time,
 * and derives its display category, icon, label, version and date from them. It is Parcelable
 * through AppMettleCreator. writeToParcel writes the app info, a bundle holding the verdict, the
 * time and the size, and the Parcel constructor reads them back in that same order. isUiSelected
 * is not written, so a copy read from a parcel has it false.
 */
package com.drarivik.mguard.smarttv;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.drarivik.mguardkktv.R;
import com.ixvatra.security.model.RiskItem;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * App基本信息
 */
public class AppMettle implements Parcelable,Serializable {
    private static final long serialVersionUID = 8742546823822810757L;
	public ApplicationInfo mAppInfo;
    public RiskItem mMalwareModel;
    public long mFileSize;
    public boolean isUiSelected;
    public long mModifyTime;

    /**
     * Only two of the four categories are returned here: Trojan when a verdict exists and isMax is
     * true, and Safety otherwise, including when there is no verdict.
     */
    public MalwType mtype() {
        if (mMalwareModel == null) {
            return MalwType.Safety;
        } else if (mMalwareModel.isMax()) {
            return MalwType.Trojan;
        } else {
            return MalwType.Safety;
        }
    }

    /**
     * Takes size and time from the APK at publicSourceDir; if that throws, both are 0, and File
     * also reports 0 for a missing file.
     */
    public AppMettle(ApplicationInfo appInfo, RiskItem malwareModel) {
        this.isUiSelected = false;
        final String apkPath = appInfo.publicSourceDir;
        try {
            File mFile = new File(apkPath);
            mModifyTime = mFile.lastModified();
            mFileSize = mFile.length();
        } catch (Exception e) {
            mModifyTime = 0;
            mFileSize = 0;

        }
        this.mAppInfo = appInfo;
        this.mMalwareModel = malwareModel;
    }
    
    AppMettle(Parcel in){
    	this.mAppInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
    	Bundle bundle = in.readBundle();
    	 // The verdict is read under the class's simple name, the same key writeToParcel uses.
    	 this.mMalwareModel  = (RiskItem) bundle.getSerializable(RiskItem.class.getSimpleName());
    	 this.mModifyTime = in.readLong();
    	 this.mFileSize = in.readLong();
    }
    
    /**
     * MO安全应用识别
     * */
    public boolean isMoSecurity(){
      final String PKG_MO_SECURITY = "com.drarivik.mguard";
    	return mAppInfo.packageName.equals(PKG_MO_SECURITY);
    }

    /**
     * Uses the default time zone, so a time of 0 from an unreadable file formats as the epoch in
     * local time.
     */
    public String getDatetime() {
        SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return time.format(mModifyTime);
    }

    /**
     * 获取Icon
     */
    public Drawable getIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return mAppInfo.loadIcon(packageManager);
    }
    /**
     * 获取应用名称
     */
    public String getLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return mAppInfo.loadLabel(packageManager).toString();
    }
    /**
     * 获取应用的版本名称
     */
	public String getVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		String versionName;
		try {
			pi = pm.getPackageInfo(mAppInfo.packageName, 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			// A package that is no longer installed gives a single space rather than null.
			versionName = " ";
			e.printStackTrace();
		}
		return versionName;
	}
    /**
     * 获取APK文件路径
     */
    public String getApkPath(Context context) {
        return mAppInfo.publicSourceDir;
    }
    /**
     * 判断是否是系统应用
     */
    public boolean isSystemApp() {
        return mAppInfo != null
                && (mAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(mAppInfo, flags);
		Bundle bundle = new Bundle();
		bundle.putSerializable(RiskItem.class.getSimpleName(), mMalwareModel);
		dest.writeBundle(bundle);
		dest.writeLong(mModifyTime);
		dest.writeLong(mFileSize);
	}
	
	/**
	 * Required by Parcelable; it is declared with the raw type but holds an AppMettleCreator.
	 */
	public static final Parcelable.Creator CREATOR = new AppMettleCreator();

	public enum MalwType {
		/**
		 *用来描述 应用详情中标题对应的颜色
		 */
		Trojan(R.string.security_trojan, R.color.kn_security_trojan),
		/**
		 *用来描述 应用详情中标题对应的颜色
		 */
		Malware(R.string.security_malware, R.color.kn_security_malware),
		/**
		 *用来描述 应用详情中标题对应的颜色
		 */
		Caution(R.string.security_caution, R.color.kn_security_caution),
		/**
		 *用来描述 应用详情中标题对应的颜色
		 */
		Safety(R.string.security_safety, R.color.kn_security_sofety);

	    /**
	     * String and color resource ids used to show the category.
	     */
	    final int name, color;

	    MalwType(int name, int color) {
	        this.name = name;
	        this.color = color;
	    }
	}
}
