/*
 * Stops an application package through ActivityManager in one of two ways: the public
 * restartPackage call, or forceStopPackage looked up by name and called through reflection. Each
 * way logs which one it took under the tag "kill process".
 */
package com.app.core.util;

import android.app.ActivityManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ProcessKiller {

	public static void killPackageLevel7(final ActivityManager am, final String packageName) {

		Log.d("kill process", "kill by API Level7");
		am.restartPackage(packageName);
	}

	private static void killPackageLevel7Fallback(final ActivityManager am, final String packageName) {

		Log.d("kill process", "kill by API Level7");
		am.restartPackage(packageName);
	}

	private static void killPackageLevel8(final ActivityManager am, final String packageName)
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Log.d("kill process", "kill by API Level8");
		// The method is found by name at run time, so if the platform lacks it a
		// NoSuchMethodException reaches the caller, and an exception thrown inside it arrives
		// wrapped in InvocationTargetException.
		final Method killMethod8 =
			ActivityManager.class.getDeclaredMethod("forceStopPackage", String.class);
		killMethod8.invoke(am, packageName);
	}
}
