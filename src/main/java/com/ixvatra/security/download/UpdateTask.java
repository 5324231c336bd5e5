/*
 * Checks an update service for a newer application package and newer data files. It keeps the
 * server's version listings and their detail packages in static IniFile fields that every instance
 * shares. run calls checkUpdate, which fetches the app listing and fetches its detail package only
 * when a newer version exists and the listing changed, then does the same for the data listing
 * when the status allows. Each fetch goes through downloadPackage, which stores the file at a
 * CacheManager path and parses it. If no error code was recorded, buildResult turns the caches
 * into the UpdateResult that getResult returns.
 */
package com.ixvatra.security.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class UpdateTask extends AbstractDownloadTask {
    /**
     * These are static, so they outlive a single task, and isCurrentVersion reads appCache on the
     * next run to skip the server request. appCache and dataCache hold the latest listings;
     * appInfo and dataInfo hold the matching detail packages.
     */
    private static IniFile appCache = null;
    private static IniFile appInfo = null;
    private static IniFile dataCache = null;
    private static IniFile dataInfo = null;
    /**
     * Selects the external or the internal info path for the app listing request.
     */
    private boolean externalStorage = false;
    private UpdateResult result;

    /**
     * 构造函数
     *
     * @param ext 是否使用外部存储的信息路径
     */
    public UpdateTask(boolean ext) {
        super(1);
        externalStorage = ext;
    }

    /**
     * 获取更新操作的结果
     *
     * @return 如果任务执行成功返回更新操作的结果, 否则返回null
     */
    public final UpdateResult getResult() {
        // This is null after a failed check, because checkUpdate clears it and buildResult runs
        // only while the error code is still ERROR_NONE.
        return result;
    }

    /**
     * 获取应用程序更新缓存
     *
     * @return 应用程序更新缓存
     */
    public static IniFile getAppCache() {
        return appCache;
    }

    /**
     * 获取应用程序版本信息缓存
     *
     * @return 应用程序版本信息缓存
     */
    public static IniFile getAppInfo() {
        return appInfo;
    }

    /**
     * 获取数据更新缓存
     *
     * @return 数据更新缓存
     */
    public static IniFile getDataCache() {
        return dataCache;
    }

    /**
     * 获取数据版本信息缓存
     *
     * @return 数据版本信息缓存
     */
    public static IniFile getDataInfo() {
        return dataInfo;
    }

    @Override
    public final void run() {
        // The error code is cleared first because checkUpdate's finally block uses it to decide
        // whether to build a result.
        setErrorCode(ERROR_NONE);
        advanceStage(STAGE_INIT);
        checkUpdate();
        advanceStage(STAGE_PREPARE);
    }

    /*
     * 检查是否升级可用.
     */
    private void checkUpdate() {
        // Stays 0 if an exception happens before the server status is known. Every early return
        // still passes through the finally block, which builds a result with the status reached so
        // far.
        int status = 0;

        result = null;
        try {
            UpdateSource source = UpdateSource.getInstance();

            // 检查应用程序是否有更新.
            String apkVersion = source.getApkVersion();

            // When the cached listing already reports status 5 for the installed version, no
            // request is sent and the check ends with status 5.
            if (!isCurrentVersion(apkVersion)) {
                String url = source.getBaseUrl();
                DownloadRequest request = new DownloadRequest();

                if (externalStorage) {
                    request.fileName = source.getExternalInfoPath();
                } else {
                    request.fileName = source.getInfoPath();
                }
                // useCache is false, so the listing is always downloaded again instead of read
                // from a stored copy.
                IniFile versionInfo = downloadPackage(url, request, false);
                // downloadPackage has already recorded an error code, so the finally block builds
                // no result.
                if (versionInfo == null) {
                    return;
                }

                // 状态为 5 时结束检查
                status = PathResolver.getStatus(versionInfo, apkVersion);
                // The return still reaches finally, so a result carrying status 5 is built from
                // the existing caches.
                if (status == 5) {
                    return;
                }

                // 状态为 1 时清除更新源的缓存
                if (status == 1) {
                    source.clearCache();
                }

                // 检查应用程序是否需要升级
                if (coversApp(status)) {
                    // 没有更新的版本时只记录服务器返回的信息
                    if (!isNewerVersion(versionInfo, "mosecurity.apk", apkVersion)) {
                        // Only the listing is replaced; appInfo keeps its earlier detail package.
                        appCache = versionInfo;
                    } else {
                        // 缓存的信息与服务器返回的不同时, 下载版本详细信息
                        if (appCache == null || !appCache.sameAs(versionInfo)) {
                            request.useSection(versionInfo, "info");
                            // useCache is true, so a stored copy that passes CacheManager's size
                            // and md5 check is parsed without a new download.
                            IniFile pack = downloadPackage(url, request, true);
                            if (pack == null) {
                                return;
                            }
                            // Both caches change only after the detail package has parsed. A
                            // failed download leaves the old values in place, and the next check
                            // retries.
                            appCache = versionInfo;
                            appInfo = pack;
                        }
                    }
                }
                // 检查数据包是否需要升级
                if (!coversData(status)) {
                    // Returning here still builds a result, but it has no data fields.
                    return;
                }

                // The same request object is reused, so it is reset before it is pointed at the
                // data listing.
                request.reset();
                request.fileName = source.getDataInfoPath();

                versionInfo = downloadPackage(url, request, false);
                if (versionInfo == null) {
                    return;
                }
                // 没有更新的版本时只记录服务器返回的信息
                if (!isNewerVersion(versionInfo, "data", source.getDataVersion())) {
                    dataCache = versionInfo;
                } else {
                    // 缓存的信息与服务器返回的不同时, 下载版本详细信息
                    if (dataCache == null || !dataCache.sameAs(versionInfo)) {
                        request.useSection(versionInfo, "info");
                        IniFile pack = downloadPackage(url, request, true);
                        if (pack == null) {
                            return;
                        }

                        // As with the app, the data caches change together only after the detail
                        // package has parsed.
                        dataCache = versionInfo;
                        dataInfo = pack;
                    }
                }
            } else {
                // 已缓存的应用程序信息状态为 5, 直接结束检查
                status = 5;
            }
        } catch (Exception e) {
            // After an exception no result is built, because the finally block checks for
            // ERROR_NONE.
            setErrorCode(ERROR_UNKNOWN);
            return;
        } finally {
            if (getErrorCode() == ERROR_NONE) {
                buildResult(status);
            }
        }

    }

    /**
     * 下载指定的升级包.
     *
     * @param baseUrl     更新服务的 URL
     * @param request     下载请求描述
     * @param useCache true 时如果缓存的文件有效则直接使用缓存, 不再下载
     * @return 如果成功下载返回{@link IniFile }代表了升级包, 否则返回 null
     */
    private IniFile downloadPackage(String baseUrl, DownloadRequest request, boolean useCache) {
        CacheManager cm = null;
        String fileName = null;
        int code = 0;

        try {
            cm = CacheManager.getInstance();
            // The key comes from the full URL plus the file name, so the same file from another
            // base URL gets its own cache entry.
            String id = CacheManager.makeKey(baseUrl + request.fileName);

            fileName = cm.getPath(id);
            // A download happens when caching is off or the stored file fails the size and md5
            // check. Otherwise the existing file at the same path is parsed.
            if (!useCache || !cm.isValid(id, request.size, request.md5)) {
                FileOutputStream out = null;
                try {
                    // Opening the stream truncates any earlier copy at the cache path before the
                    // new bytes arrive.
                    out = new FileOutputStream(fileName);
                    FileSink sink = new FileSink(this, out);

                    // A nonzero code from downloadTo becomes the task's error code.
                    if ((code = downloadTo(baseUrl, request, sink)) != 0) {
                        setErrorCode(code);
                        return null;
                    }
                } finally {
                    if (out != null) {
                        // The stream is closed even when the download fails or throws.
                        out.close();
                    }
                }
            }
        } catch (Exception e) {
            setErrorCode(ERROR_UNKNOWN);
            return null;
        }

        try {
            // An uncompressed package is parsed straight from the cache file, and this method
            // checks no md5 for it.
            if (!request.compressed) {
                IniFile pack = new IniFile();
                if (pack.loadFile(new File(fileName))) {
                    return pack;
                } else {
                    setErrorCode(ERROR_EXCEPTION);
                    return null;
                }
            }
        } catch (Exception e) {
            setErrorCode(ERROR_UNKNOWN);
            return null;
        }

        // 提取出数据包
        ZipFile zip = null;
        InputStream input = null;

        try {
            try {
                zip = new ZipFile(fileName);

                Enumeration elements = zip.entries();
                // Only the first archive entry is read; an empty archive sets ERROR_ABORT.
                if (elements.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) elements.nextElement();
                    input = zip.getInputStream(entry);

                    MessageDigest digester = null;
                    byte[] buffer = new byte[4096];

                    // The md5 check is skipped when the request carries no md5.
                    if (!HexEncoder.isEmpty(request.md5)) {
                        digester = MessageDigest.getInstance("MD5");
                    }

                    int read;
                    // The whole entry is collected in memory because IniFile.loadBytes takes a
                    // byte array.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    // Reads 4096-byte chunks until read returns -1 at the end of the entry,
                    // feeding each chunk to both the buffer and the digest.
                    while ((read = input.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, read);
                        if (digester != null) {
                            digester.update(buffer, 0, read);
                        }
                    }

                    if (digester != null) {
                        String hex = HexEncoder.toHex(digester.digest());

                        // The digest covers the uncompressed entry. The hex form is compared
                        // without regard to case, so an upper-case md5 still matches.
                        if (hex.compareToIgnoreCase(request.md5) != 0) {
                            setErrorCode(ERROR_CHECKSUM);
                            return null;
                        }
                    }

                    IniFile pack = new IniFile();
                    if (pack.loadBytes(out.toByteArray())) {
                        return pack;
                    } else {
                        setErrorCode(ERROR_EXCEPTION);
                        return null;
                    }
                } else {
                    setErrorCode(ERROR_ABORT);
                    return null;
                }
            } finally {
                // The entry stream is closed before the archive that owns it.
                if (input != null) {
                    input.close();
                }

                if (zip != null) {
                    zip.close();
                }
            }
        } catch (Exception e) {
            // Errors in the zip handling fall through to the final null return.
            setErrorCode(ERROR_UNKNOWN);
        }

        return null;
    }

    /*
     * 根据检查的状态生成更新操作的结果
     */
    private void buildResult(int status) {
        // Any exception here, such as a non-numeric size, sets ERROR_EXCEPTION and leaves result
        // null.
        try {
            UpdateResult rs = new UpdateResult();
            UpdateSource us = UpdateSource.getInstance();

            if (coversApp(status)) {
                String apkVersion = us.getApkVersion();

                if (isNewerVersion(appCache, "mosecurity.apk", apkVersion)) {
                    // The size comes from the appInfo section that PathResolver.findSection picks
                    // for the installed version, while the reported version comes from the
                    // listing.
                    String sectionName = PathResolver.findSection(appInfo, "mosecurity.apk", apkVersion);
                    rs.version = appCache.getValue("version", "mosecurity.apk");
                    rs.size = Integer.parseInt(appInfo.getValue(sectionName, "size"));
                    rs.description = appInfo.getValue("global", "description");
                }
            }

            if (coversData(status)) {
                String installedDataVersion = us.getDataVersion();

                if (isNewerVersion(dataCache, "data", installedDataVersion)) {
                    rs.fileNames = new ArrayList();
                    rs.fileSizes = new ArrayList();

                    // Each key in the listing's version section is a file id; ids the update
                    // source doesn't know are skipped.
                    Collection<String> fileIds = dataCache.getKeys("version");
                    for (String fid : fileIds) {
                        if (us.hasFile(fid)) {
                            String lv = us.getFileVersion(fid);

                            // A file counts only when the listing's version is newer than the
                            // installed one. For example, two such files of 1200 and 800 bytes
                            // give totalSize 2000 and two entries in each list.
                            if (VersionComparator.compare(dataCache.getValue("version", fid), lv) > 0) {
                                String sectionName = PathResolver.findSection(dataInfo, fid, us.getFileVersion(fid));
                                int sz = Integer.parseInt(dataInfo.getValue(sectionName, "size"));

                                rs.totalSize += sz;
                                rs.fileNames.add(us.getFileName(fid));
                                rs.fileSizes.add(Integer.valueOf(sz));
                            }
                        }
                    }

                    String dataVersion = dataCache.getValue("version", "data");
                    // 没有需要更新的文件时, 直接记录新的数据包版本
                    if (rs.totalSize == 0) {
                        us.setDataVersion(dataVersion);
                    }

                    rs.dataVersion = dataVersion;
                    rs.dataDescription = dataInfo.getValue("global", "description");
                }
            }
            // status is set even when neither part applies, for example status 5 from a cached
            // listing.
            rs.status = status;

            result = rs;
        } catch (Exception e) {
            setErrorCode(ERROR_EXCEPTION);
        }
    }

    private static boolean isCurrentVersion(String apkVersion) {
        // True only when a listing is cached and PathResolver.getStatus reports 5 for it and the
        // installed version.
        return (appCache != null && PathResolver.getStatus(appCache, apkVersion) == 5);
    }
}
