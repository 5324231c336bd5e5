package com.ixvatra.security.download;

import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The update files fetched before, kept in the app's cache folder under a key made from their
 * address.
 */
public final class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The key of an address: the MD5 of its text. */
    public static String makeKey(String url) throws NoSuchAlgorithmException {
        return HexEncoder.toHex(MessageDigest.getInstance("MD5").digest(url.getBytes()));
    }

    private File getDir() {
        File dir = new File(MoSecurityApplication.getContext().getCacheDir(), "update");
        dir.mkdirs();
        return dir;
    }

    public String getPath(String key) {
        return new File(getDir(), key).getPath();
    }

    /**
     * True when the cached file exists and matches the given size and MD5; a file that neither
     * can be checked against is not taken as valid.
     */
    public boolean isValid(String key, int size, String md5) throws IOException, NoSuchAlgorithmException {
        File file = new File(getPath(key));
        if (!file.isFile() || (size == 0 && HexEncoder.isEmpty(md5))) {
            return false;
        }
        if (size != 0 && file.length() != size) {
            return false;
        }
        if (HexEncoder.isEmpty(md5)) {
            return true;
        }
        MessageDigest digest = MessageDigest.getInstance("MD5");
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return HexEncoder.toHex(digest.digest()).equalsIgnoreCase(md5);
    }

    /** Deletes every cached file. */
    public void clear() {
        File[] files = getDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
