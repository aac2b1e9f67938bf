package com.beldetix.models;

import android.content.ContentValues;
import android.content.Context;

import com.beldetix.commons.TataUtils;
import com.beldetix.service.TataImService;
import com.beldetix.tools.TataConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the recent_contacts table: friend is a recent contact of the signed-in account.
 */
public class TataRecentContact {
	public static final String FIELD_ID = "_id";
	public static final String FIELD_ACCOUNT = "account";
	public static final String FIELD_FRIEND = "friend";

	private String account;
	private String friend;

	public TataRecentContact(String account, String friend) {
		this.account = account;
		this.friend = friend;
	}

	public String getAccount() {
		return account;
	}

	public String getFriend() {
		return friend;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ACCOUNT, account);
		cv.put(FIELD_FRIEND, friend);
		return cv;
	}

	/**
	 * Records name as a recent contact of the signed-in user, showing a system message such as a
	 * new friendship with the current time and one unread message. service and alias are not
	 * needed for that.
	 */
	public static void addRecentRecord(String name, Context service, String message, String alias) {
		String self = TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName());
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		TataImService.getRecentContactsDBAdapter().addFriendToRecentContact(self, name, message, now, true);
	}
}
