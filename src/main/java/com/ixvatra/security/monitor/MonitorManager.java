/*
 * Keeps one listener list per event type and dispatches notifications to them. The static block
 * numbers the types, and the lazily created singleton builds one list per type, indexed by type
 * number. addListener inserts entries by priority, removeListener drops them by identity, and
 * notifyListeners walks a list from its end, stopping when a listener returns STOP. Each type's
 * list is locked on its own, and every method that takes a type rejects one outside 0 to typeCount
 * - 1.
 */
package com.ixvatra.security.monitor;

import java.util.ArrayList;

public final class MonitorManager {

	// 监听器优先级。
	private static int PRIORITY_MIN = 0;
	private static int PRIORITY_LOW = 1073741823;
	private static int PRIORITY_NORMAL = 1342177279;
	private static int PRIORITY_HIGH = 1610612735;
	private static int PRIORITY_MAX = Integer.MAX_VALUE;

	private static int LEVEL_NONE = 0;
	private static int LEVEL_FIRST = 1;
	private static int LEVEL_LOW = 1073741823;
	private static int LEVEL_NORMAL = 1342177279;
	private static int LEVEL_MAX = Integer.MAX_VALUE;

	private static int invalidIndex = -1;

	/** 监听器通知的返回值。 */
	private static int NONE	= 0;
	private static int CONTINUE = 1;
	private static int STOP	= 2;

	private static MonitorManager instance;

	private static int typeCount = 0;

	// 网络变化。
	public static final int TYPE_CONNECTIVITY;
	
	// 屏幕打开。
	public static final int TYPE_SCREEN_ON;
	
	// 屏幕关闭。
	public static final int TYPE_SCREEN_OFF;
	
	// 下载任务。
	public static final int TYPE_DOWNLOAD_TASK;
	
	private static int typeReserved2;
	private static int typeReserved3;

	static {
		// Types are numbered in this order: CONNECTIVITY 0, SCREEN_ON 1, SCREEN_OFF 2,
		// DOWNLOAD_TASK 3, reserved 4 and 5. typeCount ends at 6.
		typeCount = 1;
		TYPE_CONNECTIVITY = 0;
		TYPE_SCREEN_ON = MonitorManager.typeCount ++;
		TYPE_SCREEN_OFF = MonitorManager.typeCount ++;
		TYPE_DOWNLOAD_TASK = MonitorManager.typeCount ++;
		typeReserved2 = MonitorManager.typeCount ++;
		typeReserved3 = MonitorManager.typeCount ++;
	}
	
	private ArrayList listenerLists;
	
	private MonitorManager() {
		listenerLists = new ArrayList(typeCount);

		for (int i = 0; i < typeCount; i++) {
			listenerLists.add(new ArrayList());
		}
	}
	
	/**
	 * 得到监控器管理器单例。
	 * @return 监控器管理器单例。
	 */
	public synchronized  static MonitorManager getInstance() {
		// The whole method is synchronized on the class, so concurrent first calls still create
		// only one instance.
		if (instance == null) {
			instance = new MonitorManager();
		}
		return instance;
	}

	/**
	 * 为指定的{@link type}增加监听器。
	 * @param type	需要监听的类型
	 * @param listener 监听器
	 * @return 是否添加成功。
	 */
	public final boolean addListener(int type, MonitorListener listener) {
		// Every listener added here gets PRIORITY_NORMAL, so among these entries the order of
		// registration alone decides the order of notification.
		if (type < 0 || type >= typeCount)
			return false;
		ArrayList lists = (ArrayList)listenerLists.get(type);
		synchronized (lists) {
			return insertListener(lists, listener,
					MonitorManager.PRIORITY_NORMAL);
		}
	}

	/**
	 * 得到监听类型的监听器个数。
	 * @param type 需要监听的类型。
	 * @return 监听器个数。
	 */
	@SuppressWarnings("unused")
	private int getListenerCount(int type) {
		if (type < 0 || type >= typeCount)
			return 0;
		ArrayList lists = (ArrayList) listenerLists.get(type);
		synchronized (lists) {
			return lists.size();
		}
	}

	/**
	 * 清除指定类型的所有监听器。
	 * @param type 需要清除的监听器类型。
	 * @return 如果操作成功则返回true，否则返回false。
	 */
	@SuppressWarnings("unused")
	private boolean clearListeners(int type) {
		if (type < 0 || type >= typeCount)
			return false;
		ArrayList lists = (ArrayList) listenerLists.get(type);
		synchronized (lists) {
			lists.clear();
		}
		return true;
	}

	/**
	 * 从监听器列表中删除指定的监听器。
	 * @param type 需要删除的类型
	 * @param listener 需要删除的监听器
	 * @return 删除是否成功。
	 */
	public final boolean removeListener(int type, MonitorListener listener) {
		if (type < 0 || type >= typeCount)
			return false;
		ArrayList lists = (ArrayList)listenerLists.get(type);
		synchronized (lists) {
			return MonitorManager.removeFromList(lists, listener);
		}
	}

	/**
	 * 通知对应类型的监听器。
	 * @param type		通知类型
	 * @param param1	通知参数
	 * @param param2	通知参数
	 * @return			最后一个被通知的监听器的返回值，没有监听器时返回NONE。
	 */
	public final int notifyListeners(int type, Object param1, Object param2) {
		if (type < 0 || type >= typeCount)
			return NONE;
		ArrayList lists = (ArrayList)listenerLists.get(type);
		synchronized (lists) {
			if (lists.isEmpty())
				return NONE;
			int ret = CONTINUE;
			// Walks from the last entry to the first and stops once a listener returns STOP, whose
			// value is then returned. Example: with A, B and C added in that order the list is [C,
			// B, A], so A is notified first, then B, then C. The list's lock is held through every
			// callback, so adds and removes on this type from other threads wait until dispatch
			// ends.
			for (int i = lists.size() - 1;
				ret != STOP && i >= 0; i --) {
				ListenerEntry listenerEntry =
					(ListenerEntry)lists.get(i);
				ret = listenerEntry.listener.monitorNotify(
						type, param1, param2);
			}
			return ret;
		}
	}

	// 插入位置为优先级高于priority的监听器个数；监听器已存在时不插入。
	private static boolean insertListener(ArrayList lists,
			MonitorListener listener, int priority) {
		// index starts at the list size and loses one for each entry whose priority is not above
		// the new one. Example: priorities [5, 3, 3] and new priority 3 give index 3 - 2 = 1, so
		// the list becomes [5, new, 3, 3]; the list stays in descending priority with newer equal
		// entries in front. A listener already present, compared by identity, makes the method
		// return false before anything is inserted.
		int index = lists.size();
		for (int i = lists.size() - 1; i >= 0; i --) {
			ListenerEntry listenerEntry = (ListenerEntry)lists.get(i);
			if (listenerEntry.listener == listener)
				return false;
			if (priority >= listenerEntry.priority) {
				index --;
			}
		}
		lists.add(index, new ListenerEntry(listener, priority));
		return true;
	}

	private static boolean removeFromList(ArrayList lists,
			MonitorListener listener) {
		// Removes the first entry holding this exact listener object; insertListener never stores
		// the same object twice, so there is at most one.
		for (int i = 0; i < lists.size(); i ++) {
			ListenerEntry listenerEntry = (ListenerEntry)lists.get(i);
			if (listenerEntry.listener == listener) {
				lists.remove(i);
				return true;
			}
		}
		return false;
	}
}
