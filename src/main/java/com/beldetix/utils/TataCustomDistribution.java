/*
 * Supplies the fixed root package name used to build class names.
 */
package com.beldetix.utils;

public class TataCustomDistribution {

	/**
	 * The package the app's classes live under; AudioFocusWrapper builds class names from it.
	 */
	public static String getRootPackage() {
		return "com.beldetix";
	}
}
