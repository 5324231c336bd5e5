/*
 * Declares an empty package-private final class with no members.
 */
package com.ixvatra.security.download;

final class DownloadUtils {
}
