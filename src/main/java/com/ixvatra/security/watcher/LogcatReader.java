package com.ixvatra.security.watcher;

import android.os.Handler;
import android.os.HandlerThread;

import com.ixvatra.security.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the system log (the device's log command, Config.getLogcatCommand) on a thread of its
 * own through ReaderPoller, and hands each app start that ActivityManager logs to the watcher's
 * listener as an open event with the package name.
 */
final class LogcatReader {

	static final int EVENT_OPEN = 1;

	/** "START u0 {... cmp=pkg/.Activity}" and the older "Starting activity: Intent { ... cmp=pkg/...". */
	private static final Pattern START = Pattern.compile("\\b(?:START|Starting activity)\\b.*\\bcmp=([^/\\s}]+)/");

	private final ProcessWatcher watcher;

	BufferedReader input;

	Handler handler;

	private HandlerThread thread;

	private Process process;

	LogcatReader(ProcessWatcher watcher) {
		this.watcher = watcher;
	}

	/**
	 * Starts the log command and polls its output. Without the command nothing is read.
	 */
	void start() {
		try {
			process = Runtime.getRuntime().exec(Config.getLogcatCommand(watcher.context));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		input = new BufferedReader(new InputStreamReader(process.getInputStream()));
		thread = new HandlerThread("MoSecurity.LogcatReader");
		thread.start();
		handler = new Handler(thread.getLooper());
		handler.post(new ReaderPoller(this));
	}

	void stopReading() {
		if (process == null) {
			return;
		}
		handler.removeCallbacksAndMessages(null);
		thread.quit();
		process.destroy();
		process = null;
	}

	void processLine(String line) {
		Matcher m = START.matcher(line);
		if (m.find()) {
			watcher.listener.dispatchEvent(watcher, EVENT_OPEN, m.group(1));
		}
	}
}
