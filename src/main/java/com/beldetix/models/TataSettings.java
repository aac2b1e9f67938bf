/*
 * Maps the single settings row between ContentValues and typed fields. The constructor reads each
 * column by its name constant, and getContentValues writes the same columns back under the same
 * names, so a row read and written unchanged round-trips. The flags are kept as strings; only id
 * and accessPoint are integers.
 */
package com.beldetix.models;

import android.content.ContentValues;

/**
 * The one row of the tatasetting table.
 */
public class TataSettings {
	public static final String ID = "id";
	public static final String OPEN_ALARM = "open_alarm";
	public static final String OPEN_ALARM_SHOCK = "open_alarm_shock";
	public static final String OPEN_SHOCK = "open_shock";
	public static final String ACCEPT_GRP_MSG = "accept_grp_msg";
	public static final String ALLOW_HORIZONTAL = "allow_horizontal";
	public static final String AUTO_LOGIN = "auto_login";
	public static final String ACCESS_POINT = "access_point";

	/**
	 * All eight column names, the same set the constructor reads and getContentValues writes.
	 */
	public static final String[] SETTING_COLUM = { ID, OPEN_ALARM, OPEN_ALARM_SHOCK, OPEN_SHOCK, ACCEPT_GRP_MSG,
			ALLOW_HORIZONTAL, AUTO_LOGIN, ACCESS_POINT };

	private Integer id;
	private String openAlarm;
	private String openAlarmShock;
	private String openShock;
	private String acceptGrpMsg;
	private String allowHorizontal;
	private String autoLogin;
	private Integer accessPoint;

	/**
	 * A column missing from values leaves its field null; getAsInteger also gives null when the
	 * stored value cannot be read as an integer.
	 */
	public TataSettings(ContentValues values) {
		id = values.getAsInteger(ID);
		openAlarm = values.getAsString(OPEN_ALARM);
		openAlarmShock = values.getAsString(OPEN_ALARM_SHOCK);
		openShock = values.getAsString(OPEN_SHOCK);
		acceptGrpMsg = values.getAsString(ACCEPT_GRP_MSG);
		allowHorizontal = values.getAsString(ALLOW_HORIZONTAL);
		autoLogin = values.getAsString(AUTO_LOGIN);
		accessPoint = values.getAsInteger(ACCESS_POINT);
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Null fields go in as null values, so an update built from this map writes NULL into those
	 * columns rather than leaving them as they were.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(OPEN_ALARM, openAlarm);
		cv.put(OPEN_ALARM_SHOCK, openAlarmShock);
		cv.put(OPEN_SHOCK, openShock);
		cv.put(ACCEPT_GRP_MSG, acceptGrpMsg);
		cv.put(ALLOW_HORIZONTAL, allowHorizontal);
		cv.put(AUTO_LOGIN, autoLogin);
		cv.put(ACCESS_POINT, accessPoint);
		return cv;
	}
}
