package com.ixvatra.security.download;

/**
 * Callback for consuming transferred download data
 * chunk by chunk.
 */
public interface DataSink {

    /**
     * Handle a freshly received chunk of download data.
     *
     * @param buf payload buffer
     * @param size number of valid payload bytes inside the buffer
     * @return 0 if the chunk has been successfully accepted,
     *         any other error code on failure
     */
    int onData(byte[] buf, int size);
}
