package com.ixvatra.security.util;

/**
 * The task TaskThread.create() hands out: it does nothing, so the thread only posts its message.
 */
final class NoOpTask implements Task {
    @Override
    public void execute() {
    }
}
