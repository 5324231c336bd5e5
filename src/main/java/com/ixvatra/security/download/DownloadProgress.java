package com.ixvatra.security.download;

/**
 * Live progress of a download task, read by the progress dialogs.
 */
public final class DownloadProgress {

    /** Bytes of the whole download. */
    public volatile int totalBytes;

    /** Bytes received of the file in transfer. */
    public volatile int receivedBytes;

    /** Bytes received over all data files of a data update. */
    public volatile int dataReceivedBytes;
}
