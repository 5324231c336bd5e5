package com.ixvatra.security.download;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DataSink that writes the received bytes to a stream and stops when its task is cancelled.
 */
final class FileSink implements DataSink {

    private final AbstractDownloadTask owner;

    private final OutputStream output;

    FileSink(AbstractDownloadTask owner, OutputStream output) {
        this.owner = owner;
        this.output = output;
    }

    @Override
    public int onData(byte[] buffer, int size) {
        try {
            output.write(buffer, 0, size);
            return owner.isCancelled() ? AbstractDownloadTask.ERROR_CANCEL
                    : AbstractDownloadTask.ERROR_NONE;
        } catch (IOException e) {
            // write failure
            return AbstractDownloadTask.ERROR_IO;
        }
    }
}
