/*
 * Updates the scan engine's data files. run always ends at STAGE_DONE, and it runs performUpdate
 * only when the task is not already cancelled. performUpdate picks the known files whose server
 * version is newer and downloads each one beside its installed file. Only after every download
 * succeeds does it rename the new files over the installed ones, record the new versions and flag
 * the engine. Staged downloads are deleted in every case.
 */
package com.ixvatra.security.download;

import com.drarivik.mguard.smarttv.ScanEng;
import com.ixvatra.security.ServiceHub;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Download task that fetches the newer data files, replaces the installed ones and has the scan
 * engine reopen them. Stages and error codes are those of {@link DownloadTask}.
 */
public final class DataDownloadTask extends AbstractDownloadTask {

    /** Live progress of the in-flight transfer. */
    private final DownloadProgress progress = new DownloadProgress();

    /** Data version file. */
    private IniFile source;

    /** Data detail file, with a section per data file. */
    private IniFile target;

    public DataDownloadTask() {
        super(3);
    }

    public final DownloadProgress getProgress() {
        return progress;
    }

    public final void setSources(IniFile versionInfo, IniFile detailInfo) {
        this.source = versionInfo;
        this.target = detailInfo;
    }

    @Override
    public final void run() {
        // Clears the code left by an earlier run of this task.
        setErrorCode(ERROR_NONE);
        advanceStage(STAGE_VERIFY);
        if (!checkCancelled()) {
            performUpdate();
        }
        // This stage is reached even after an error or a cancel, so watchers always see the task
        // end.
        advanceStage(STAGE_DONE);
    }

    private void performUpdate() {
        ArrayList<File> staged = new ArrayList<File>();
        try {
            UpdateSource us = UpdateSource.getInstance();
            if (!us.isReady()) {
                setErrorCode(ERROR_NOT_READY);
                return;
            }
            // With no version file, or when isNewerVersion rejects the server's "data" version,
            // the task ends with ERROR_NONE.
            if (source == null || !isNewerVersion(source, "data", us.getDataVersion())) {
                return;
            }
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<DownloadRequest> requests = new ArrayList<DownloadRequest>();
            // The "data" key of this section is skipped here because hasFile knows only the file
            // ids. An id is taken only when VersionComparator.compare of the server version
            // against the installed one is above 0.
            for (String fid : source.getKeys("version")) {
                if (us.hasFile(fid) && VersionComparator.compare(
                        source.getValue("version", fid), us.getFileVersion(fid)) > 0) {
                    DownloadRequest request = new DownloadRequest();
                    request.useSection(target, PathResolver.findSection(target, fid, us.getFileVersion(fid)));
                    progress.totalBytes += request.size;
                    ids.add(fid);
                    requests.add(request);
                }
            }

            advanceStage(STAGE_CONNECT);
            advanceStage(STAGE_DOWNLOAD);
            for (int i = 0; i < ids.size(); i++) {
                // Downloads go to a ".new" sibling, so installed files stay untouched until every
                // download has arrived.
                File file = new File(us.getFilePath(ids.get(i)) + ".new");
                staged.add(file);
                progress.receivedBytes = 0;
                FileOutputStream fos = new FileOutputStream(file);
                int rc;
                try {
                    final FileSink sink = new FileSink(this, fos);
                    rc = downloadTo(us.getBaseUrl(), requests.get(i), new DataSink() {
                        @Override
                        public int onData(byte[] buf, int size) {
                            int code = sink.onData(buf, size);
                            progress.receivedBytes += size;
                            progress.dataReceivedBytes += size;
                            notifyMonitor();
                            return code;
                        }
                    });
                } finally {
                    fos.close();
                }
                // The first failing file stops the task; no installed file has been changed yet.
                if (rc != ERROR_NONE) {
                    setErrorCode(rc);
                    return;
                }
            }

            // all files arrived: replace the installed ones
            advanceStage(STAGE_COPY);
            for (int i = 0; i < ids.size(); i++) {
                String path = us.getFilePath(ids.get(i));
                // Removes the old database's SQLite side files so they are not applied to the new
                // file.
                new File(path + "-journal").delete();
                new File(path + "-wal").delete();
                new File(path + "-shm").delete();
                // If a rename fails, the files before it are already replaced and their versions
                // recorded.
                if (!staged.get(i).renameTo(new File(path))) {
                    setErrorCode(ERROR_IO);
                    return;
                }
                us.setFileVersion(ids.get(i), source.getValue("version", ids.get(i)));
            }
            // The overall data version is written only after every file has been replaced.
            us.setDataVersion(source.getValue("version", "data"));
            ScanEng engine = ServiceHub.getInstance().getScanEng();
            // The engine is null when ServiceHub.init has not run, and then no engine is told.
            if (engine != null) {
                engine.setDbUpdated();
            }
            advanceStage(STAGE_INSTALL);
        } catch (Exception e) {
            setErrorCode(ERROR_EXCEPTION);
        } finally {
            // Files that were renamed no longer exist under their ".new" names, so this removes
            // only leftovers.
            for (File file : staged) {
                file.delete();
            }
        }
    }
}
