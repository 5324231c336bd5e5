package com.ixvatra.security.download;

/**
 * Reads the choices of a version file for the installed version: the status that says what the
 * check covers, and the section that describes the file to download.
 */
public final class PathResolver {

    /**
     * The status of [status] for the installed version, else its "default" key; 0 when neither is
     * given. 5 ends the check, 1 clears the cache; see AbstractDownloadTask.coversApp (the app
     * part) and coversData (the data part).
     */
    public static int getStatus(IniFile info, String installedVersion) {
        String status = info.getValue("status", installedVersion);
        if (status == null) {
            status = info.getValue("status", "default");
        }
        return status == null ? 0 : Integer.parseInt(status);
    }

    /**
     * The section "name:installedVersion" when the file holds one for that version, else "name".
     */
    public static String findSection(IniFile info, String name, String installedVersion) {
        String section = name + ":" + installedVersion;
        return info.getKeys(section).isEmpty() ? name : section;
    }
}
