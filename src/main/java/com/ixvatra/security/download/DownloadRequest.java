package com.ixvatra.security.download;

/**
 * One file to fetch from the update server: its path under the server's address, its size and
 * MD5 (either may be left out: 0 / null skip that check) and whether it is a zip holding the file.
 */
public final class DownloadRequest {

    public String fileName;

    public int size;

    public String md5;

    public boolean compressed;

    public void reset() {
        fileName = null;
        size = 0;
        md5 = null;
        compressed = false;
    }

    /** Takes the keys path, size, md5 and compressed of the given section. */
    public void useSection(IniFile info, String section) {
        reset();
        fileName = info.getValue(section, "path");
        String value = info.getValue(section, "size");
        size = HexEncoder.isEmpty(value) ? 0 : Integer.parseInt(value);
        value = info.getValue(section, "md5");
        md5 = HexEncoder.isEmpty(value) ? null : value;
        compressed = "1".equals(info.getValue(section, "compressed"));
    }

    /** The free space the download needs. */
    public int getRequiredBytes() {
        return size;
    }
}
