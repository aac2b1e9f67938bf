/*
 * Each getPreWrapper call builds a new wrapper over the default SharedPreferences, so wrappers
 * hold no state of their own and any two see the same values. Each getter reads one key with a
 * fixed default. Both setters commit at once, so the value is written to storage by the time they
 * return.
 */
package com.beldetix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's flags in the default shared preferences, the same store the login
 * screen reads directly.
 */
public class TataPreferencesWrapper {
	public static final String HAS_READ_USER_GUID = "has_read_user_guid";

	private static final String HAS_READ_USER_AGREEMENT = "has_read_user_agreement";
	private static final String HAS_CHANGE_SHORT_LUNCHER = "has_change_short_luncher";
	private static final String HAS_ALREADY_SETUP = "has_already_setup";
	private static final String OPEN_DEBUG_LOG = "open_debug_log";
	private static final String OPEN_ALARM = "open_alarm";
	private static final String OPEN_SHOCK = "open_shock";
	private static final String FRIENDLIST_ISONLINE = "friendlist_isonline";
	private static final String VERSION_MD5_VALUE = "version_md5_value";

	private SharedPreferences prefs;

	private TataPreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static TataPreferencesWrapper getPreWrapper(Context context) {
		return new TataPreferencesWrapper(context);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Writes under whatever key it is given, while getVersionMD5Value always reads
	 * VERSION_MD5_VALUE; the two meet only when the caller passes "version_md5_value".
	 */
	public void setVersionMD5Value(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getVersionMD5Value() {
		return prefs.getString(VERSION_MD5_VALUE, "");
	}

	public boolean getHasReadUserAgreement() {
		return prefs.getBoolean(HAS_READ_USER_AGREEMENT, false);
	}

	public boolean getHasReadUserGuid() {
		return prefs.getBoolean(HAS_READ_USER_GUID, false);
	}

	public boolean getChangeShortLuncher() {
		return prefs.getBoolean(HAS_CHANGE_SHORT_LUNCHER, false);
	}

	public boolean hasAlreadySetup() {
		return prefs.getBoolean(HAS_ALREADY_SETUP, false);
	}

	public boolean openDebugLog() {
		return prefs.getBoolean(OPEN_DEBUG_LOG, false);
	}

	/**
	 * Alarm and shock default to true, so they stay on until turned off; every other flag defaults
	 * to false.
	 */
	public boolean getOpenAlarm() {
		return prefs.getBoolean(OPEN_ALARM, true);
	}

	public boolean getOpenShock() {
		return prefs.getBoolean(OPEN_SHOCK, true);
	}

	public boolean getOpenFriendList_IsOnline() {
		return prefs.getBoolean(FRIENDLIST_ISONLINE, false);
	}
}
