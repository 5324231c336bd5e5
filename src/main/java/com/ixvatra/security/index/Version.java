/*
 * Holds a four-part version read from an index header and orders versions field by field.
 */
package com.ixvatra.security.index;

/**
 * 四段式版本号 (major.minor.build.revision)
 */
public final class Version {
    public long major;
    public long minor;
    public long build;
    public long revision;

    private static Version ZERO = new Version(0, 0, 0, 0);
    private static Version MAX = new Version(Long.MAX_VALUE, Long.MAX_VALUE,
            Long.MAX_VALUE, Long.MAX_VALUE);

    /**
     * @return 负数: 小于 ver; 0: 相等; 正数: 大于 ver
     */
    private long compareVersion(Version ver) {
        if (major != ver.major) {
            return (major - ver.major);
        }
        if (minor != ver.minor) {
            return (minor - ver.minor);
        }
        if (build != ver.build) {
            return (build - ver.build);
        }
        if (revision != ver.revision) {
            return (revision - ver.revision);
        }
        return 0;
    }

    private Version(long major, long minor, long build, long revision) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;
    }

    public String toString() {
        return String.format("%d.%d.%d.%d", major, minor, build, revision);
    }

    /**
     * All four parts start at 0, so a version that readHeader never filled prints as 0.0.0.0.
     */
    public Version() {

        revision = 0;
        build = 0;
        minor = 0;
        major = 0;
    }

}
