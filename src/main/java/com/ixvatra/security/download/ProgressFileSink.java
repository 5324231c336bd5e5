package com.ixvatra.security.download;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * DataSink implementation that streams incoming bytes into a
 * FileOutputStream, updates the progress of the owning
 * {@link DownloadTask} and reports its cancellation.
 */
final class ProgressFileSink implements DataSink {

    private DownloadTask owner;

    private FileOutputStream output;

    ProgressFileSink(DownloadTask owner, FileOutputStream output) {
        this.owner = owner;
        this.output = output;
    }

    @Override
    public int onData(byte[] buffer, int size) {
        try {
            output.write(buffer, 0, size);

            // update progress then
            owner.progress.receivedBytes += size;
            owner.notifyMonitor();

            return owner.isCancelled() ? AbstractDownloadTask.ERROR_CANCEL
                    : AbstractDownloadTask.ERROR_NONE;

        } catch (IOException e) {
            // write failure
            return AbstractDownloadTask.ERROR_IO;
        }
    }
}
