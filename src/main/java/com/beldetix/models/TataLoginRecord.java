package com.beldetix.models;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * One row of the login_record table, passed to the registering screen as the "login_info"
 * extra. autoLogin and lastRecord hold "0" for yes and "1" for no; remberPsw holds 0 for yes.
 */
public class TataLoginRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String userName;
	private String password;
	private String autoLogin;
	private String lastRecord;
	private Integer remberPsw;

	public static final String LOGIN_ID = "login_id";
	public static final String LOGIN_USER_NAME = "login_user_name";
	public static final String LOGIN_PASSWORD = "login_password";
	public static final String LOGIN_AUTO = "login_auto";
	public static final String LOGIN_LAST_RECORD = "login_last_record";
	public static final String LOGIN_REMBER_PSW = "login_rember_psw";

	public TataLoginRecord() {
	}

	public TataLoginRecord(ContentValues values) {
		id = values.getAsInteger(LOGIN_ID);
		userName = values.getAsString(LOGIN_USER_NAME);
		password = values.getAsString(LOGIN_PASSWORD);
		autoLogin = values.getAsString(LOGIN_AUTO);
		lastRecord = values.getAsString(LOGIN_LAST_RECORD);
		remberPsw = values.getAsInteger(LOGIN_REMBER_PSW);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(String autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getLastRecord() {
		return lastRecord;
	}

	public void setLastRecord(String lastRecord) {
		this.lastRecord = lastRecord;
	}

	public Integer getRemberPsw() {
		return remberPsw;
	}

	public void setRemberPsw(Integer remberPsw) {
		this.remberPsw = remberPsw;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(LOGIN_ID, id);
		cv.put(LOGIN_USER_NAME, userName);
		cv.put(LOGIN_PASSWORD, password);
		cv.put(LOGIN_AUTO, autoLogin);
		cv.put(LOGIN_LAST_RECORD, lastRecord);
		cv.put(LOGIN_REMBER_PSW, remberPsw);
		return cv;
	}
}
