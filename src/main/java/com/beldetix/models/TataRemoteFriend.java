/*
 * Holds one suggested friend as three strings filled through setters; nothing here parses them, so
 * totalfriends stays text and anyone needing a number must convert it.
 */
package com.beldetix.models;

/**
 * A suggested friend from the server. friend holds the server's "remark" and totalfriends its
 * "totalfriends" count as text.
 */
public class TataRemoteFriend {
	private String account;
	private String friend;
	private String totalfriends;

	public TataRemoteFriend() {
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getFriend() {
		return friend;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getTotalfriends() {
		return totalfriends;
	}

	public void setTotalfriends(String totalfriends) {
		this.totalfriends = totalfriends;
	}
}
