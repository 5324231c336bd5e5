package com.ixvatra.security.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.drarivik.mguard.smarttv.ExternalStorageHelper;
import com.ixvatra.security.Config;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where updates come from and what is installed: the update server's address and files, the
 * installed app version, and the installed data version with each data file's id, name and
 * version. The data files are the scan engine's databases (VirusDb). Update tasks run one at a
 * time on its worker thread.
 */
public final class UpdateSource {

    private static final String PREFS = "update_source";

    /** Version of the data that ships with the app. */
    private static final String INITIAL_VERSION = "1.0.0.0";

    /** Data file ids and the names of their files in the app's database folder. */
    private static final String[][] DATA_FILES = {
        { "malware", "malware.db" },
        { "white", "white.db" },
    };

    private static final UpdateSource INSTANCE = new UpdateSource();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private volatile boolean ready;

    private volatile String apkVersion;

    public static UpdateSource getInstance() {
        return INSTANCE;
    }

    /** Makes the data folder and reads the installed versions; the source is ready after it. */
    public void init(Context context) {
        context.getDatabasePath(DATA_FILES[0][1]).getParentFile().mkdirs();
        reload();
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /** Reads the installed app version again. */
    public void reload() {
        apkVersion = readInstalledVersion();
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** The installed app version, as read at the last reload. */
    public String getApkVersion() {
        if (apkVersion == null) {
            reload();
        }
        return apkVersion;
    }

    /** True when the app installed now has the given version. */
    public boolean isSameVersion(String version) {
        return VersionComparator.compare(version, readInstalledVersion()) == 0;
    }

    /** The update server's address (the server_url setting), ending in '/'. */
    public String getBaseUrl() {
        String url = Config.getServerUrl(context());
        return url.endsWith("/") ? url : url + "/";
    }

    public String getInfoPath() {
        return "app/version.ini";
    }

    /** The app version file, asked for an app installed to the external storage. */
    public String getExternalInfoPath() {
        return getInfoPath() + "?storage=external";
    }

    public String getDataInfoPath() {
        return "data/version.ini";
    }

    public void clearCache() {
        CacheManager.getInstance().clear();
    }

    public String getDataVersion() {
        return prefs().getString("data", INITIAL_VERSION);
    }

    public void setDataVersion(String version) {
        prefs().edit().putString("data", version).commit();
    }

    public boolean hasFile(String id) {
        return getFileName(id) != null;
    }

    /** @return the file name of a data file id, or null for an unknown id */
    public String getFileName(String id) {
        for (String[] file : DATA_FILES) {
            if (file[0].equals(id)) {
                return file[1];
            }
        }
        return null;
    }

    public String getFileVersion(String id) {
        return prefs().getString("file." + id, INITIAL_VERSION);
    }

    public void setFileVersion(String id, String version) {
        prefs().edit().putString("file." + id, version).commit();
    }

    /** Where the data file of an id is kept. */
    public String getFilePath(String id) {
        return context().getDatabasePath(getFileName(id)).getPath();
    }

    /**
     * Where the downloaded app package is kept: the first external storage, which the package
     * installer can read.
     */
    public String getTempPath() {
        Context context = context();
        String dir = ExternalStorageHelper.getInstance(context).getFirstStoragePath();
        if (dir == null) {
            dir = context.getCacheDir().getPath();
        }
        return new File(dir, "mosecurity.apk").getPath();
    }

    /** Starts the package installer on the downloaded package. */
    public boolean install(DownloadRequest request) {
        File file = new File(getTempPath());
        if (!file.isFile() || (request.size != 0 && file.length() != request.size)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context().startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String readInstalledVersion() {
        Context context = context();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Context context() {
        return MoSecurityApplication.getContext();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
