/*
 * Keeps an in-memory list of remote contacts that are not yet in the friend database and shows it
 * to list views as one fixed group read through a hand-built cursor. Entries come in through
 * addBuddy or updateBuddy, which skip accounts already stored as friends and accounts already in
 * the list. update() drops entries that have since become friends and then reorders the rest by
 * friend count. getItemCursorByGroupName copies the list into a RemoteFriendItemsCursor and caches
 * it, and getItemCountByGroupName reads its count from that cached cursor. Apart from open and
 * close, only deleteAllRecentContactByName uses the database.
 */
package com.beldetix.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.beldetix.commons.TataUtils;
import com.beldetix.models.TataBuddy;
import com.beldetix.models.TataRemoteFriend;
import com.beldetix.models.TataUserInfo;
import com.beldetix.service.TataImService;

import java.util.ArrayList;
import java.util.List;

// 对话来源对象
public class RemoteFriendDBAdapter extends TataListDBAdapter {

	/**
	 * Names reported by the item cursor; their positions match the TATA_BUDDY_COLUMN_* indexes 0
	 * to 2 that getString switches on.
	 */
	public static final String[] columNames = { "buddy.name", "buddy.remark",
			"buddy.alias" };
	public static final int MAX_GROUP_COUNT = 1;
	/**
	 * The working list; addBuddy keeps each account in it at most once, and update rebuilds it in
	 * place.
	 */
	ArrayList<TataRemoteFriend> mRemoteFriendslists = new ArrayList<TataRemoteFriend>();
	/**
	 * Last cursor built by getItemCursorByGroupName; it stays null until that runs, so item counts
	 * read 0 before then.
	 */
	RemoteFriendItemsCursor mItemsCursors;
	public static final int TATA_BUDDY_COLUMN_NAME = 0;
	public static final int TATA_BUDDY_COLUMN_REMARK = 1;
	public static final int TATA_BUDDY_COLUMN_ALIAS = 2;
	/**
	 * Returned as the column count, while getColumnName yields a name only for indexes 0 to 2 and
	 * null beyond.
	 */
	public static final int TATA_BUDDY_COLUMN_MAX = 10;

	private TataDBAdapter mRemoteFriendsDB;

	public RemoteFriendDBAdapter(Context _context) {
		this.context = _context;
	}

	@Override
	public void open() {
		// The adapter is created only here, so close assumes open has run at least once.
		if (mRemoteFriendsDB == null) {
			mRemoteFriendsDB = new TataDBAdapter(context);
		}
		mRemoteFriendsDB.open();
	}

	@Override
	public void close() {
		mRemoteFriendsDB.close();
	}

	@Override
	public void update() {
		// Pruning runs before sorting, so the sort only handles entries that remain.
		updateByFriendList();
		sortBuddyByTotalFriends();
	}

	private void updateByFriendList() {
		// Rebuilds the list from the entries hasBeenFriends rejects; each entry costs one
		// friend-database lookup.
		if (mRemoteFriendslists != null && mRemoteFriendslists.size() > 0) {
			List<TataRemoteFriend> tempList = new ArrayList<TataRemoteFriend>();
			for (TataRemoteFriend remoteBuddy : mRemoteFriendslists) {
				if (!hasBeenFriends(remoteBuddy.getAccount()))
					tempList.add(remoteBuddy);
			}

			mRemoteFriendslists.clear();
			mRemoteFriendslists.addAll(tempList);
		}
	}

	public int getSize() {
		return mRemoteFriendslists.size();
	}

	public void setMessageNumberByName(String name, int _number) {
		findBuddy(name);
	}

	public TataRemoteFriend getBuddyByName(String remoteFrom) {

		// Returns null when no entry has this account.
		int index = findBuddy(remoteFrom);
		TataRemoteFriend remoteBuddy = null;
		if (index >= 0) {
			remoteBuddy = mRemoteFriendslists.get(index);
		}

		return remoteBuddy;
	}

	public void deleteAllRecentContactByName(String name) {

		mRemoteFriendsDB.deleteAllRecentContactByName(name);
	}

	public void removeAllFriendInfo() {
		mRemoteFriendslists.removeAll(mRemoteFriendslists);

	}

	public void refreashBuddyStatus(int state) {
	}

	public void updateBuddyInfo(TataRemoteFriend remoteFriend) {
		// Only the argument's account is used: the stored entry is taken out and passed back
		// through addBuddy, which appends it at the end, or leaves it out if the account is now a
		// friend.
		int index = findBuddy(remoteFriend.getAccount());
		if (index >= 0) {
			TataRemoteFriend temp;
			temp = mRemoteFriendslists.get(index);

			mRemoteFriendslists.remove(index);
			addBuddy(temp);
		}
	}

	@Override
	public Cursor getGroupsCursor() {
		return new RemoteFriendGroupCursor();
	}

	@Override
	public Cursor getItemCursorByGroupName(String groupName) {
		ArrayList<TataRemoteFriend> buddylistsTemp = new ArrayList<TataRemoteFriend>();
		buddylistsTemp.addAll(mRemoteFriendslists);
		mItemsCursors = new RemoteFriendItemsCursor(
				buddylistsTemp);

		return mItemsCursors;
	}

	@Override
	public int getItemCountByGroupName(String groupName) {
		return mItemsCursors != null ? mItemsCursors.getCount() : 0;
	}

	public String getNameData(Cursor cur) {
		return cur.getString(TATA_BUDDY_COLUMN_NAME);
	}

	public String getRemark(Cursor cur) {
		return cur.getString(TATA_BUDDY_COLUMN_REMARK);
	}

	public String getTotalFriendCount(Cursor cur) {
		return cur.getString(TATA_BUDDY_COLUMN_ALIAS);
	}

	public void addBuddy(TataRemoteFriend buddy) {

		// Adds only when the account is neither a stored friend nor already listed; any other
		// entry is ignored without notice.
		if (!hasBeenFriends(buddy.getAccount()) && !findBuddy(buddy)) {
			mRemoteFriendslists.add(buddy);
		}
	}

	private boolean findBuddy(TataRemoteFriend buddy) {
		boolean findResult = false;

		for (int i = 0; i < mRemoteFriendslists.size(); ++i) {
			if (mRemoteFriendslists.get(i).getAccount()
					.equals(buddy.getAccount())) {
				findResult = true;
				break;
			}
		}

		return findResult;
	}

	private boolean hasBeenFriends(String displayAccount) {
		TataFriendDBAdapter friendAdapter = TataImService.getFriendDBAdapter();
		// The display account is converted with parseAccountToReal before the lookup, and any
		// non-null result counts as an existing friend.
		TataUserInfo userInfo = friendAdapter.getUserByName(TataUtils.parseAccountToReal(displayAccount));
		return userInfo != null;
	}

	public boolean updateBuddy(TataRemoteFriend buddy) {
		// Returns true whether or not addBuddy added the entry.
		addBuddy(buddy);
		return true;
	}

	/**
	 * Puts counts "0" and "-1" first in their existing order, then the rest in descending order;
	 * for example "3", "0", "7", "-1" becomes "0", "-1", "7", "3".
	 */
	public void sortBuddyByTotalFriends() {

		if (mRemoteFriendslists != null && mRemoteFriendslists.size() > 0) {
			List<TataRemoteFriend> zeroLists = new ArrayList<TataRemoteFriend>();
			List<TataRemoteFriend> otherLists = new ArrayList<TataRemoteFriend>();

			for (int i = 0; i < mRemoteFriendslists.size(); i++) {
				if ("0".equals(mRemoteFriendslists.get(i).getTotalfriends())
						|| "-1".equals(mRemoteFriendslists.get(i)
								.getTotalfriends()))
					zeroLists.add(mRemoteFriendslists.get(i));
				else
					otherLists.add(mRemoteFriendslists.get(i));
			}

			if (otherLists.size() > 0) {
				for (int i = 0; i < otherLists.size(); i++) {
					// Bubble sort in descending order; the strict comparison leaves equal counts
					// in their relative order.
					for (int j = 0; j < otherLists.size() - i - 1; j++) {
						// Integer.parseInt throws NumberFormatException for any count that is null
						// or not numeric, other than the two values grouped above.
						if (Integer.parseInt(otherLists.get(j)
								.getTotalfriends()) < Integer
								.parseInt(otherLists.get(j + 1)
										.getTotalfriends())) {
							TataRemoteFriend temp = otherLists.get(j);
							otherLists.set(j, otherLists.get(j + 1));
							otherLists.set(j + 1, temp);
						}
					}
				}
			}
			mRemoteFriendslists.clear();
			mRemoteFriendslists.addAll(zeroLists);
			mRemoteFriendslists.addAll(otherLists);
		}
	}

	/**
	 * Linear search by account that returns the index or -1; name must be non-null because equals
	 * is called on it.
	 */
	public int findBuddy(String name) {
		if (mRemoteFriendslists != null) {
			for (int i = 0; i < mRemoteFriendslists.size(); i++) {
				if (name.equals(mRemoteFriendslists.get(i).getAccount())) {
					return i;
				}
			}
		} else {
			return -1;
		}

		return -1;
	}

	public TataRemoteFriend getUserByName(String remoteFrom) {

		int index = findBuddy(remoteFrom);
		if (index >= 0) {
			return mRemoteFriendslists.get(index);
		}

		return null;
	}

	public boolean updateRecentContactBuddyByRemoteData(TataRemoteFriend tataBuddy) {
		boolean whetherUpdateSuccess = true;

		// Returns true only when the account is already listed; passing the stored entry to
		// addBuddy adds nothing, since findBuddy matches it.
		int index = findBuddy(tataBuddy.getAccount());
		if (index < 0) {
			whetherUpdateSuccess = false;
		} else {
			TataRemoteFriend recentBuddy = mRemoteFriendslists.get(index);
			addBuddy(recentBuddy);
		}
		return whetherUpdateSuccess;
	}

	public boolean removeRecentContactBuddyStatus(String name) {
		boolean whetherUpdate = true;

		// Removes the entry by account and returns false when the account is not listed.
		int index = findBuddy(name);
		if (index < 0) {
			whetherUpdate = false;
		} else {
			mRemoteFriendslists.remove(index);
		}

		return whetherUpdate;
	}

	public class RecentContactBuddy {

		public TataBuddy buddy;
		String message;
		String time;
		int messageNum = 0;

		/**
		 * Returns -1 for any difference in the four fields and 0 only when all match, so it tests
		 * equality, not order; message and time must be non-null once the buddies compare equal.
		 */
		public int compareTo(RecentContactBuddy someone) {
			int comparisons = 0;

			// to compare im recent buddy list
			if (buddy.compareTo(someone.buddy) != 0) {
				comparisons = -1;
			} else if (message.compareTo(someone.message) != 0) {
				comparisons = -1;
			} else if (time.compareTo(someone.time) != 0) {
				comparisons = -1;
			} else {
				if (messageNum != someone.messageNum) {
					comparisons = -1;
				} else {
					comparisons = 0;
				}

			}
			return comparisons;
		}

		public TataBuddy getBuddy() {
			return buddy;
		}

		public void setBuddy(TataBuddy buddy) {
			this.buddy = buddy;
		}

	}

	/**
	 * A single group (MAX_GROUP_COUNT) whose label is the same fixed string for any column
	 * argument.
	 */
	private static class RemoteFriendGroupCursor extends groupCursor {

		@Override
		public int getCount() {
			return MAX_GROUP_COUNT;
		}

		@Override
		public String getString(int position) {
			return "会话";
		}
	}

	/**
	 * Reads over its own copy of the list, so later changes to the adapter's list do not reach it.
	 * A non-empty cursor starts on row 0 rather than before the first row, so getString works
	 * without moving first.
	 */
	private static class RemoteFriendItemsCursor implements Cursor {

		private int index = -1;
		public ArrayList<TataRemoteFriend> lists = new ArrayList<TataRemoteFriend>();

		public RemoteFriendItemsCursor(ArrayList<TataRemoteFriend> buddylists) {
			lists.addAll(buddylists);
			if (lists.size() > 0) {
				index = 0;
			} else {
				index = -1;
			}
		}

		@Override
		public void close() {
		}

		@Override
		public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		}

		@Override
		public void deactivate() {
		}

		@Override
		public byte[] getBlob(int columnIndex) {
			return null;
		}

		@Override
		public int getColumnCount() {
			return TATA_BUDDY_COLUMN_MAX;
		}

		@Override
		public int getColumnIndex(String columnName) {
			return -1;
		}

		@Override
		public int getColumnIndexOrThrow(String columnName)
				throws IllegalArgumentException {
			// Returns -1 for every name, because getColumnIndex does.
			try {
				return getColumnIndex(columnName);
			} catch (IllegalArgumentException e) {
				throw e;
			}
		}

		@Override
		public String getColumnName(int index) {
			return index >= 0 && index < columNames.length ? columNames[index] : null;
		}

		@Override
		public String[] getColumnNames() {
			return columNames;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public double getDouble(int columnIndex) {
			return 0;
		}

		@Override
		public Bundle getExtras() {
			return null;
		}

		@Override
		public float getFloat(int columnIndex) {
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
		public int getPosition() {
			return index;
		}

		@Override
		public short getShort(int columnIndex) {
			return 0;
		}

		@Override
		public String getString(int columnIndex) {
			// An empty list gives null; otherwise index must be on a row, so after moveToNext past
			// the last row lists.get throws IndexOutOfBoundsException. Column 1 returns getFriend,
			// column 2 the total friend count, and other indexes return null.
			String returnStr = null;
			if (lists.size() == 0) {
				return null;
			} else {
				TataRemoteFriend friendBuddy = lists.get(index);
				switch (columnIndex) {
				case TATA_BUDDY_COLUMN_NAME:
					returnStr = friendBuddy.getAccount();
					break;
				case TATA_BUDDY_COLUMN_REMARK:
					returnStr = friendBuddy.getFriend();
					break;
				case TATA_BUDDY_COLUMN_ALIAS:
					returnStr = friendBuddy.getTotalfriends();
					break;
				default:
					break;
				}
			}

			return returnStr;
		}

		@Override
		public boolean getWantsAllOnMoveCalls() {
			return false;
		}

		@Override
		public boolean isAfterLast() {
			return index >= lists.size();
		}

		@Override
		public boolean isBeforeFirst() {
			return index < 0;
		}

		@Override
		public boolean isClosed() {
			return false;
		}

		@Override
		public boolean isFirst() {
			return index == 0;
		}

		@Override
		public boolean isLast() {
			return index == lists.size() - 1;
		}

		@Override
		public boolean isNull(int columnIndex) {
			return false;
		}

		@Override
		public boolean move(int offset) {

			// Out-of-range targets leave the position unchanged and return false; with 3 rows at
			// index 2, move(1) targets 3 and fails.
			int pos = index + offset;
			return moveToPosition(pos);
		}

		@Override
		public boolean moveToFirst() {
			if (lists.size() == 0) {
				return false;
			} else {
				index = 0;
				return true;
			}
		}

		@Override
		public boolean moveToLast() {
			if (lists.size() == 0) {
				return false;
			} else {
				index = lists.size() - 1;
			}
			return true;
		}

		/**
		 * From the last row this moves after it and returns false, so isAfterLast becomes true.
		 */
		@Override
		public boolean moveToNext() {
			if (index + 1 >= lists.size()) {
				index = lists.size();
				return false;
			} else {
				index = index + 1;
				return true;
			}
		}

		@Override
		public boolean moveToPosition(int position) {
			if (position >= 0 && position <= lists.size() - 1) {
				index = position;
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean moveToPrevious() {
			// From row 0 this returns false and stays put, so stepping back never reaches before
			// the first row; from after the last row it steps onto the last row.
			if (index <= 0) {
				return false;
			} else {
				index--;
				return true;
			}

		}

		@Override
		public void registerContentObserver(ContentObserver observer) {

		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public boolean requery() {
			return false;
		}

		@Override
		public Bundle respond(Bundle extras) {
			return null;
		}

		@Override
		public void setNotificationUri(ContentResolver cr, Uri uri) {

		}

		@Override
		public void unregisterContentObserver(ContentObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public int getType(int columnIndex) {
			// Every column is reported as a string, matching getString as the only getter that
			// returns data.
			return FIELD_TYPE_STRING;
		}

		@Override
		public Uri getNotificationUri() {
			return null;
		}

		@Override
		public void setExtras(Bundle extras) {

		}

	}
}
