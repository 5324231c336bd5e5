/*
 * Runs one update pass for the app package. run resets the error code, enters STAGE_VERIFY and,
 * unless cancelled, calls performUpdate. performUpdate uses isUpdateAvailable to decide whether to
 * update, then either skips the transfer when the update source already has the checked version,
 * or checks free space, downloads into the update source's temp path through a ProgressFileSink
 * and installs. Every stage change goes through advanceStage, which notifies the monitor, and
 * failures are kept in the shared error code. setSources must be called before run; with a null
 * source, isUpdateAvailable returns false and the task ends without an error.
 */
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
    private IniFile source;

    /** Package descriptor to download. */
    private IniFile target;

    /**
     * Type 2 becomes the task type that notifyMonitor sends to listeners together with this task.
     */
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
     * @param versionInfo package descriptor checked before downloading
     * @param detailInfo package descriptor to download
     */
    public final void setSources(IniFile versionInfo, IniFile detailInfo) {
        this.source = versionInfo;
        this.target = detailInfo;
    }

    @Override
    public final void run() {
        // Clearing the code first keeps an earlier failure from being reported for this run;
        // checkCancelled sets ERROR_CANCEL and skips the update.
        setErrorCode(ERROR_NONE);
        advanceStage(STAGE_VERIFY);
        if (!checkCancelled()) {
            performUpdate();
        }

        // Every path ends here, including errors, so listeners must read getErrorCode to tell
        // success from failure.
        advanceStage(STAGE_DONE);
    }

    private void performUpdate() {
        try {
            // When no update is found, the method returns with ERROR_NONE and no stages other than
            // VERIFY and DONE.
            if (isUpdateAvailable()) {
                UpdateSource updateSource = UpdateSource.getInstance();
                if (!updateSource.isReady()) {
                    // update source not ready
                    setErrorCode(ERROR_NOT_READY);
                } else {
                    String apkVersion = updateSource.getApkVersion();
                    String section =
                        PathResolver.findSection(target, "mosecurity.apk", apkVersion);
                    DownloadRequest request = new DownloadRequest();
                    request.useSection(target, section);
                    progress.totalBytes = request.size;

                    advanceStage(STAGE_CONNECT);
                    // If the update source already holds the checked version, nothing is
                    // transferred or installed: the progress is shown as full and the DOWNLOAD and
                    // INSTALL stages are still reported.
                    if (updateSource.isSameVersion(
                            source.getValue("version", "mosecurity.apk"))) {
                        progress.receivedBytes = request.size;
                        advanceStage(STAGE_DOWNLOAD);
                        advanceStage(STAGE_INSTALL);
                    } else {
                        // versions differ, so the package is downloaded
                        int size_needed = request.getRequiredBytes();
                        long space_available;
                        ExternalStorageHelper storage = ExternalStorageHelper
                                .getInstance(MoSecurityApplication.getContext());
                        String path = storage.getFirstStoragePath();
                        if (path == null || path.length() <= 0) {
                            // A value of -1 makes the space check fail whenever size_needed is
                            // zero or more.
                            space_available = -1;
                        } else {
                            StatFs stat = new StatFs(path);
                            long block_size = stat.getBlockSize();
                            long availableBlocks = stat.getAvailableBlocks();
                            // Both factors are long, so the product cannot overflow int. For
                            // example, 4096-byte blocks with 1000 available give 4,096,000 bytes.
                            space_available = block_size * availableBlocks;
                        }

                        boolean enoughSpace = true;
                        if (space_available < size_needed) {
                            enoughSpace = false;
                        }
                        if (!enoughSpace) {
                            // not enough free space on the storage
                            setErrorCode(ERROR_NO_SPACE);
                        } else {
                            FileOutputStream fos = null;
                            int rc;
                            try {
                                // If the temp file can't be opened, the exception skips to the
                                // catch below and becomes ERROR_EXCEPTION.
                                fos = new FileOutputStream(
                                    updateSource.getTempPath());
                                ProgressFileSink sink = new ProgressFileSink(this, fos);

                                advanceStage(STAGE_DOWNLOAD);
                                rc = downloadTo(
                                    updateSource.getBaseUrl(), request, sink);
                            } finally {
                                // The stream is closed before install is called, so the installer
                                // sees all bytes the sink wrote.
                                if (fos != null) {
                                    fos.close();
                                }
                            }
                            // downloadTo returns an error from the sink, ERROR_NETWORK for an HTTP
                            // status of 400 or more, a size mismatch or any exception, and
                            // ERROR_CHECKSUM for an MD5 mismatch.
                            if (rc != ERROR_NONE) {
                                setErrorCode(rc);
                            } else if (!updateSource.install(request)) {
                                // installation failed
                                setErrorCode(ERROR_INSTALL);
                            } else {
                                // STAGE_INSTALL is reported only after install returns true.
                                advanceStage(STAGE_INSTALL);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as one from the file stream or the descriptor lookups, is
            // reduced to ERROR_EXCEPTION.
            setErrorCode(ERROR_EXCEPTION);
        } finally {
            // On any error, including NOT_READY and NO_SPACE, the staged temp file is deleted.
            // Cleanup exceptions are swallowed so that they can't replace the recorded error.
            if (getErrorCode() != ERROR_NONE) {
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
            String apkVersion = UpdateSource.getInstance().getApkVersion();
            int sourceState =
                    PathResolver.getStatus(source, apkVersion);

            // The status must be 1, 2, 3 or 7, and the "version" value for the apk key must
            // compare greater than the installed version.
            if (coversApp(sourceState)) {
                if (isNewerVersion(source, "mosecurity.apk", apkVersion)) {
                    result = true;
                }
            }
        }

        return result;
    }
}
