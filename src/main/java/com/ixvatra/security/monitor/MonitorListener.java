package com.ixvatra.security.monitor;

/**
 * The listeners for a type are called in turn until one returns STOP.
 */
public interface MonitorListener {
	/**
	 * 监控器通知函数。
	 * @param type			通知类型
	 * @param param1		通知参数
	 * @param param2		通知参数
	 * @return				如果返回STOP(2)则不再通知后续监听器，否则继续通知后续监听器。
	 */
	public int monitorNotify(int type, Object param1, Object param2);
}
