package com.ixvatra.security.download;

import com.ixvatra.security.monitor.MonitorManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Base class for download worker tasks providing stage tracking,
 * progress notification, cancellation and error transport.
 */
public abstract class AbstractDownloadTask implements Runnable {

    /** Connect and read timeout in milliseconds */
    private static int TIMEOUT_MS = 30000;

    static final int STAGE_NONE     = 0;
    static final int STAGE_INIT     = 1;
    static final int STAGE_PREPARE  = 2;
    static final int STAGE_VERIFY   = 3;
    static final int STAGE_CONNECT  = 4;
    static final int STAGE_DOWNLOAD = 5;
    static final int STAGE_COPY     = 6;
    static final int STAGE_INSTALL  = 7;
    static final int STAGE_DONE     = 8;

    /** No failure */
    static final int ERROR_NONE       = 0;
    static final int ERROR_UNKNOWN    = 1;
    /** Download was cancelled */
    static final int ERROR_CANCEL     = 2;
    /** Unexpected exception thrown by the worker */
    static final int ERROR_EXCEPTION  = 3;
    static final int ERROR_ABORT      = 4;
    /** Update source not ready */
    static final int ERROR_NOT_READY  = 5;
    /** Failed to write the target file */
    static final int ERROR_IO         = 6;
    /** Package installation failed */
    static final int ERROR_INSTALL    = 7;
    /** Not enough free space available */
    static final int ERROR_NO_SPACE   = 8;
    /** Checksum verification failed */
    static final int ERROR_CHECKSUM   = 9;
    /** Network failure while retrieving the package */
    static final int ERROR_NETWORK    = 10;

    private static int RESULT_NONE    = 0;
    private static int RESULT_SUCCESS = 1;
    private static int RESULT_PARTIAL = 2;
    private static int RESULT_FAILED  = 3;

    private static String ENCODING = "UTF-8";

    /**
     * True for the version file statuses 1, 2, 3 and 7, whose check covers the app.
     */
    public static boolean coversApp(int status) {
        return status == ERROR_CANCEL ||
               status == ERROR_EXCEPTION ||
               status == ERROR_INSTALL ||
               status == ERROR_UNKNOWN;
    }

    /**
     * True for the version file statuses 2, 4 and 6, whose check covers the data.
     */
    public static boolean coversData(int status) {
        return status == ERROR_CANCEL ||
               status == ERROR_ABORT ||
               status == ERROR_IO;
    }

    /**
     * Current processing stage of this task
     */
    private int stage = STAGE_NONE;

    /**
     * Last error occurred
     */
    private int errorCode = ERROR_NONE;

    /**
     * Ask the downloader to stop downloading as soon as possible
     */
    private volatile boolean cancelled = false;

    private Integer taskType;

    public final void cancel() {
        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    protected final void resume() {
        cancelled = false;
    }

    public final int getStage() {
        return stage;
    }

    private void setStage(int stage) {
        this.stage = stage;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    protected final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    protected AbstractDownloadTask(int type) {
        taskType = type;
    }

    protected final void notifyMonitor() {
        // Notify listeners about the state of this task
        MonitorManager.getInstance().notifyListeners(MonitorManager.TYPE_DOWNLOAD_TASK, taskType, this);
    }

    /**
     * Switch to a new stage and notify listeners
     */
    protected final void advanceStage(int newStage) {
        stage = newStage;
        notifyMonitor();
    }

    /**
     * Checks if the cancel flag is set;
     * if yes, sets the error code to cancel
     */
    protected final boolean checkCancelled() {
        if (cancelled) {
            errorCode = ERROR_CANCEL;
            return true;
        }
        return false;
    }

    /**
     * Retrieve the requested file from the server and pass all received data to the sink.
     *
     * @return 0 on success, otherwise an error code
     */
    protected static int downloadTo(final String baseUrl, final DownloadRequest request,
            final DataSink sink) {

        int errorCode;
        int rv = 0; // received length for current read
        byte buf[] = new byte[8192];

        InputStream is = null;

        try {
            URL url = new URL(baseUrl + request.fileName);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.connect();

            if (((conn instanceof HttpURLConnection)) &&
                ((HttpURLConnection)conn).getResponseCode() >= 400) {
                // http connection error!
                return ERROR_NETWORK;
            }
            is = conn.getInputStream();
            MessageDigest digest = null;
            if (request.md5 != null) {
                digest = MessageDigest.getInstance("MD5");
                is = new DigestInputStream(is, digest);
            }

            int count = 0;
            while ( (rv = is.read(buf)) > 0 )
            {
                errorCode = sink.onData(buf, rv);

                if (errorCode != ERROR_NONE) {
                    return errorCode;
                }

                count += rv;
            }

            // not complete
            if (request.size != 0 && request.size != count) {
                return ERROR_NETWORK;
            }

            // validate file integrity if digest available
            if (digest != null) {
                String hash = HexEncoder.toHex(digest.digest());
                if (hash.compareToIgnoreCase(request.md5) != 0) {
                    return ERROR_CHECKSUM;
                }
            }

            // read complete
            return ERROR_NONE;
        } catch (Exception e) {
           return ERROR_NETWORK;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    protected static boolean isNewerVersion(IniFile versionInfo,
            String key, String installedVersion) {

        return VersionComparator.compare(
                versionInfo.getValue("version", key), installedVersion) > 0;
    }
}
