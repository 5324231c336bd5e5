/*
 * Polls the reader by re-posting itself on the reader's handler. It reads one line and processes
 * it, then polls again after 200 ms. When the line is null or empty, or the read throws, it polls
 * again after 1000 ms.
 */
package com.ixvatra.security.watcher;

final class ReaderPoller implements Runnable {

    private LogcatReader reader;

    ReaderPoller(LogcatReader reader) {
        this.reader = reader;
    }

    @Override
    public final void run() {
        String data = null;
        try {
            data = this.reader.input.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data == null || data.length() == 0) {
            this.reader.handler.postDelayed(this, 1000);
            return;
        }
        this.reader.processLine(data);
        this.reader.handler.postDelayed(this, 200);
    }
}
