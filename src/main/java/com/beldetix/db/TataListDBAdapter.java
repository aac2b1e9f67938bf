package com.beldetix.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

/**
 * Base of the adapters behind the grouped lists. A list shows the rows of getGroupsCursor as
 * group headers, and under each header the rows of getItemCursorByGroupName for its title.
 */
public abstract class TataListDBAdapter {

	protected Context context;
	protected boolean opend;
	/** The cached item cursor, used by the default item methods below. */
	protected Cursor itemcursor;

	public boolean isOpend() {
		return opend;
	}

	public abstract void open();

	public abstract void close();

	public abstract void update();

	/** No groups unless a subclass gives its own group cursor. */
	public Cursor getGroupsCursor() {
		return new groupCursor();
	}

	public Cursor getItemCursorByGroupName(String groupName) {
		return itemcursor;
	}

	public int getItemCountByGroupName(String groupName) {
		return itemcursor == null ? 0 : itemcursor.getCount();
	}

	public int getOnlineCountByGroupName(String groupName) {
		return 0;
	}

	/**
	 * An in-memory cursor of group titles with one column. Subclasses override getCount and
	 * getString; the position moves as in an Android cursor, from -1 (before the first row) to
	 * getCount() (after the last).
	 */
	protected static class groupCursor implements Cursor {

		private static final String[] COLUMN_NAMES = { "name" };
		private int position = -1;

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public int getPosition() {
			return position;
		}

		@Override
		public boolean move(int offset) {
			return moveToPosition(position + offset);
		}

		/**
		 * Positions outside 0 to getCount()-1 return false and leave the cursor before the first
		 * or after the last row.
		 */
		@Override
		public boolean moveToPosition(int position) {
			int count = getCount();
			if (position >= count) {
				this.position = count;
				return false;
			}
			if (position < 0) {
				this.position = -1;
				return false;
			}
			this.position = position;
			return true;
		}

		@Override
		public boolean moveToFirst() {
			return moveToPosition(0);
		}

		@Override
		public boolean moveToLast() {
			return moveToPosition(getCount() - 1);
		}

		@Override
		public boolean moveToNext() {
			return moveToPosition(position + 1);
		}

		@Override
		public boolean moveToPrevious() {
			return moveToPosition(position - 1);
		}

		@Override
		public boolean isFirst() {
			return position == 0 && getCount() != 0;
		}

		@Override
		public boolean isLast() {
			int count = getCount();
			return position == count - 1 && count != 0;
		}

		@Override
		public boolean isBeforeFirst() {
			return getCount() == 0 || position == -1;
		}

		@Override
		public boolean isAfterLast() {
			int count = getCount();
			return count == 0 || position == count;
		}

		/** Unknown names, "_id" among them, give -1. */
		@Override
		public int getColumnIndex(String columnName) {
			for (int i = 0; i < COLUMN_NAMES.length; i++) {
				if (COLUMN_NAMES[i].equals(columnName)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
			int index = getColumnIndex(columnName);
			if (index < 0) {
				throw new IllegalArgumentException("column '" + columnName + "' does not exist");
			}
			return index;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return (columnIndex >= 0 && columnIndex < COLUMN_NAMES.length) ? COLUMN_NAMES[columnIndex] : null;
		}

		@Override
		public String[] getColumnNames() {
			return COLUMN_NAMES;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public byte[] getBlob(int columnIndex) {
			return null;
		}

		@Override
		public String getString(int columnIndex) {
			return null;
		}

		@Override
		public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		}

		@Override
		public short getShort(int columnIndex) {
			return 0;
		}

		@Override
		public int getInt(int columnIndex) {
			return 0;
		}

		@Override
		public long getLong(int columnIndex) {
			return 0;
		}

		@Override
		public float getFloat(int columnIndex) {
			return 0;
		}

		@Override
		public double getDouble(int columnIndex) {
			return 0;
		}

		@Override
		public int getType(int columnIndex) {
			return FIELD_TYPE_STRING;
		}

		@Override
		public boolean isNull(int columnIndex) {
			return false;
		}

		@Override
		public void deactivate() {
		}

		/** The titles live in memory, so there is nothing to reload and the cursor stays valid. */
		@Override
		public boolean requery() {
			return true;
		}

		@Override
		public void close() {
		}

		@Override
		public boolean isClosed() {
			return false;
		}

		@Override
		public void registerContentObserver(ContentObserver observer) {
		}

		@Override
		public void unregisterContentObserver(ContentObserver observer) {
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void setNotificationUri(ContentResolver cr, Uri uri) {
		}

		@Override
		public Uri getNotificationUri() {
			return null;
		}

		@Override
		public boolean getWantsAllOnMoveCalls() {
			return false;
		}

		@Override
		public void setExtras(Bundle extras) {
		}

		@Override
		public Bundle getExtras() {
			return Bundle.EMPTY;
		}

		@Override
		public Bundle respond(Bundle extras) {
			return Bundle.EMPTY;
		}
	}
}
