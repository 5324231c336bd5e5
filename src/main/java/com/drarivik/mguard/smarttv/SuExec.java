package com.drarivik.mguard.smarttv;

import com.ixvatra.security.Config;
import com.ixvatra.security.MoSecurityApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A root shell kept open between calls: enterRoot starts the device's su (its command is the
 * setting Config.getSuCommand), each call writes one command and reads its answer up to an end
 * mark, leaveRoot ends the shell. Without an open shell the commands do nothing.
 */
public class SuExec {

	private static final String END_MARK = "--suexec-end--";

	private static SuExec sInstance;

	private Process mProcess;
	private Writer mInput;
	private BufferedReader mOutput;

	public static synchronized SuExec getInstance() {
		if (sInstance == null) {
			sInstance = new SuExec();
		}
		return sInstance;
	}

	/** True when the shell is open and runs as root. */
	public synchronized boolean checkRoot() {
		String out = exec("id");
		return out != null && out.contains("uid=0");
	}

	public synchronized boolean enterRoot() {
		if (mProcess == null) {
			String command = Config.getSuCommand(MoSecurityApplication.getContext());
			try {
				mProcess = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
			} catch (IOException e) {
				mProcess = null;
				return false;
			}
			mInput = new OutputStreamWriter(mProcess.getOutputStream());
			mOutput = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
		}
		if (!checkRoot()) {
			leaveRoot();
			return false;
		}
		return true;
	}

	public synchronized void leaveRoot() {
		if (mProcess == null) {
			return;
		}
		try {
			mInput.write("exit\n");
			mInput.flush();
		} catch (IOException e) {
			// the shell has already ended
		}
		mProcess.destroy();
		mProcess = null;
	}

	public void mountSystemRW() {
		exec("mount -o remount,rw /system");
	}

	public void mountSystemRO() {
		exec("mount -o remount,ro /system");
	}

	/** True when the package manager reports Success. */
	public boolean uninstall(String packageName) {
		String out = exec("pm uninstall " + packageName);
		return out != null && out.contains("Success");
	}

	public void rm(String path) {
		exec("rm \"" + path + "\"");
	}

	public void rm_dir(String path) {
		exec("rm -r \"" + path + "\"");
	}

	/** The command's output, or null without an open shell or when the shell ended. */
	private synchronized String exec(String command) {
		if (mProcess == null) {
			return null;
		}
		try {
			mInput.write(command + "\necho " + END_MARK + "\n");
			mInput.flush();
			StringBuilder out = new StringBuilder();
			String line;
			while ((line = mOutput.readLine()) != null && !line.equals(END_MARK)) {
				out.append(line).append('\n');
			}
			if (line == null) {
				leaveRoot();
				return null;
			}
			return out.toString();
		} catch (IOException e) {
			leaveRoot();
			return null;
		}
	}
}
