/*
 * Keeps an in-memory list of recent conversation partners, ordered by the time of their last
 * message, and serves it to list views through a one-group cursor and a hand-built item cursor.
 * Each entry joins a friend record with the last message body, its time string and an unread
 * count. open() must run first: it creates the recent-contact database adapter and fetches the
 * friend adapter that the loading code needs. loadFriendInfoFromDB rebuilds the list from stored
 * rows, and every insertion goes through updateBuddy or addBuddy, which locate entries by name
 * with findBuddy and place them by time string. getItemCursorByGroupName takes a snapshot of the
 * list, and the getXxx(Cursor) helpers read its columns through the index constants.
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

import com.evravex.imserver.tata_buddy;
import com.beldetix.models.TataBuddy;
import com.beldetix.models.TataUserInfo;
import com.beldetix.service.TataImService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The context field used below belongs to the superclass; the constructor only stores it.
 */
public class TataRecentContactsDBAdapter extends TataListDBAdapter{
	private  TataDBAdapter mRecentContactDB;
	private TataFriendDBAdapter mFriendDB = null;
	/**
	 * These indexes match the positions in columNames, and the item cursor's getString and getInt
	 * switch on them to choose which field of an entry to return.
	 */
	public static final int TATA_BUDDY_COLUMN_NAME = 0;
	public static final int TATA_BUDDY_COLUMN_REMARK = 1;
	public static final int TATA_BUDDY_COLUMN_ALIAS = 2;
	public static final int TATA_BUDDY_COLUMN_LABLE = 3;
	public static final int TATA_BUDDY_COLUMN_PROTO = 4;
	public static final int TATA_BUDDY_COLUMN_STATUS = 5;
	public static final int TATA_BUDDY_COLUMN_ICON = 6;
	public static final int TATA_BUDDY_COLUMN_MESSAGE = 7;
	public static final int TATA_BUDDY_COLUMN_TIME = 8;
	public static final int TATA_BUDDY_COLUMN_MESSAGE_NUMBER = 9;
	/**
	 * This is the column count (11), one more than the highest index (gender, 10); getColumnCount
	 * returns it and getColumnIndex uses it as its loop bound.
	 */
	public static final int TATA_BUDDY_COLUMN_MAX = 11;
	public static final int TATA_BUDDY_COLUMN_GENDER = 10;
	
	/**
	 * RecentContactsGroupCursor reports exactly this many groups.
	 */
	public static final int MAX_GROUP_COUNT = 1;
	/**
	 * getColumnIndex matches these exact strings against the column constants, so "buddy.time"
	 * resolves to 8 and any other spelling resolves to -1.
	 */
	public static final String[] columNames = {
			"buddy.name", //0
			"buddy.remark",//1
			"buddy.alias",//2
			"buddy.lable",//3
			"buddy.protocol",//4
			"buddy.status",//5
			"buddy.icon",//6
			"buddy.message",//7
			"buddy.time",//8
			"buddy.messageNum",//9
			"buddy.gender",//10
			};
	

	/**
	 * Opens no database; that happens in open().
	 */
	public TataRecentContactsDBAdapter(Context context ) {

		this.context = context;
	}
	
	
	/**
	 * A single fixed group: getCount returns 1 and getString returns the same label for any column
	 * index.
	 */
	private static class RecentContactsGroupCursor extends groupCursor
	{
		public int getCount ()
		{
			return MAX_GROUP_COUNT;
		}
		
		public String getString(int columnIndex)
		{
			return "会话";
		}
	}
	
	
	//===============================================================================
	public class RecentContactBuddy
	{
		/**
		 * time is the sort key for addBuddyByTimeStrategy; when loaded from the database it is
		 * formatted as yyyy-MM-dd HH:mm:ss. messageNum holds the unread count that
		 * getTotalMessageNumber sums.
		 */
		public TataBuddy buddy;
		String message;
		String time;
		int messageNum = 0;
		//TODO:可以增加一个解析时间

		/************************************************************************/
		/*  @return == 0 所有属性相同                                                                     */
		/************************************************************************/
		public int compareTo(RecentContactBuddy another)
		{
			// Not an ordering: the result is 0 only when buddy, message, time and messageNum all
			// match and -1 otherwise, which lets updateBuddy skip entries that have not changed.
			return buddy.compareTo(another.buddy)!=0? -1: ( message.compareTo(another.message)!=0? -1:(time.compareTo(another.time)!=0?-1:(messageNum != another.messageNum?-1:0)));
		}
		
		public TataBuddy getBuddy() {
			return buddy;
		}
		public void setBuddy(TataBuddy buddy) {
			this.buddy = buddy;
		}
	
	}
	
	/**
	 * Newest-first by time string; findBuddy scans it by buddy name and returns the first match.
	 */
	ArrayList<RecentContactBuddy> mRecentBuddylists = new ArrayList<TataRecentContactsDBAdapter.RecentContactBuddy>();
	
	
	/************************************************************************/
	/** 	
	* @Description:	将最近会话条目信息初始化成ArrayList在内存中,需要在open之后调用
	* @param		selefName
	* @return       void
	 */
	/************************************************************************/
	public void loadFriendInfoFromDB(String selefName)
	{
		

		
		// Needs open() to have run, because mRecentContactDB is created there; column 2 of each
		// row is read as the remote user's name.
		Cursor recentContactCursor = mRecentContactDB.getAllRecentContactByName(selefName);
		
		if (recentContactCursor != null) 
		{
			//删除原先内存中的条目缓存
			

			removeAllFriendInfo();
			
			// A second adapter dedicated to message queries; it is opened and closed within this
			// method.
			TataDBAdapter messageDB = new TataDBAdapter(context);
			
			messageDB.open();
			recentContactCursor.moveToFirst();
			for (int i = 0; i < recentContactCursor.getCount(); i++) 
			{
				String remoteTo =  recentContactCursor.getString(2);
				Cursor lastSipMessageCursor = messageDB.getLastSipMessageByFriend(selefName,remoteTo );
				if (lastSipMessageCursor != null) 
				{
					lastSipMessageCursor.moveToFirst();
					
					int lastMessageSize = lastSipMessageCursor.getCount();
					// Only contacts that have at least one message become list entries; a stored
					// recent contact without messages stays out until one arrives.
					if (lastMessageSize > 0)//条件判断以确保查询结果当中有一条 最后一条消息
					{
						long timeStamp = lastSipMessageCursor.getLong(TataDBAdapter.RECENT_CONTACTS_LAST_SIP_MESSAGE_COLOUM_DATE);
						// This fixed-width, zero-padded pattern makes plain string comparison in
						// addBuddyByTimeStrategy follow chronological order.
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
						String dateString = formatter.format(new Date(timeStamp));
						
						String lastMessageBody = lastSipMessageCursor.getString(TataDBAdapter.RECENT_CONTACTS_LAST_SIP_MESSAGE_COLOUM_BODY);
						// An increment of 0 leaves the unread count at 0, because the list was
						// cleared above.
						loadFriendInfo(remoteTo,lastMessageBody, dateString, 0);
						
	
					}
					lastSipMessageCursor.close();					
				}	
				recentContactCursor.moveToNext();
			}
			messageDB.close();
			
			recentContactCursor.close();
		}

	}

	
	@Override
	public void open() {
		// The adapter is reused across reopen calls instead of being created again.
		if (mRecentContactDB == null) 
		{
			mRecentContactDB = new	TataDBAdapter(context);
		}
		mRecentContactDB.open();
		// loadFriendInfo looks up friend records through this adapter, so it must be set before
		// any entry is loaded.
		mFriendDB = TataImService.getFriendDBAdapter();

	}

	@Override
	public void close() {
		// Only the recent-contact database is closed; mFriendDB is left untouched.
		mRecentContactDB.close();
	}

	@Override
	public void update() {

	}

    public int getSize()
    {
    	return mRecentBuddylists.size();
    }
    
    /**
     * Does nothing when the name is not in the list. The entry's position does not change, because
     * ordering depends on time, not on count.
     */
    public void setMessageNumberByName(String name,int number)
    {
    	int index = findBuddy(name);
    	if (index >= 0)
    	{
    		RecentContactBuddy buddy = mRecentBuddylists.get(index);
    		buddy.messageNum = number;
    	}
    }
    
    public RecentContactBuddy getBuddyByName(String name)
    {
    	int index = findBuddy(name);
    	if (index >= 0)
    	{
    		return mRecentBuddylists.get(index);    		
    	}
    	else
    	{
    		return null;
    	}
    }

    /**
     * Removes database rows only; the in-memory list keeps its entries until removeAllFriendInfo
     * is called.
     */
    public void deleteAllRecentContactByName(String name)
    {
    	mRecentContactDB.deleteAllRecentContactByName(name);
    }
    public void removeAllFriendInfo()
    {
    	// Removing every element of the list from the list itself leaves it empty.
    	mRecentBuddylists.removeAll(mRecentBuddylists);
    }
    
    public void refreashBuddyStatus(int status)
    {
    	// Sets one status on every entry without reordering, since the list is ordered by time.
    	for (int i = 0; i < mRecentBuddylists.size(); i++)
		{
			mRecentBuddylists.get(i).buddy.setStatus(status);				
		}
    }
	/**
	 * Returns early when the status is unchanged. Otherwise the entry is taken out and re-added
	 * through addBuddy, which places it by time string, so its position normally stays the same.
	 */
	public void updateBuddyInfo(tata_buddy buddy)
	{
		//if find same name
		int position = findBuddy(buddy.getName());
		if(position >=0)
		{
			
			RecentContactBuddy recentbuddy = mRecentBuddylists.get(position);
			

			if (recentbuddy.buddy.getStatus() == buddy.getStatus())
			{
				return ;
			}
			recentbuddy.buddy.setStatus(buddy.getStatus());

			//resort
			mRecentBuddylists.remove(position);				
			addBuddy(recentbuddy);
		}
	}
	
	/**
	 * Names missing from the friend database are ignored. An existing entry's count is added to
	 * the increment, so 2 pending plus an increment of 1 gives 3. updateBuddy then replaces the
	 * old entry and places the new one by its time.
	 */
	void loadFriendInfo(String remoteTo,String lastMessageBody,String timeDate,int messageNumberInc)
	{
		
		TataBuddy buddy = mFriendDB.getAndroidBuddyByName(remoteTo);
		if (mRecentBuddylists != null && buddy != null) 
		{					
			RecentContactBuddy recentcontact = new RecentContactBuddy();
			recentcontact.buddy = buddy;
			recentcontact.message = lastMessageBody;
			recentcontact.time = timeDate;	
			
						
			int pos = findBuddy(recentcontact);
			if (pos >= 0)//原先已存在此条目信息，只需要更新时间等信息
			{
				
				RecentContactBuddy temp = mRecentBuddylists.get(pos);
				messageNumberInc += temp.messageNum;
				
			}
			recentcontact.messageNum = messageNumberInc;
			
			updateBuddy(recentcontact);
			
		}		
		
	}
	
	@Override
	public Cursor getGroupsCursor() {
		// Returns a new single-group cursor on each call.
		return new RecentContactsGroupCursor();
	}

	@Override
	public Cursor getItemCursorByGroupName(String groupName) {
		// The cursor gets its own list, so later adds and removes do not shift its rows. The
		// entries are the same objects, though, so changes to their fields, such as messageNum,
		// show through.
		ArrayList<RecentContactBuddy> buddylistsTemp = new ArrayList<TataRecentContactsDBAdapter.RecentContactBuddy>();
		buddylistsTemp.addAll(mRecentBuddylists);
		mItemsCursors = new RecentContactsItemsCursor(buddylistsTemp);
		return mItemsCursors;
	}

	@Override
	public int getItemCountByGroupName(String groupName) {
		
		// Counts the cursor built last, not the live list. It is 0 before the first
		// getItemCursorByGroupName call.
		return mItemsCursors!=null?mItemsCursors.getCount():0;
	}



	/**
	 * These helpers read the given cursor's current row by column constant. With this class's item
	 * cursor, the numeric columns must be read with the int getters, because getString returns
	 * null for them.
	 */
	public String getIconData(Cursor cur)
	{
		// TODO:以此修改适应bitmap返回
      
		return cur.getString(TATA_BUDDY_COLUMN_ICON);
	}

	
	public String getNameData(Cursor cur)
	{
		return cur.getString(TATA_BUDDY_COLUMN_NAME);
	}


	public String getRemark(Cursor cur)
	{
		return cur.getString(TATA_BUDDY_COLUMN_REMARK);

	}
	
	public String getDescriptionData(Cursor cur)
	{
		return cur.getString(TATA_BUDDY_COLUMN_ALIAS);
	}
	
	public int getFriendStatus(Cursor cur)
	{
		return cur.getInt(TATA_BUDDY_COLUMN_STATUS);
	}
	
	public String getLabel(Cursor cur)
	{
		return cur.getString(TATA_BUDDY_COLUMN_LABLE);
	}
	
	
	public int getSatus(Cursor cur)
	{
		return cur.getInt(TATA_BUDDY_COLUMN_STATUS);
	}
	
	public String getProtocol(Cursor cur)
	{
		return cur.getString(TATA_BUDDY_COLUMN_PROTO);
	}
	
	public String getMessage(Cursor cur)
	{
		return cur.getString(TATA_BUDDY_COLUMN_MESSAGE);
	}
	
	public String getMessageTime(Cursor cur)
	{
		return cur.getString(TATA_BUDDY_COLUMN_TIME);
	}
	
	public int getMessageNumber(Cursor cur)
	{
		return cur.getInt(TATA_BUDDY_COLUMN_MESSAGE_NUMBER);
	}
	
	public int getGender(Cursor cur)
	{
		return cur.getInt(TATA_BUDDY_COLUMN_GENDER);
	}
	
	/**
	 * The cursor handed out most recently; getItemCountByGroupName reads its size.
	 */
	RecentContactsItemsCursor mItemsCursors;
	
	/************************************************************************/
	/** 	
	* @Description:	
	  用于自定义Item游标的专用类，定义了以游标移动为参数时，对应Item内容项不同情况下，Cursor类成员方法的效果；	
	  可用于ListView中的Adapter中 
	 */
	/************************************************************************/
	private static class RecentContactsItemsCursor implements Cursor
	{
		/**
		 * -1 means before the first row, and lists.size() means after the last.
		 */
		private int index = -1;
		public ArrayList<RecentContactBuddy> lists = new ArrayList<TataRecentContactsDBAdapter.RecentContactBuddy>();
		
		/**
		 * Unlike the usual cursor convention, a non-empty cursor starts on row 0, so a caller can
		 * read without calling moveToFirst.
		 */
		public RecentContactsItemsCursor(ArrayList<RecentContactBuddy> temp)
		{
			lists.addAll(temp);

			
			if (lists.size() > 0) 
			{
				index = 0;
				
			}
			else {
				index = -1;
			}
		}
		
		@Override
		public void close() {
			if (lists!= null) 
			{
				lists.remove(lists);
			}
			// Resetting to -1 makes isBeforeFirst true after close.
			index = -1;
		}

		@Override
		public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
				
		}

		@Override
		public void deactivate() {
	
		}

		@Override
		public byte[] getBlob(int columnIndex) {
	
			// Only the icon column has a blob: the bytes of the icon string in the platform
			// default charset. Every other column, or a missing icon, gives null.
			if (columnIndex == TATA_BUDDY_COLUMN_ICON && getString(columnIndex) != null) 
			{
				return getString(columnIndex).getBytes();
			}
			else {
				return null;
			}
		}

		@Override
		public int getColumnCount() {
			return TATA_BUDDY_COLUMN_MAX; //todo :refer buddy数据库项目数目

		}

		@Override
		public int getColumnIndex(String colName) {
			// The match is exact and case-sensitive, for example "buddy.icon" gives 6.
			for (int i = 0; i < TATA_BUDDY_COLUMN_MAX; i++)
			{
				if(colName.compareTo(columNames[i])==0)
				{
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getColumnIndexOrThrow(String columnName)
				throws IllegalArgumentException {
			try {
				// Turns the -1 from getColumnIndex into an exception that names the column.
				int index = getColumnIndex(columnName);
				if (index < 0)
				{
					throw new IllegalArgumentException("column '" + columnName + "' does not exist");
				}
				return index;
			}catch(IllegalArgumentException e){
				throw e;		
			}
		}

		@Override
		public String getColumnName(int columnIndex) {
			if (columnIndex >=0 && columnIndex <=TATA_BUDDY_COLUMN_STATUS) 
			{
				return columNames[columnIndex];

			}
			return null;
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
			return (float) 0.0;
		}

		@Override
		public int getInt(int columnIndex) {
			int ret = 0;
			// The current index must point at a row; at -1 or lists.size() the list access throws
			// IndexOutOfBoundsException.
			RecentContactBuddy buddy = lists.get(index);
			
			// Only status, message number and gender have int values; every other column gives 0.
			if (columnIndex == TATA_BUDDY_COLUMN_STATUS) 
			{
				ret= buddy.buddy.getStatus();

			}
			else if(columnIndex == TATA_BUDDY_COLUMN_MESSAGE_NUMBER)
			{
				ret = buddy.messageNum;

			}	
			else if (columnIndex == TATA_BUDDY_COLUMN_GENDER )
			{
                ret = buddy.buddy.getGender();
			}
			
			return ret;
			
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
			String ret="";
			
			// An empty list gives null for every column, whatever the index.
			if (lists.size() == 0)
			{	
				return null;
			}
			RecentContactBuddy buddy = lists.get(index);

            switch(columnIndex)
            {
            case TATA_BUDDY_COLUMN_NAME:
            	ret = buddy.buddy.getName();
            	break;
            case TATA_BUDDY_COLUMN_REMARK:
            	ret = buddy.buddy.getRemark();
            	break;
            case TATA_BUDDY_COLUMN_ALIAS:
            	ret = buddy.buddy.getAlias();
                break;
            case TATA_BUDDY_COLUMN_LABLE:
            	ret = buddy.buddy.getLable();
                break;
            case TATA_BUDDY_COLUMN_PROTO:
            	ret = buddy.buddy.getProto_data();
                break;    
            case TATA_BUDDY_COLUMN_ICON:
            	ret = buddy.buddy.getIcon();
                break;
            case TATA_BUDDY_COLUMN_MESSAGE:
                ret = buddy.message;
                break;
            case TATA_BUDDY_COLUMN_TIME:
                ret = buddy.time;
                break;
                   
            // The numeric columns (status, message number and gender) fall through to this branch
            // and read as null; getInt serves them.
            default:
                ret = null;
            	break;
            }		
				
			
			return  ret;
		}
		

		@Override
		public boolean getWantsAllOnMoveCalls() {
			return false;
		}

		@Override
		public boolean isAfterLast() {
			// moveToNext sets index to lists.size() when it runs past the end, which makes this
			// true.
			return index >=lists.size();

		}

		@Override
		public boolean isBeforeFirst() {
			return index <0;

		}

		@Override
		public boolean isClosed() {
			return false;
		}

		@Override
		public boolean isFirst() {
			
			return index==0;
		}

		@Override
		public boolean isLast() {
			return index== lists.size()-1;

		}

		@Override
		public boolean isNull(int columnIndex) {
			return false;
		}

		@Override
		public boolean move(int offset) {
			// Works relative to the current row, with bounds checked by moveToPosition: from index
			// 2, an offset of -3 targets -1, returns false and leaves the index at 2.
			int pos = index+ offset;
			return moveToPosition(pos);

		}

		@Override
		public boolean moveToFirst() {
			
			if (lists.size() == 0)
			{
				return false;
			}
			index = 0;
			return true;
		}

		@Override
		public boolean moveToLast() {

			if (lists.size() == 0) 
			{
				return false;
			}
			index = lists.size()-1;
			return true;

		}

		@Override
		public boolean moveToNext() {
			// From the last row it moves after it and returns false, so isAfterLast becomes true.
			if (index+1 >= lists.size())
			{
				index = lists.size();
				return false;
			}
			else {
				index++;
				return true;
			}
		}

		@Override
		public boolean moveToPosition(int position) {
			// An out-of-range position leaves the index unchanged; it never moves to -1 or to
			// lists.size().
			if (position<0 || position > lists.size()-1)
			{
				return false;
			}
			else {
				index = position;
				return true;
			}

		}

		@Override
		public boolean moveToPrevious() {
			
			// On the first row the cursor stays put instead of stepping before the first.
			if (index<=0)
			{
				return false;
			}
			else {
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
			// Every column is reported as a string, including the ones meant to be read with
			// getInt.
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

	/**
	 * Every insertion in this class ends in the time-ordered placement below.
	 */
	public void addBuddy(RecentContactBuddy newbuddy)
	{
		addBuddyByTimeStrategy(newbuddy);
	}
	
	/**
	 * Returns false when an identical entry is already present. Otherwise any entry with the same
	 * name is removed and the new one is placed by time, so the result is true both for a changed
	 * entry and for a new one.
	 */
	public boolean updateBuddy(RecentContactBuddy newbuddy)
	{
		int position = findBuddy(newbuddy);
		if(position >=0)
		{
			RecentContactBuddy recentbuddy = mRecentBuddylists.get(position);
			if(recentbuddy.compareTo(newbuddy) == 0) //same do nothing and return false
			{
				return false;
			}
			else 
			{
				//remove old save
				mRecentBuddylists.remove(position);				
			}	
		}
		
		addBuddy(newbuddy);
		return true;

	}

	/**
	 * Inserts before the first entry whose status is greater than or equal to the new one, keeping
	 * ascending status order; for statuses [1, 3, 5], a new 3 goes to index 1. With no such entry,
	 * the new one is appended.
	 */
	private void addBuddyByStatusStrategy(RecentContactBuddy newbuddy)
	{
		int pos = -1;
		int newloginStatus = newbuddy.buddy.getStatus();
		
		for (int i = 0;i < mRecentBuddylists.size(); i++) 
		{
			int curloginStatus = mRecentBuddylists.get(i).buddy.getStatus();
			if (newloginStatus == curloginStatus) 
			{	
				pos = i;
				break;
			}
			
			else if (newloginStatus < curloginStatus) 
			{
				pos = i;
				break;
				
			}
			
		}
		
		if (pos == -1) 
		{
			mRecentBuddylists.add(newbuddy);
		}
		else {
			mRecentBuddylists.add(pos, newbuddy);
		}
		//sorted to positiom insert
		
	}
	

	/**
	 * Keeps the list in descending time-string order. With times ["10:05", "10:01"], a new "10:03"
	 * is greater than "10:01" and lands at index 1. Equality here is by reference, so an equal but
	 * distinct string matches neither compareTo branch; the scan moves past it, and the new entry
	 * lands after the run of equal times.
	 */
	private void addBuddyByTimeStrategy(RecentContactBuddy newbuddy)
	{
		int pos = -1;
		String newTimeStamp = newbuddy.time;
		
		for (int i = 0;i < mRecentBuddylists.size(); i++) 
		{
			String curTimeStemp = mRecentBuddylists.get(i).time;
			if (newTimeStamp == curTimeStemp) 
			{	
				pos = i;
				break;
			}
			
			else if (newTimeStamp.compareTo(curTimeStemp)> 0) 
			{
				pos = i;
				break;
				
			}
			else if (newTimeStamp.compareTo(curTimeStemp)< 0) 
			{
				continue;

			}
			
		}
		
		if (pos == -1) 
		{
			mRecentBuddylists.add(newbuddy);
		}
		else {
			mRecentBuddylists.add(pos, newbuddy);
		}
		//sorted to positiom insert	
	}
	
	
	public int findBuddy(RecentContactBuddy newbuddy)
	{
		
		// Matches by the buddy's name only, so two entries for the same friend are never both
		// found.
		return findBuddy(newbuddy.buddy.getName());
	}
	
	public int findBuddy(String name)
	{
		if (mRecentBuddylists!= null) 
		{
			for (int i = 0; i < mRecentBuddylists.size(); i++) 
			{
				RecentContactBuddy buddy = mRecentBuddylists.get(i);
				if (name.equals(buddy.buddy.getName())) 
				{
					return i;
				}
				
			}
			
		}
		return -1;
	}
	
	/**
	 * Sums the unread counts; entries with 2, 0 and 3 give 5.
	 */
	public int getTotalMessageNumber()
	{
		int countMessageNum = 0;
		if (mRecentBuddylists!= null) 
		{
			for (int i = 0; i < mRecentBuddylists.size(); i++) 
			{
				countMessageNum += mRecentBuddylists.get(i).messageNum;
				
			}
			
		}
		else
		{
			return -1;
		}
		return countMessageNum;
	}
	
	/**
	 * Builds a new TataUserInfo from the cached friend record; the lable field becomes the sign.
	 */
	public TataUserInfo getUserByName(String name)
	{
		int pos = findBuddy(name);
		if (pos >=0) 
		{
			TataBuddy tmp =	mRecentBuddylists.get(pos).buddy;
			
			TataUserInfo ret = new TataUserInfo();
			ret.setName(tmp.getName());
			ret.setRemark(tmp.getRemark());
            ret.setAlias(tmp.getAlias());
            ret.setIconPath(tmp.getIcon());
            ret.setSign(tmp.getLable());
            ret.setStatus(tmp.getStatus());
            //FIXME:类型变换？？
            ret.setProtocol(tmp.getProto_data());
			
			return ret;
		}
		else {
			return null;
		}
	}
	
	public void addFriendToRecentContact(String localfrom, String remoteTo,String lastMessageBody,String timeDate,int MessageNum)
	{
		//有则更新无，则插入
		int posSelf = findBuddy(remoteTo);
		// A database row is inserted only when the name is not already in the memory list, which
		// avoids duplicate rows for contacts already shown.
		if(posSelf<0)
		{
			//不在联系人列表，数据库中增加此条目
			mRecentContactDB.insertRecentContact(localfrom, remoteTo);
		}
		
		// A count of 0 records the contact in the database without creating a memory entry; it
		// appears after the next loadFriendInfoFromDB, provided it has a message by then.
		if (MessageNum != 0) 
		{
			loadFriendInfo(remoteTo,lastMessageBody, timeDate, MessageNum);

		}
		
	}

	public void addFriendToRecentContact(String localfrom, String remoteTo,String lastMessageBody,String timeDate, boolean isNewMessage)
	{
		// false maps to 0, so only the database insert happens and no list entry is created.
		addFriendToRecentContact(localfrom, remoteTo, lastMessageBody, timeDate,
				isNewMessage ? 1 : 0);
	}
	
	/************************************************************************/
	/** 	
	* @Description:	更新最近会话条目
	* @param:       远端用户信息
	* @return:      boolean true 表示该条目状态改变需要更新显示，false表示无需更新状态
	 */
	/************************************************************************/
	public boolean updateRecentContactBuddyByRemoteData(tata_buddy remoteBuddy)
	{
		boolean ret = true;
		int pos = findBuddy(remoteBuddy.getName());
		if (pos < 0) 
		{
			ret = false;
			
		}
		else 
		{
			RecentContactBuddy item = mRecentBuddylists.get(pos);		
			TataBuddy localBuddy = new TataBuddy(remoteBuddy);
			// Only a compareTo result of exactly -1 replaces the record; afterwards the entry is
			// removed and re-added through addBuddy, which places it by its unchanged time.
			if ( item.getBuddy().compareTo(localBuddy) == -1) 
			{
				item.setBuddy(localBuddy);
				mRecentBuddylists.remove(pos);
				addBuddy(item);
			}
			else {
				ret = false;
			}	
		}
		return ret;
	}
	
	/************************************************************************/
	/** 	
	* @Description:	移除最近会话中相应用户信息
	 */
	/************************************************************************/
	public boolean removeRecentContactBuddyStatus(String userName)
	{
		boolean ret = true;
		int pos = findBuddy(userName);
		if (pos < 0) 
		{
			ret = false;
			
		}
		else
		{
			// Only the memory entry is removed; the database row stays, so the next
			// loadFriendInfoFromDB restores the entry if the contact has a message.
			mRecentBuddylists.remove(pos);
		}
		return ret;
	}
	
	
}
