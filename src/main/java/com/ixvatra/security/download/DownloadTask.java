package com.ixvatra.security.download;

import android.os.StatFs;

import com.drarivik.mguard.smarttv.ExternalStorageHelper;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Download task that fetches and installs a package update.
 *
 * <p>Progress is observable through {@link #getProgress()} and the
 * task runs as a {@link Runnable}.</p>
 */
public final class DownloadTask extends AbstractDownloadTask {

    /** Live progress of the in-flight transfer. */
    DownloadProgress progress = new DownloadProgress();

    /** Package descriptor checked before downloading. */
    private PackageInfo2 source;

    /** Package descriptor to download. */
    private PackageInfo2 target;

    public DownloadTask() {
        super(2);
    }

    /** @return the live progress record of this task. */
    public final DownloadProgress getProgress() {
        return progress;
    }

    /**
     * Binds this task to the checked and the downloaded package descriptors.
     *
     * @param oldInfo package descriptor checked before downloading
     * @param newInfo package descriptor to download
     */
    public final void setSources(PackageInfo2 oldInfo, PackageInfo2 newInfo) {
        this.source = oldInfo;
        this.target = newInfo;
    }

    @Override
    public final void run() {
        setErrorCode(0);
        // stage 3: verify
        advanceStage(3);
        if (!checkCancelled()) {
            performUpdate();
        }

        // stage 8: done
        advanceStage(8);
    }

    private void performUpdate() {
        try {
            if (isUpdateAvailable()) {
                UpdateSource updateSource = UpdateSource.getInstance();
                if (!updateSource.isReady()) {
                    // update source not ready
                    setErrorCode(5);
                } else {
                    String baseDir = updateSource.getApkVersion();
                    String componentName =
                        PathResolver.findSection(target, "mosecurity.apk", baseDir);
                    DownloadRequest request = new DownloadRequest();
                    request.useSection(target, componentName);
                    progress.totalBytes = request.size;

                    advanceStage(4);
                    if (updateSource.isSameVersion(
                            source.getValue("version", "mosecurity.apk"))) {
                        progress.receivedBytes = request.size;
                        advanceStage(5);
                        advanceStage(7);
                    } else {
                        // versions differ, so the package is downloaded
                        int size_needed = request.getRequiredBytes();
                        long space_available;
                        ExternalStorageHelper storage = ExternalStorageHelper
                                .getInstance(MoSecurityApplication.getContext());
                        String path = storage.getFirstStoragePath();
                        if (path == null || path.length() <= 0) {
                            space_available = -1;
                        } else {
                            StatFs stat = new StatFs(path);
                            long block_size = stat.getBlockSize();
                            long availableBlocks = stat.getAvailableBlocks();
                            space_available = block_size * availableBlocks;
                        }

                        boolean enoughSpace = true;
                        if (space_available < size_needed) {
                            enoughSpace = false;
                        }
                        if (!enoughSpace) {
                            // not enough free space on the storage
                            setErrorCode(8);
                        } else {
                            FileOutputStream fos = null;
                            int rc;
                            try {
                                fos = new FileOutputStream(
                                    updateSource.getTempPath());
                                FileSink2 sink = new FileSink2(this, fos);

                                advanceStage(5);
                                rc = downloadTo(
                                    updateSource.getBaseUrl(), request, sink);
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                            }
                            if (rc != 0) {
                                setErrorCode(rc);
                            } else if (!updateSource.install(request)) {
                                // installation failed
                                setErrorCode(7);
                            } else {
                                advanceStage(7);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            setErrorCode(3);
        } finally {
            if (getErrorCode() != 0) {
                try {
                    UpdateSource src = UpdateSource.getInstance();
                    File staged = new File(src.getTempPath());
                    if (staged.exists()) {
                        staged.delete();
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Checks the state of the source package and whether its version
     * compares newer.
     *
     * @return true if an update should be downloaded, otherwise false
     */
    private boolean isUpdateAvailable() {
        boolean result = false;

        if (source != null) {
            String baseDir = UpdateSource.getInstance().getApkVersion();
            int sourceState =
                    PathResolver.getStatus(source, baseDir);

            if (isRecoverable(sourceState)) {
                if (isNewerVersion(source, "mosecurity.apk", baseDir)) {
                    result = true;
                }
            }
        }

        return result;
    }
}
