package com.ixvatra.security.watcher;

/**
 * Receives the events of the watchers: the source watcher, its event code and the file path or
 * package name the event is about.
 */
public abstract class EventDispatcher {

	public abstract int dispatchEvent(Object obj, int event, String path);
}
