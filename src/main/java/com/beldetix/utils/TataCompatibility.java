/*
 * Compares the device's API level with a required one; for example, isCompatible(8) is true on
 * level 8 and above.
 */
package com.beldetix.utils;

import android.os.Build;

public class TataCompatibility {

	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	/**
	 * Called once, on the first run, after the login screen has written its own defaults. No
	 * preference in the tree depends on the device, so there is nothing more to set.
	 */
	public static void setFirstRunParameters(TataPreferencesWrapper preferencesWrapper) {
	}
}
