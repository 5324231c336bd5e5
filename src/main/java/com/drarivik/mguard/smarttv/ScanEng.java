/*
 * Gives a risk verdict for files, mostly APKs, and runs three scan modes that report each verdict
 * to an Observer: a given app list, all installed apps, and every file under the external storage
 * roots. A verdict comes from a whitelist guess, then an MD5 lookup in two local VirusDb
 * instances, then an optional cloud query. startup must run first: it records the system folder
 * times, opens both databases and creates the Handler that runs every database write and reload.
 * The two static lock objects make a lookup and a close or swap of the same database wait for each
 * other.
 */
package com.drarivik.mguard.smarttv;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.hoi.antivirus.AntiVirusFunc;
import com.ixvatra.security.model.RiskItem;
import com.ixvatra.security.lookup.VirusDb;

import java.io.File;
import java.util.List;

public class ScanEng {	
	/**
	 * Bit flags combined in the flag argument and tested with a bitwise AND in scanFile, so
	 * ENG_LOCAL | ENG_CLOUND (3) enables both the local and the cloud stage.
	 */
	public static final int ENG_LOCAL = 1;
	public static final int ENG_CLOUND = 1<<1;
	public static final int ENG_UPLOAD = 1<<2;
	
	public static final int PACKAGE_FLAGS = PackageManager.GET_META_DATA;
	
	Context mContext;
	PackageManager mPackageManager;
	static final Object mWhiteDbLock = new Object();//白
	VirusDb mWhiteDb;
	static final Object mMalwareDbLock = new Object();//黑
	VirusDb mMalwareDb;
	private Handler mHandler;
	
	private static final int MSG_UPATE_DB_ITEM = 0x1;// store a scan result in the local database
	private static final int MSG_RELOAD_DB = 0x2;// reopen both databases
	
	/**
	 * Captured once in startup; guessWhite and isWantUpload compare file times against these plus
	 * one day (86,400,000 ms).
	 */
	private long mFrameworkTime = 0;
	private long mSystemAppTime = 0;
	
	public void startup(Context context) {
		mContext = context;
		mPackageManager = context.getPackageManager();
		mSystemAppTime = new File("/system/app/").lastModified();
		mFrameworkTime = new File("/system/framework/").lastModified();
		mMalwareDb = new VirusDb(mContext, false);
		mWhiteDb = new VirusDb(mContext, true);
		
		// The no-argument Handler binds to the Looper of the thread calling startup, so saves and
		// reloads queued from scanning threads run there, one at a time.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG_UPATE_DB_ITEM) {
					RiskItem itemResult = (RiskItem) msg.obj;
					if(itemResult == null) return;
					if(itemResult.title == null) return;
					// isMax picks the malware database; every other result that reaches here goes
					// to the white database.
					if(itemResult.isMax()) {
						synchronized (mMalwareDbLock) {
							if(mMalwareDb != null)
								mMalwareDb.save(itemResult);
						}
					} else {				
						synchronized (mWhiteDbLock) {
							if(mWhiteDb != null)
								mWhiteDb.save(itemResult);					
						}
					}
				} else if(msg.what == MSG_RELOAD_DB) {
					synchronized (mMalwareDbLock) {
						if(mMalwareDb != null)
							mMalwareDb.close();
						mMalwareDb = new VirusDb(mContext, false);
					}
					synchronized (mWhiteDbLock) {
						if(mWhiteDb != null)
							mWhiteDb.close();
						mWhiteDb = new VirusDb(mContext, true);							
					}
				}
			}			
		};
	}

	public void shutdown() {
		// Pending messages are dropped first, since a queued reload would otherwise open new
		// databases after shutdown has closed them.
		mHandler.removeMessages(MSG_UPATE_DB_ITEM);
		mHandler.removeMessages(MSG_RELOAD_DB);
		synchronized (mMalwareDbLock) {
			if(mMalwareDb != null) {
				mMalwareDb.close();
				mMalwareDb = null;
			}
		}
		synchronized (mWhiteDbLock) {
			if(mWhiteDb != null) {
				mWhiteDb.close();
				mWhiteDb = null;
			}
		}
		mPackageManager = null;
	}
	
	/**
	 * The reload runs later on the handler thread; lookups already in progress finish on the old
	 * instances, which are closed and swapped under the same locks.
	 */
	public void setDbUpdated() {
		mHandler.sendEmptyMessage(MSG_RELOAD_DB);
	}
	
	public interface Observer {
		boolean Notify(float fRatio, String path, RiskItem risk,
				ApplicationInfo appInfo);
	}
	
	public boolean scanFiles(List<AppMettle> list, Observer observer, int flag) {
		InternalScanFiles internal = new InternalScanFiles(this, observer, flag);
		return internal.scan(list);
	}

	public boolean scanInstalled(Observer observer, int flag) {
		InternalScanInstalled internal = new InternalScanInstalled(this, observer, flag);		
		return internal.scan();
	}
	
	public boolean scanSDCard(Observer observer, int flag) {
		InternalScanSDCard internal = new InternalScanSDCard(this, observer, flag);		
		return internal.scan();
	}

	/**
	 * Accepts only 32-character strings, the length of a hex MD5, and rejects one fixed value.
	 */
	private boolean isVaildMd5(String title) {
		return (title != null) && (title.length() == 32) &&
					!(title.equals("00000000000000000000000000000000"));
	}
	
	/**
	 * Returns a RiskItem, never null; item may carry a precomputed MD5 in title, which skips
	 * hashing the file.
	 */
	public RiskItem scanFile(String path, int flag, RiskItem item) {
		RiskItem itemResult = null;  
		String title = null;
		if(item != null && item.title != null) {
			title = item.title;
		}
		File file = new File(path);
		// A whitelist guess short-circuits both lookups and returns score 0 with the caller's
		// title, which may be null.
		if(guessWhite(file)) {
			itemResult = new RiskItem();
			itemResult.score = 0;
			itemResult.title = title;
		} else {
			if((flag & ENG_LOCAL) != 0) {
				if(title == null) {
					title = new AntiVirusFunc().getFileMd5(path);
				}
				if(isVaildMd5(title)) { 
					// The malware database is asked first, so a match there wins over one in the
					// white database.
					synchronized (mMalwareDbLock) { 
						if(mMalwareDb != null) {
							itemResult = mMalwareDb.findByMd5(title);
						}
					}
					if(itemResult == null) {
						synchronized (mWhiteDbLock) {
							if(mWhiteDb != null) {
								itemResult = mWhiteDb.findByMd5(title);
							}
						}
					}
				}
			}
			if(itemResult == null || itemResult.isValid()) {
				if((flag & ENG_CLOUND) != 0) {
					// nouploadable ends up false only when ENG_UPLOAD is set, neither item has
					// score 4, and isWantUpload accepts the file.
					boolean nouploadable = true;
					if((flag & ENG_UPLOAD) != 0) {
						if(item != null && item.score == 4) {
							nouploadable = true;
						} else if(itemResult != null && itemResult.score == 4) {
							nouploadable = true;
						} else {
							nouploadable = !isWantUpload(file);
						}
					}
					// The cloud answer replaces any local result, even when it is null.
					itemResult = MalwareCloudQuery.doQuery(path, nouploadable);
					if(itemResult != null) {
						itemResult.title = title;
						if(!itemResult.isValid()) {// store the cloud result in the local database
							mHandler.sendMessage(mHandler.obtainMessage(MSG_UPATE_DB_ITEM, itemResult));
						}					
					}
				}			
			}
			// With no answer from any stage the result gets score 1.
			if(itemResult == null) {
				itemResult = new RiskItem();
				itemResult.score = 1;
			}
			if(itemResult.title == null) {
				itemResult.title = title;
			}
		}
		return itemResult;
	}
	
	public void notifyUploadOk(RiskItem result) {
		if(result.score == 4) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_UPATE_DB_ITEM, result));
		}
	}
	
	/**
	 * Files in /system/app/ or last modified before one day after the system app folder changed.
	 * @param file
	 * @return
	 */
	private boolean isWantUpload(File file) {
		// For example, "/system/app/Foo.apk" passes on its path alone, and any other file passes
		// if its time is below mSystemAppTime + 86,400,000.
		return file.getPath().startsWith("/system/app/") || (file.lastModified() < (mSystemAppTime + 1000 * 60 * 60 * 24));
	}
	
	static class InternalScanFiles {
		final ScanEng engine;
		private Observer mObserver;
		private int mScanMask;
		
		public InternalScanFiles(ScanEng scanEngine, Observer observer,
				int mask) {
			engine = scanEngine;
			mObserver = observer;
			mScanMask = mask;
		}
		
		public boolean scan(List<AppMettle> list) {
			// Progress is i / size, so the first of four apps reports 0.0 and the last 0.75; a
			// false return from Notify stops the loop and makes scan return false.
			for (int i = 0; i < list.size(); i++) {
				AppMettle am = list.get(i);
				RiskItem itemResult = engine.scanFile(am.mAppInfo.publicSourceDir, mScanMask,
						am.mMalwareModel);
				if (!mObserver.Notify(1.0f * i / list.size(), am.mAppInfo.publicSourceDir,
						itemResult, am.mAppInfo)) {
					return false;
				}
			}
			return true;
		}
	}
	
	static class InternalScanInstalled {
		final ScanEng engine;
		private Observer mObserver;
		private int mScanMask;
		
		public InternalScanInstalled(ScanEng scanEngine, Observer observer,
				int mask) {
			engine = scanEngine;
			mObserver = observer;
			mScanMask = mask;
		}
		
		public boolean scan() {			
			List<ApplicationInfo> applicationInfoList = engine.mPackageManager.getInstalledApplications(PACKAGE_FLAGS);
			if(applicationInfoList != null) {
				for (int i = 0; i < applicationInfoList.size(); i++) {
					ApplicationInfo appInfo = applicationInfoList.get(i);
					RiskItem itemResult = engine.scanFile(appInfo.publicSourceDir, mScanMask, null);
					if(!mObserver.Notify((float)i/applicationInfoList.size(), appInfo.publicSourceDir, itemResult, appInfo)) {
						return false;
					}
				}
			}
			return true;
		}
	}
	
	static class InternalScanSDCard 
	{
		final ScanEng engine;
		private Observer mObserver;
		private int mScanMask;
		private long mBlockSize;
		private long mUsedBlockCount;
		
		private long mReadBlockCount;
		private long mTempReadBytes;
		
		public InternalScanSDCard(ScanEng scanEngine, Observer observer, int mask) {
			engine = scanEngine;
			mBlockSize = 1;
			mUsedBlockCount = 0;
			
			mReadBlockCount = 0;
			mTempReadBytes = 0;
			
			mObserver = observer;
			mScanMask = mask;
			// Sums used blocks over all storage roots so the progress ratio covers every root,
			// while mBlockSize keeps only the last root's block size.
			List<String> sdlist = ExternalStorageHelper.getInstance(engine.mContext).getExtStorageList();
			for(String dir:sdlist) {
				File file = new File(dir);
				StatFs stat = new StatFs(file.getPath());
				mBlockSize = stat.getBlockSize();
				mUsedBlockCount = mUsedBlockCount + stat.getBlockCount() - stat.getAvailableBlocks();
			}
		}
		
		public boolean scan() {
			List<String> sdlist = ExternalStorageHelper.getInstance(engine.mContext).getExtStorageList();
			for(String dir:sdlist) {
				if(!scan(new File(dir)))
					return false;
			}
			return true;
		}
		
		private boolean scan(File file) {
			String[] namelist = file.list();
			if(namelist == null)
				return true;
			for (int i = 0; i < namelist.length; i++) {
				StringBuilder path = new StringBuilder();
				path.append(file.getPath());
				path.append(File.separator);
				path.append(namelist[i]);
				File f = new File(path.toString());
				if (f.isDirectory()) {
					if(!scan(f)) {
						return false;
					}			
				} else {
					mTempReadBytes += f.length();
					// Bytes are carried over between files: with a 4096-byte block, a 10,000-byte
					// file adds 2 blocks and leaves 1808 bytes counted toward the next.
					if(mTempReadBytes >= mBlockSize) {
						mReadBlockCount += mTempReadBytes/mBlockSize;
						mTempReadBytes %= mBlockSize;
					}
					PackageInfo packageInfo = null;
					ApplicationInfo applicationInfo = null;
					RiskItem itemResult = null;
					String filename = path.toString();
					// Only names ending in ".apk" are scanned; other files are still reported,
					// with a null result and null ApplicationInfo.
					if (filename.endsWith(".apk")) {
						packageInfo = engine.mPackageManager.getPackageArchiveInfo(
								filename, PACKAGE_FLAGS);
						if ((packageInfo != null) && (packageInfo.applicationInfo != null))
						{
							// An archive not yet installed may have no publicSourceDir, so the
							// archive path is filled in for the Observer.
							if (packageInfo.applicationInfo.publicSourceDir == null)
							{
								packageInfo.applicationInfo.publicSourceDir = 
									filename;
							}
							applicationInfo = packageInfo.applicationInfo;
						}
						itemResult = engine.scanFile(filename, mScanMask, null);
					}
					if(!mObserver.Notify((float)mReadBlockCount/mUsedBlockCount, filename, itemResult, applicationInfo)) {
						return false;
					}
				}
			}
			return true;
		}
	}

	private static final int MAX_FILE_SIZE = 80 * 1024 * 1024;
	
	// Empty or oversized files, and system apps that look original, are treated as clean
	private boolean guessWhite(File file) { 
		// Starts true, so files of length 0 or of at least 80 MiB (83,886,080 bytes) are guessed
		// clean without any lookup.
		boolean result = true;
		long fileLen = file.length();
		if(fileLen != 0 && fileLen < MAX_FILE_SIZE) {
			String path = file.getPath();
			// The last slash at index 11 means the file sits directly in "/system/app/", not in a
			// subfolder.
			if(path.lastIndexOf('/') == 11 && path.startsWith("/system/app/")) {
				// A file changed at least a day after the framework folder, or one found when that
				// time is 0, counts as clean only if a matching ".odex" file exists beside it.
				if(mFrameworkTime == 0 || file.lastModified() >= (mFrameworkTime + 1000 * 60 * 60 * 24)) {
					int index = path.lastIndexOf('.');
					File odexfile = new File(path.substring(0, index) + ".odex");
					if(!odexfile.exists()) {
						result = false;
					}
				}
			} else {
				result = false;
			}
		}		
		return result;
	}
}
