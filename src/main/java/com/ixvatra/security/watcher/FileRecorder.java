package com.ixvatra.security.watcher;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;

/**
 * Remembers the files already scanned, one line each in the app's files folder, so a file is
 * scanned and warned about once, also after a restart.
 */
final class FileRecorder {

	private final HashSet<String> recorded = new HashSet<String>();

	private Writer writer;

	FileRecorder(Context context) {
		File file = new File(context.getFilesDir(), "scanned_files.txt");
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line;
			while ((line = in.readLine()) != null) {
				recorded.add(line);
			}
			in.close();
		} catch (IOException e) {
			// No file yet: nothing was scanned.
		}
		try {
			writer = new FileWriter(file, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the file as it is now (path, size and time); false when it was recorded already.
	 */
	synchronized boolean record(File file) {
		String key = file.getPath() + "|" + file.length() + "|" + file.lastModified();
		if (!recorded.add(key)) {
			return false;
		}
		if (writer != null) {
			try {
				writer.write(key + "\n");
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	synchronized void close() {
		recorded.clear();
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			writer = null;
		}
	}
}
