/*
 * Shows call-log rows from the database as one fixed group of list items, with helpers that read
 * call fields from a cursor placed on a row. open creates the TataDBAdapter lazily; update
 * refreshes the cached cursor that item counts read, and close releases that cursor and then the
 * database.
 */
package com.beldetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

public class TataCalllogDBAdapter extends TataListDBAdapter {

	private TataDBAdapter callLogDB;

	public TataCalllogDBAdapter(Context _context) {
		this.context = _context;
	}

	@Override
	public void open() {
		if (callLogDB == null) {
			callLogDB = new TataDBAdapter(context);
		}
		callLogDB.open();
	}

	@Override
	public void close() {
		// Closes the cursor cached by update, if any, before the database.
		if (itemcursor != null) {
			itemcursor.close();
		}
		callLogDB.close();
	}

	/**
	 * This closes and replaces the cached cursor used by getItemCountByGroupName, so update()
	 * must run before any count.
	 */
	@Override
	public void update() {
		if (itemcursor != null) {
			itemcursor.close();
		}
		itemcursor = callLogDB.getAllCallLogs();
	}

	/**
	 * Builds values for an outgoing call to "sip:10001" dated now with zero duration; the second
	 * "new" put replaces the first with the same value.
	 */
	public static ContentValues buildTestCV() {
		ContentValues cv = new ContentValues();

		String remoteContact = "sip:" + "10001";
		cv.put("number", remoteContact);
		cv.put("new", 0);
		cv.put("date", System.currentTimeMillis());
		cv.put("type", CallLog.Calls.OUTGOING_TYPE);
		cv.put("new", 0);
		cv.put("duration", 0);
		return cv;
	}

	/**
	 * A single group whose label is the same fixed string for any column argument.
	 */
	private static class CallLogGroupCursor extends groupCursor {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public String getString(int column) {
			return "通话记录";
		}
	}

	@Override
	public Cursor getGroupsCursor() {
		return new CallLogGroupCursor();
	}

	@Override
	public int getItemCountByGroupName(String groupName) {
		return itemcursor.getCount();
	}

	public void deleteAllCallLogs() {
		callLogDB.deleteAllCallLogs();
	}

	public void deleteCurrentLog(Cursor cur) {
		// Reads the id from the cursor's current row, so cur must be placed on a row.
		int id = cur.getInt(TataDBAdapter.ID_COLUMN_INDEX);
		callLogDB.deleteOneCallLog(id);
	}

	public long getCallDuration(Cursor cur) {
		return cur.getLong(TataDBAdapter.DURATION_COLUMN_INDEX);
	}

	public int getCallType(Cursor cur) {
		return cur.getInt(TataDBAdapter.CALL_TYPE_COLUMN_INDEX);
	}

	public long getCallDate(Cursor cur) {
		return cur.getLong(TataDBAdapter.DATE_COLUMN_INDEX);
	}

	public String getCallName(Cursor cur) {
		return cur.getString(TataDBAdapter.CALLER_NAME_COLUMN_INDEX);
	}

	public String getCallNumber(Cursor cur) {
		return cur.getString(TataDBAdapter.NUMBER_COLUMN_INDEX);
	}

	public byte[] getCallIcon(Cursor cur) {
		// Returns null for every row.
		return null;
	}

	/**
	 * Returns a new cursor on each call, ignoring the group name; close() does not release it, so
	 * the caller closes it.
	 */
	@Override
	public Cursor getItemCursorByGroupName(String groupName) {
		return callLogDB.getAllCallLogs();
	}

}
