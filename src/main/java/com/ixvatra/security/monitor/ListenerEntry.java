/*
 * Pairs a monitor listener with the priority that orders it in MonitorManager's lists.
 */
package com.ixvatra.security.monitor;

final class ListenerEntry {
	public int priority;
	public MonitorListener listener;
	
	public ListenerEntry(MonitorListener listener, int priority) {
		this.priority = priority;
		this.listener = listener;
	}
}
