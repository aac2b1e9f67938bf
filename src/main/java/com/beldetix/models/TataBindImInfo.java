/*
 * Carries one bound IM account's settings between a ContentValues map and typed fields, using the
 * IM_* constants as the shared keys in both directions. The ContentValues constructor fills only
 * the fields whose keys hold non-null values, and getContentValues writes all ten keys back, so a
 * map produced by getContentValues rebuilds an object with the same field values. Being
 * Serializable, an instance can be passed wherever Java serialization is used.
 */
package com.beldetix.models;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * This is a helper class for passing im account info
 * 
 *
 */
public class TataBindImInfo implements Serializable {
	/**
	 * Explicit serialization version, fixed at 1 and also exposed through getSerialversionuid.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The fields are boxed Integers and Strings so that null can mean "not set": the ContentValues
	 * constructor and the no-arg constructor leave a field null unless a value is supplied.
	 */
	private Integer imId;
	private String imAccount;
    private String imPassword;
    private Integer protocol;
    private Integer autoLogin;
    private Integer clearLoginInfo;
    private Integer rejectSysInfo;
    private Integer rejectFriendReq;
    private Integer clearRecord;
    private String imPartOf;

    /**
     * Keys shared by the ContentValues constructor and getContentValues; renaming one changes both
     * reading and writing, so maps built under the old key would no longer be read into that
     * field.
     */
    public static final String IM_ID = "im_id";   
	public static final String IM_ACCOUNT = "im_account";   
	public static final String IM_PASSWORD = "im_password";   
	public static final String IM_PROTOCOL = "im_protocol";
	public static final String IM_AUTO_LOGIN = "im_auto_login";   
	public static final String IM_CLEAR_LOGIN = "im_clear_login";   
	public static final String IM_REJECT_SYS = "im_reject_sys";   
	public static final String IM_REJECT_REQ = "im_reject_req";   
	public static final String IM_CLEAR_RECORD = "im_clear_record";
	public static final String IM_PART_OF = "im_part_of";
	public String getImPartOf() {
		return imPartOf;
	}
	public void setImPartOf(String imPartOf) {
		this.imPartOf = imPartOf;
	}
	public Integer getAutoLogin() {
		return autoLogin;
	}
	public void setAutoLogin(Integer autoLogin) {
		this.autoLogin = autoLogin;
	}
	public Integer getClearLoginInfo() {
		return clearLoginInfo;
	}
	public void setClearLoginInfo(Integer clearLoginInfo) {
		this.clearLoginInfo = clearLoginInfo;
	}
	public Integer getRejectSysInfo() {
		return rejectSysInfo;
	}
	public void setRejectSysInfo(Integer rejectSysInfo) {
		this.rejectSysInfo = rejectSysInfo;
	}
	public Integer getRejectFriendReq() {
		return rejectFriendReq;
	}
	public void setRejectFriendReq(Integer rejectFriendReq) {
		this.rejectFriendReq = rejectFriendReq;
	}
	public Integer getClearRecord() {
		return clearRecord;
	}
	public void setClearRecord(Integer clearRecord) {
		this.clearRecord = clearRecord;
	}
	/**
	 * Static accessor that returns the serialization version constant, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
    /**
     * Reads each key with getAsInteger or getAsString; a key that is absent or holds null yields
     * null, and the field is then left at null. For example, a map holding only im_id = 5 and
     * im_account = "a" gives an object with imId 5, imAccount "a" and every other field null.
     */
    public TataBindImInfo(ContentValues values){
        // in and st are reused for each key in turn, and every read is checked for null before its
        // setter is called.
        Integer in;
        in = values.getAsInteger(TataBindImInfo.IM_ID);
        if(in!=null){
            this.setImId(in);
        }
        in = values.getAsInteger(TataBindImInfo.IM_PROTOCOL);
        if(in!=null){
            this.setProtocol(in);
        }
        in = values.getAsInteger(TataBindImInfo.IM_AUTO_LOGIN);
        if(in!=null){
            this.setAutoLogin(in);
        }
        in = values.getAsInteger(TataBindImInfo.IM_CLEAR_LOGIN);
        if(in!=null){
            this.setClearLoginInfo(in);
        }
        in = values.getAsInteger(TataBindImInfo.IM_REJECT_SYS);
        if(in!=null){
            this.setRejectSysInfo(in);
        }
        in = values.getAsInteger(TataBindImInfo.IM_REJECT_REQ);
        if(in!=null){
            this.setRejectFriendReq(in);
        }
        in = values.getAsInteger(TataBindImInfo.IM_CLEAR_RECORD);
        if(in!=null){
            this.setClearRecord(in);
        }
        String st;
        st = values.getAsString(TataBindImInfo.IM_ACCOUNT);
        if(st!=null){
            this.setImAccount(st);
        }
        st = values.getAsString(TataBindImInfo.IM_PASSWORD);
        if(st!=null){
            this.setImPassword(st);
        }
        st = values.getAsString(TataBindImInfo.IM_PART_OF);
        if(st!=null){
            this.setImPartOf(st);
        }
    }
	/**
	 * Leaves every field null; callers fill it through the setters before calling
	 * getContentValues.
	 */
	public TataBindImInfo(){
	}
    public Integer getImId() {
		return imId;
	}
	public void setImId(Integer imId) {
		this.imId = imId;
	}
	public String getImAccount() {
		return imAccount;
	}
	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}
	public String getImPassword() {
		return imPassword;
	}
	public void setImPassword(String imPassword) {
		this.imPassword = imPassword;
	}
	public Integer getProtocol() {
		return protocol;
	}
	public void setProtocol(Integer protocol) {
		this.protocol = protocol;
	}
	
	/**
	 * Puts every field under its key even when that field is null, so the result always holds all
	 * ten keys. A consumer of this map therefore sees explicit null values for unset fields rather
	 * than missing keys.
	 */
	public ContentValues getContentValues(){
        ContentValues cv = new ContentValues();
        cv.put(TataBindImInfo.IM_ID, this.imId);        
        cv.put(TataBindImInfo.IM_ACCOUNT, this.imAccount);
        cv.put(TataBindImInfo.IM_PASSWORD, this.imPassword);
        cv.put(TataBindImInfo.IM_PROTOCOL, this.protocol);
        cv.put(TataBindImInfo.IM_AUTO_LOGIN, this.autoLogin);
        cv.put(TataBindImInfo.IM_CLEAR_LOGIN, this.clearLoginInfo);
        cv.put(TataBindImInfo.IM_REJECT_SYS, this.rejectSysInfo);
        cv.put(TataBindImInfo.IM_REJECT_REQ, this.rejectFriendReq);
        cv.put(TataBindImInfo.IM_CLEAR_RECORD, this.clearRecord);
        cv.put(TataBindImInfo.IM_PART_OF, this.imPartOf);                
        return cv;
	}

}
