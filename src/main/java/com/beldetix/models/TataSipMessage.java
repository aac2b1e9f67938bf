/*
 * Builds one message row in memory and turns it into ContentValues for an insert, while the column
 * constants and THREAD_SELECTION let queries address the same table. Only from and body can be
 * read back, and read is the only field that can change after construction.
 */
package com.beldetix.models;

import android.content.ContentValues;

/**
 * One row of the messages table. type 1 is received, 2 sent, 6 queued.
 */
public class TataSipMessage {
	public static final String FIELD_ID = "_id";
	public static final String FIELD_FROM = "sender";
	public static final String FIELD_TO = "receiver";
	public static final String FIELD_CONTACT = "contact";
	public static final String FIELD_BODY = "body";
	public static final String FIELD_MIME_TYPE = "mime_type";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_READ = "read";

	/** Every message with one peer, in either direction; both arguments are the peer. */
	public static final String THREAD_SELECTION = "(" + FIELD_FROM + "=? OR " + FIELD_TO + "=?)";

	private String from;
	private String to;
	private String contact;
	private String body;
	private String mimeType;
	private long date;
	private int type;
	/**
	 * Starts at -1, and no setter exists here, so every row built by this class is inserted with
	 * status -1.
	 */
	private int status = -1;
	private boolean read = false;

	/**
	 * date is stored exactly as given, with no unit conversion; contact is its own column, apart
	 * from sender and receiver.
	 */
	public TataSipMessage(String from, String to, String contact, String body, String mimeType, long date, int type) {
		this.from = from;
		this.to = to;
		this.contact = contact;
		this.body = body;
		this.mimeType = mimeType;
		this.date = date;
		this.type = type;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getFrom() {
		return from;
	}

	public String getBody() {
		return body;
	}

	/** All columns but the id, which the database assigns. */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_FROM, from);
		cv.put(FIELD_TO, to);
		cv.put(FIELD_CONTACT, contact);
		cv.put(FIELD_BODY, body);
		cv.put(FIELD_MIME_TYPE, mimeType);
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_DATE, date);
		cv.put(FIELD_STATUS, status);
		// The boolean is stored by SQLite as 1 or 0.
		cv.put(FIELD_READ, read);
		return cv;
	}
}
