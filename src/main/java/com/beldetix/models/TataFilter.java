package com.beldetix.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the outgoing_filters table: a number rule of one account, applied in priority order.
 */
public class TataFilter {
	public static final String FIELD_ID = "_id";
	public static final String FIELD_PRIORITY = "priority";
	public static final String FIELD_ACCOUNT = "account";
	public static final String FIELD_MATCHES = "matches";
	public static final String FIELD_REPLACE = "replace";
	public static final String FIELD_ACTION = "action";

	public static final String[] common_projection = { FIELD_ID, FIELD_PRIORITY, FIELD_ACCOUNT, FIELD_MATCHES,
			FIELD_REPLACE, FIELD_ACTION };

	public Integer id;
	public Integer priority;
	public Integer account;
	public String matches;
	public String replace;
	public Integer action;

	public TataFilter() {
	}

	/** Reads the current row of a cursor over common_projection. */
	public void createFromDb(Cursor c) {
		id = c.getInt(0);
		priority = c.getInt(1);
		account = c.getInt(2);
		matches = c.getString(3);
		replace = c.getString(4);
		action = c.getInt(5);
	}

	public ContentValues getDbContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, id);
		cv.put(FIELD_PRIORITY, priority);
		cv.put(FIELD_ACCOUNT, account);
		cv.put(FIELD_MATCHES, matches);
		cv.put(FIELD_REPLACE, replace);
		cv.put(FIELD_ACTION, action);
		return cv;
	}
}
