/*
 * Carries the outcome of one UpdateTask check: the status, the app upgrade's version, size and
 * description, and the data upgrade's version, description and file names and sizes. Fields for a
 * part stay unset when that part has no newer version.
 */
package com.ixvatra.security.download;

import java.util.ArrayList;

public final class UpdateResult {
    /**
     * 指示升级状态
     */
    public int status = 0;

    /**
     * 指示升级包将要下载的版本
     */
    public String version;

    /**
     * 指示升级包的大小
     */
    public int size;

    /**
     * 指示该次升级包的描述
     */
    public String description;

    /**
     * 指示数据包的将要升级到的版本
     */
    public String dataVersion;

    /**
     * 指示该次升级包描述
     */
    public String dataDescription;

    /**
     * 数据包需要包含升级的文件总长度
     */
    public int totalSize;

    /**
     * 数据包需要包含升级的文件名列表
     */
    public ArrayList fileNames;

    /**
     * 数据包需要包含升级的文件大小列表
     */
    public ArrayList fileSizes;
}
