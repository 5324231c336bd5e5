/*
 * Loads a native library by short name, preferring a copy under lib/ in the app's data directory
 * and otherwise falling back to the system library search path.
 */
package com.ixvatra.security.util2;

import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.download.PathHelper;

import java.io.File;

public final class NativeLoader {
    public static void loadLibraryForApp(String library) {
        // System.mapLibraryName turns a short name such as foo into the platform file name,
        // libfoo.so on Android.
        String libPath = (new StringBuilder())
		        .append(PathHelper
		        .resolvePath(MoSecurityApplication.getInstance()
		            .getApplicationInfo().dataDir)).append("lib/")
		                .append(System.mapLibraryName(library)).toString();
        if ((new File(libPath)).exists()) {
            System.load(libPath);
        } else {
            System.loadLibrary(library);
        }
    }
}
