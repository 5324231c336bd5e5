package com.drarivik.mguard.smarttv;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mounted external storage roots: the primary external storage and every other mounted
 * storage volume (SD cards, USB drives).
 */
public class ExternalStorageHelper {

	private final Context mContext;

	private ExternalStorageHelper(Context context) {
		mContext = context;
	}

	public static ExternalStorageHelper getInstance(Context context) {
		return new ExternalStorageHelper(context.getApplicationContext());
	}

	public List<String> getExtStorageList() {
		List<String> list = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			list.add(Environment.getExternalStorageDirectory().getPath());
		}
		StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
		for (StorageVolume volume : sm.getStorageVolumes()) {
			File dir = volume.getDirectory();
			if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())
					&& !list.contains(dir.getPath())) {
				list.add(dir.getPath());
			}
		}
		return list;
	}

	/** The first mounted root, or null when none is mounted. */
	public String getFirstStoragePath() {
		List<String> list = getExtStorageList();
		return list.isEmpty() ? null : list.get(0);
	}
}
