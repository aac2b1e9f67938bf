/*
 * Plain Serializable holder, so a whole object can travel as an Intent extra and be rebuilt on the
 * receiving screen. sign can be set but has no getter here. remark and iconPath start empty, while
 * the other strings start null and the ints start at 0.
 */
package com.beldetix.models;

import java.io.Serializable;

/**
 * The signed-in user or one friend, passed between screens as the "tata_user_info" extra.
 */
public class TataUserInfo implements Serializable {
	/**
	 * Keeps the serialized form's version fixed; changing it makes instances serialized with the
	 * old value fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * Serialized together with every other field whenever the object is passed as an extra.
	 */
	private String password;
	private String alias;
	/**
	 * Starts empty, so code that picks remark over alias, as the message notification does, falls
	 * back to the alias for a remark that was never set.
	 */
	private String remark = "";
	private String iconPath = "";
	private String sign;
	private String protocol;
	private int status;
	private int gender;

	public TataUserInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
