/*
 * Keeps friends as an in-memory list of TataBuddy objects and exposes them through two hand-built
 * Cursor classes: one over a single fixed group, one over that group's buddies.
 * getItemCursorByGroupName filters the list by the group's protocol, wraps the matches in an items
 * cursor and stores it in grpItemsCursors, so the count methods report 0 for a group until it has
 * run. Add, update and remove calls change only buddylists; an existing cursor holds its own list
 * of the same buddy objects, so it sees field changes such as status but not later additions or
 * removals.
 */
package com.beldetix.db;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.models.TataBuddy;
import com.beldetix.models.TataUserInfo;
import com.beldetix.ui.TataFriendBuddyListActivity;

import java.util.ArrayList;
import java.util.List;

public class TataFriendDBAdapter extends TataListDBAdapter{

	
	/**
	 * Column positions used by both cursors; indices 0 to 6 follow the order of columNames, and
	 * TATA_BUDDY_COLUMN_MAX equals that array's length.
	 */
	public static final int TATA_BUDDY_COLUMN_NAME         =0;
	public static final int TATA_BUDDY_COLUMN_REMARK       =1;
	public static final int TATA_BUDDY_COLUMN_ALIAS        =2;
	public static final int TATA_BUDDY_COLUMN_LABLE       =3;
	public static final int TATA_BUDDY_COLUMN_PROTO        =4;
	public static final int TATA_BUDDY_COLUMN_STATUS        =5;
	public static final int TATA_BUDDY_COLUMN_ICON        =6;
	/**
	 * This index lies outside the columNames range; only the items cursor's getInt answers it, and
	 * its getString returns null for it.
	 */
	public static final int TATA_BUDDY_COLUMN_GENDER		= 8;
	public static final int TATA_BUDDY_COLUMN_MAX          =7;
	public static final String[] columNames={
		"buddy.name",
		"buddy.remark",
		"buddy.alias",
		"buddy.lable",
		"buddy.protocol",
		"buddy.status",
		"buddy.icon"
	};
	
	/**
	 * Column names reported by the group cursor; its getColumnIndex compares against the first
	 * entry only.
	 */
	public static final String[] group_columNames={
		"buddy.name",
		"buddy.id"
		};
	
	/**
	 * Master buddy list: addBuddy and updateBuddy insert by ascending status, while
	 * updateBuddyList appends at the end instead.
	 */
	ArrayList<TataBuddy>buddylists=new ArrayList<TataBuddy>();
	public static final int MAX_GROUP_COUNT = 1;
	public static final String TataGrpName = "UMTaTa好友";
	/**
	 * One slot per position from findPositionbyGrpName, holding the last items cursor built for
	 * that group; the two count methods read it.
	 */
	FriendBuddyItemsCursor[] grpItemsCursors = new FriendBuddyItemsCursor[MAX_GROUP_COUNT];
	public static final int TATA_GROUP_ID = 0;
	/**
	 * Nothing to open, close or refresh here, since the buddies live only in buddylists.
	 */
	@Override
	public void open() {

	}

	@Override
	public void close() {

	}

	@Override
	public void update() {

	}

	@Override
	public Cursor getGroupsCursor() {
		// A new group cursor on each call; its single row names TataGrpName.
		return (new FriendBuddyGroupCursor());
	}
	/**
	 * Maps the only known group, matched ignoring case, to the protocol its buddies carry; any
	 * other name gives null.
	 */
	public String findProtocolbyGroup(String grpName){
		if(grpName.equalsIgnoreCase(TataGrpName)){
			return "prpl-jabber";
		}
		return null;
	}
	
	/**
	 * Uses the same name match as findProtocolbyGroup, so a name that has a protocol always maps
	 * to slot TATA_GROUP_ID.
	 */
	public int findPositionbyGrpName(String grpName){
		if(grpName.equalsIgnoreCase(TataGrpName)){
			return TATA_GROUP_ID;
		}
		return -1;
	}
	/**
	 * Unknown group names get an empty cursor and leave grpItemsCursors untouched; for the known
	 * group, buddies whose protocol equals "prpl-jabber" ignoring case are copied in buddylists
	 * order, so the rows keep that order.
	 */
	@Override
	public Cursor getItemCursorByGroupName(String groupName) {
		ArrayList<TataBuddy>buddylistsTemp=new ArrayList<TataBuddy>();
		String grpProtocol= findProtocolbyGroup(groupName);
		if(grpProtocol!=null){
			for(int i=0;i<buddylists.size();i++){
				TataBuddy temp=buddylists.get(i);
				String proto= temp.getProto_data();
				if(proto.equalsIgnoreCase(grpProtocol)){				
					buddylistsTemp.add(temp);
				}	
			}
			FriendBuddyItemsCursor  itemCursor=new FriendBuddyItemsCursor(buddylistsTemp);
			int pos=findPositionbyGrpName(groupName);
			if(pos<0){
				return itemCursor;
			}
			// Replacing the stored cursor makes the count methods follow the latest build,
			// including any online-only filtering done in its constructor.
			grpItemsCursors[pos] = itemCursor;
			return itemCursor;
		}
		return new FriendBuddyItemsCursor(buddylistsTemp);
	}

	@Override
	public int getItemCountByGroupName(String groupName) {
		// Counts the rows of the stored cursor, which already exclude offline buddies if
		// TataFriendBuddyListActivity.mShowOnLine was set when it was built.
		int pos=findPositionbyGrpName(groupName);
		if(pos<0) return 0;
		return grpItemsCursors[pos] != null ? grpItemsCursors[pos].getCount() : 0;
	}
	
	@Override
	public int getOnlineCountByGroupName(String groupName) {
		// Loops by getCount rather than by moveToNext's result; with an empty cursor moveToFirst
		// fails, the loop body never runs and 0 is returned.
		int pos=findPositionbyGrpName(groupName);
		int count =0;
		if(pos<0) return count;
		if(grpItemsCursors[pos] != null) {
			// Walking the cursor leaves it after its last row. Anyone reading the stored cursor
			// afterwards should move it first.
			grpItemsCursors[pos].moveToFirst();
			for(int i=0; i<grpItemsCursors[pos].getCount(); i++) {
				// status values below 2 count as online
				if(grpItemsCursors[pos].getInt(TATA_BUDDY_COLUMN_STATUS) < TataContants.STATUS_OFFLINE) 
					count++;
				grpItemsCursors[pos].moveToNext();
			}			
		}			
		return count;
	}
	/**
	 * Sets the same status on every buddy without reordering; because the buddy objects are
	 * shared, existing items cursors report the new status too.
	 */
	public void refreashBuddyStatus(int status){
		for(int k=0;buddylists.size()!=0&&k!=buddylists.size();k++){
			TataBuddy temp = buddylists.get(k);
			temp.setStatus(status);				
		}
	}
	public void modifyRemark(Cursor cursor,String remarkName){
	}
	
	/**
	 * Prefix match ignoring case on name, alias or remark; each hit is shown as the remark, or the
	 * alias when the remark is empty, followed by the parsed account in parentheses. Example:
	 * searching "jo" with a buddy named "jo1", remark "" and alias "Joe" yields "Joe(" plus
	 * parseAccountForDiaplay("jo1") plus ")". No match gives an empty list.
	 */
	public List<String> findAccountBySearch(String searchString) {
		List<String> resultStrings = null;
		if (null != buddylists) {
			resultStrings = new ArrayList<String>();
			for (int i = 0; i < buddylists.size(); i++) {
				if (buddylists.get(i).getName().toLowerCase()
						.startsWith(searchString.toLowerCase())
						|| buddylists.get(i).getAlias().toLowerCase()
								.startsWith(searchString.toLowerCase())
						 || buddylists.get(i).getRemark().toLowerCase()
								.startsWith(searchString.toLowerCase())) {
					resultStrings.add((!"".equals(buddylists.get(i).getRemark())?buddylists
							.get(i).getRemark(): buddylists.get(i).getAlias())
							+ "("
							+ TataUtils.parseAccountForDiaplay(buddylists.get(i)
									.getName()) + ")");
				}
			}
		}
		return resultStrings;
	}	
	
	public String getCurrentFriendSipNumber(Cursor cursor) {
		return "";
	}

	/**
	 * These readers take the current row of a cursor returned by getItemCursorByGroupName and
	 * index it by the column constants above.
	 */
	public String getIconData(Cursor cursor){
		return cursor.getString(TATA_BUDDY_COLUMN_ICON);
	}
	
	public String getName(Cursor cursor){
		return cursor.getString(TATA_BUDDY_COLUMN_NAME);
	}
	
	public String getRemark(Cursor cursor){
		return cursor.getString(TATA_BUDDY_COLUMN_REMARK);
	}
	/**
	 * An empty alias falls back to the display form of the account name, as getUserByName also
	 * does.
	 */
	public String getAlias(Cursor cursor){
		String alias = cursor.getString(TATA_BUDDY_COLUMN_ALIAS);
		if("".equals(alias)) return TataUtils.parseAccountForDiaplay(getName(cursor));
		return alias;
	}
	public int getFriendStatus(Cursor cursor){
		return cursor.getInt(TATA_BUDDY_COLUMN_STATUS);
	}
	public String getLabel(Cursor cursor){
		return cursor.getString(TATA_BUDDY_COLUMN_LABLE);
	}
	
	public int getSatus(Cursor cursor){
		return cursor.getInt(TATA_BUDDY_COLUMN_STATUS);
	}
	
	public String getProtocol(Cursor cursor){
		return cursor.getString(TATA_BUDDY_COLUMN_PROTO);
	}
	
	public int getGender(Cursor cursor){
		return cursor.getInt(TATA_BUDDY_COLUMN_GENDER);
	}
	
	public void addBuddy(TataBuddy buddy){
		addBuddyByStatusStrategy(buddy);
	}
	
	/**
	 * Replaces the entry with the same exact name, or appends when none exists; either way the
	 * buddy lands at the end of the list, not at its status position.
	 */
	public void updateBuddyList(TataBuddy buddy){
		if(this.buddylists!=null){
			boolean isSucceed=false;
			for(int i=0;i<buddylists.size();i++){
				if(buddy.getName().equals(buddylists.get(i).getName())){
					buddylists.remove(i);
					buddylists.add(buddy);
					isSucceed=true;
					break;
				}
			}
			if(!isSucceed){
				buddylists.add(buddy);
			}
		}
	}
	
	/**
	 * Returns false and changes nothing when the stored buddy compares equal. Otherwise an empty
	 * incoming icon inherits the stored one, the old entry is removed and the buddy is reinserted
	 * by status, so a status change moves it; a name not yet present is simply added and also
	 * returns true.
	 */
	public boolean updateBuddy(TataBuddy buddy){
		int index=findBuddy(buddy);
		if (index>=0){
			TataBuddy temp = buddylists.get(index);
			if(temp.compareTo(buddy)==0) return false;
			if(buddy.getIcon().equalsIgnoreCase(""))
				buddy.setIcon(temp.getIcon());
			buddylists.remove(index);
		}
		addBuddy(buddy);
		return true;
	}
	
	// inserts the buddy before the first entry whose status is equal or greater
	private void addBuddyByStatusStrategy(TataBuddy buddy){
		int status = buddy.getStatus();
		int index=-1;
		
		// Example: with statuses [0, 0, 2] and a new buddy of status 1, the loop stops at index 2
		// and the list becomes [0, 0, 1, 2]; with status 3 no entry qualifies, index stays -1 and
		// the buddy is appended.
		for(int i=0;i<buddylists.size();i++){
			int temp_status=buddylists.get(i).getStatus();
			if(status==temp_status){
				index=i;
				break;
			}else if(status<temp_status){
				index=i;
				break;
			}
		}
		
		if (index==-1){
			buddylists.add(buddy);
		}
		else
			buddylists.add(index,buddy);

	}
	
	public int findBuddy(TataBuddy buddy){
		return findBuddy(buddy.getName());
	
	}
	
	/**
	 * Exact, case-sensitive name match returning the first index, or -1; removeBuddy, by contrast,
	 * matches ignoring case.
	 */
	public int findBuddy(String name){
		if(buddylists!=null){
			for(int i=0;i<buddylists.size();i++){
				if(name.equals(buddylists.get(i).getName())){
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
	
	/**
	 * Builds a fresh TataUserInfo from the stored buddy, putting the label into the sign and
	 * replacing an empty alias with the displayed account; returns null when the name is unknown.
	 */
	public TataUserInfo getUserByName(String remoteFrom){
		int index = findBuddy(remoteFrom);
		TataUserInfo userInfo = null;
		if (index>=0){
			TataBuddy temp = buddylists.get(index);
			userInfo = new TataUserInfo();
			userInfo.setName(temp.getName());
			userInfo.setRemark(temp.getRemark());
			userInfo.setAlias("".equals(temp.getAlias())?TataUtils.parseAccountForDiaplay(temp.getName()):temp.getAlias());
			userInfo.setIconPath(temp.getIcon());
			userInfo.setSign(temp.getLable());
			userInfo.setStatus(temp.getStatus());
			userInfo.setProtocol(temp.getProto_data());
			userInfo.setGender(temp.getGender());
		}
		return userInfo;
	}
	
	/**
	 * Returns the stored object itself, so changes made to it alter the list entry but not its
	 * position.
	 */
	public TataBuddy getAndroidBuddyByName(String remoteFrom){
		int index = findBuddy(remoteFrom);
		if (index>=0){
			return buddylists.get(index);
		}
		return null;
	}
	

	/**
	 * Removes every buddy whose protocol matches ignoring case.
	 */
	public void removeLogOutIm(String imProtocol){
		if(this.buddylists!=null){
			for(int i=0;i<buddylists.size();i++){
				if(buddylists.get(i).getProto_data().equalsIgnoreCase(imProtocol)){
					// remove shifts later entries left; resetting i to -1 lets the loop's i++
					// resume at 0, so no entry is skipped, at the cost of rescanning the entries
					// already kept.
					buddylists.remove(i);
					// restart the scan from the beginning
					i=-1;
				}
			}
		}
	
	}
	
	public void logOutAllIm(){
		buddylists.clear();
	}
	
	/**
	 * Null or empty names are ignored; only the first case-insensitive match is removed.
	 */
	public void removeBuddy(String remoteName){
		if (remoteName==null||"".equals(remoteName)||this.buddylists==null) return;
		for(int i = 0;i<buddylists.size();i++){
			if(buddylists.get(i).getName().equalsIgnoreCase(remoteName)){
				this.buddylists.remove(i);
				return;
			}
		}
	}
	
	
	/**
	 * Cursor over a private copy of a buddy list. Unlike a database cursor it starts on row 0 when
	 * it has rows, so reads work without a prior move; counts, moves and reads all use that copy.
	 */
	private static class FriendBuddyItemsCursor implements Cursor{

		private int index=-1;
		public ArrayList<TataBuddy>lists=new ArrayList<TataBuddy>();
		
		public FriendBuddyItemsCursor(ArrayList<TataBuddy>buddylists){
			this.lists.addAll(buddylists);
			int size= this.lists.size();
			if(TataFriendBuddyListActivity.mShowOnLine){
				// drop offline buddies (status 2)
				int k = 0;
				// k advances only when the buddy is kept, because remove(k) shifts the next buddy
				// into slot k.
				for(k=0;lists.size()!=0&&k!=lists.size();){
					TataBuddy friendBuddy = lists.get(k);				
					if (friendBuddy.getStatus() == TataContants.STATUS_OFFLINE){
						lists.remove(k);
					}
					else
						k++;
				}
			}			
			if(this.lists.size()>0){
				index=0;
			}else{
				index=-1;
			}
		}
		@Override
		public void close() {
			// Only resets the position; isClosed still returns false and the rows remain.
			index=-1;
		}

		@Override
		public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {

		}

		@Override
		public void deactivate() {

		}

		@Override
		public byte[] getBlob(int columnIndex) {
			// Only the icon column has a blob, namely the icon string's bytes in the platform
			// default charset; other columns give null.
			return (columnIndex==TATA_BUDDY_COLUMN_ICON&&getString(columnIndex)!=null)?getString(columnIndex).getBytes():null;
		}

		@Override
		public int getColumnCount() {
			// Seven columns; the gender index lies beyond this count.
			return TATA_BUDDY_COLUMN_MAX;
		}

		@Override
		public int getColumnIndex(String columnName) {

			int index = -1;
			for (int i = 0; i < TATA_BUDDY_COLUMN_MAX; i++) {
				// Exact, case-sensitive comparison against columNames; for example "buddy.status"
				// gives 5.
				if (columnName.compareTo(columNames[i]) == 0) {
					index = i;
					break;
				}
			}
			return index;
		}

		@Override
		public int getColumnIndexOrThrow(String columnName)
				throws IllegalArgumentException {
			
			try {
				int index=this.getColumnIndex(columnName);
				if(index<0) throw new IllegalArgumentException("column '"+columnName+"' does not exist");
				return index;
			} catch (IllegalArgumentException E) {
				throw E;
			}
		}

		@Override
		public String getColumnName(int columnIndex) {
			// Covers indices 0 to TATA_BUDDY_COLUMN_STATUS only, so icon column 6 yields null here
			// even though getColumnNames lists it.
			return (columnIndex<=TATA_BUDDY_COLUMN_STATUS&&columnIndex>=0)?columNames[columnIndex]:null;
		}

		@Override
		public String[] getColumnNames() {
			return columNames;
		}

		@Override
		public int getCount() {
			return this.lists.size();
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
			
			// Needs a valid current row, as there is no empty-list check here; only status and
			// gender have numeric values and every other column reads as 0.
			TataBuddy buddy =this.lists.get(this.index);
			if (columnIndex==TATA_BUDDY_COLUMN_STATUS){
					return buddy.getStatus();
			}else if(columnIndex==TATA_BUDDY_COLUMN_GENDER){
				return buddy.getGender();
			}
			return 0;
		}

		@Override
		public long getLong(int columnIndex) {
			return 0;
		}

		@Override
		public int getPosition() {
			return this.index;
		}

		@Override
		public short getShort(int columnIndex) {
			return 0;
		}

		@Override
		public String getString(int columnIndex) {
			
			String ret=null;
			// An empty list yields null for every column; a column with no case below, such as
			// gender, also gives null.
			if(this.lists.size()==0) return ret;
			TataBuddy buddy = this.lists.get(this.index);
			 switch(columnIndex){
			 	case TATA_BUDDY_COLUMN_NAME:
			 		ret= buddy.getName();
			 		break;
			 case TATA_BUDDY_COLUMN_REMARK:
			 		ret= buddy.getRemark();
			 		break;
			 case TATA_BUDDY_COLUMN_ALIAS:
			 		ret= buddy.getAlias();
			 		break;
			                                                      
			 case TATA_BUDDY_COLUMN_LABLE:
			 		ret= buddy.getLable();
			 		break;
			                                                    
			 case TATA_BUDDY_COLUMN_PROTO:
			 		ret= buddy.getProto_data();
			 		break;
			                                                  
			 case TATA_BUDDY_COLUMN_ICON:
			 		ret= buddy.getIcon();
			 		break;

			 		
			 }
			return ret;
		}

		@Override
		public boolean getWantsAllOnMoveCalls() {
			return false;
		}

		@Override
		public boolean isAfterLast() {
			// Turns true once moveToNext has passed the last row, because index then equals the
			// size.
			return this.index>=this.lists.size()?true:false;
		}

		@Override
		public boolean isBeforeFirst() {
			return this.index<0?true:false;
		}

		@Override
		public boolean isClosed() {
			return false;
		}

		@Override
		public boolean isFirst() {
			return this.index==0?true:false;
		}

		@Override
		public boolean isLast() {
			return this.index==this.lists.size()-1?true:false;
		}

		@Override
		public boolean isNull(int columnIndex) {
			return false;
		}

		@Override
		public boolean move(int offset) {
			// Relative move; an out-of-range target leaves the position unchanged and returns
			// false.
			int position = this.index+offset;
			return this.moveToPosition(position);
		}

		@Override
		public boolean moveToFirst() {
			
			boolean ret=true;
			if(this.lists.size()==0) ret=false;
			else index=0;
			return ret;
		}

		@Override
		public boolean moveToLast() {
			boolean ret=true;
			if(this.lists.size()==0) ret=false;
			else index=this.lists.size()-1;
			return ret;
		}

		@Override
		public boolean moveToNext() {
			// From the last row it moves after it and returns false.
			if(this.index+1>=this.lists.size()) {
				index=this.lists.size();
				return false;
			}
			else index++;
			return true;
		}

		@Override
		public boolean moveToPosition(int position) {
			boolean ret=true;
			if(position<0||position>this.lists.size()-1) {
				ret=false;
			}else{
				this.index=position;
			}
			
			return ret;
		}

		@Override
		public boolean moveToPrevious() {
			// At row 0 or before it, returns false without moving.
			if(this.index<=0) return false;
			else index--;
			return true;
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
			// Every column, status and gender included, is reported as a string type.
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
	 * Fixed cursor listing the group names. Its position starts at -1, yet getString ignores it
	 * and indexes groupNames by column, so getString(0) returns TataGrpName at any position and
	 * getString(1) returns "".
	 */
	private static class FriendBuddyGroupCursor extends groupCursor{

		
		private int index=-1;
		public static String[] groupNames ={
			TataFriendDBAdapter.TataGrpName                       
		};
		private int groupCount = groupNames.length;
		
		@Override
		public void close() {
			index=-1;
		}

		@Override
		public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {

		}

		@Override
		public void deactivate() {

		}

		@Override
		public byte[] getBlob(int columnIndex) {
			return (columnIndex==TATA_BUDDY_COLUMN_ICON)?group_columNames[TATA_BUDDY_COLUMN_ICON].getBytes():null;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getColumnIndex(String columnName) {
			int index = -1;
			// Only "buddy.name" can match, giving 0; any other name, "buddy.id" included, gives
			// -1.
			for (int i = 0; i < 1; i++) {
				if (columnName.compareTo(group_columNames[i]) == 0) {
					index = i;
					break;
				}
			}
			return index;
		}

		@Override
		public int getColumnIndexOrThrow(String columnName)
				throws IllegalArgumentException {
			try {
				int index=this.getColumnIndex(columnName);
				if(index<0) throw new IllegalArgumentException("column '"+columnName+"' does not exist");
				return index;
			} catch (IllegalArgumentException E) {
				throw E;
			}
		}

		@Override
		public String getColumnName(int columnIndex) {
			return (columnIndex<=TATA_BUDDY_COLUMN_STATUS&&columnIndex>=0)?group_columNames[columnIndex]:null;
		}

		@Override
		public String[] getColumnNames() {
			return group_columNames;
		}

		@Override
		public int getCount() {
			// Number of group names, which is 1 for the single TataGrpName entry.
			return this.groupCount;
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
			return this.index;
		}

		@Override
		public short getShort(int columnIndex) {
			return 0;
		}

		@Override
		public String getString(int columnIndex) {
			String ret="";
			
			if(columnIndex>=0&&columnIndex<this.groupCount)
				ret = groupNames[columnIndex];
			else
				ret="";
			
			return ret;
		}

		@Override
		public boolean getWantsAllOnMoveCalls() {
			return false;
		}

		@Override
		public boolean isAfterLast() {
			return this.index>=groupNames.length?true:false;
		}

		@Override
		public boolean isBeforeFirst() {
			return this.index<0?true:false;
		}

		@Override
		public boolean isClosed() {
			return false;
		}

		@Override
		public boolean isFirst() {
			return this.index==0?true:false;
		}

		@Override
		public boolean isLast() {
			return this.index==groupNames.length-1?true:false;
		}

		@Override
		public boolean isNull(int columnIndex) {
			return false;
		}

		@Override
		public boolean move(int offset) {
			int position = this.index+offset;
			return this.moveToPosition(position);
		}

		@Override
		public boolean moveToFirst() {
			
			boolean ret=true;
			if(groupNames.length==0) ret=false;
			else index=0;
			return ret;
		}

		@Override
		public boolean moveToLast() {
			boolean ret=true;
			if(groupNames.length==0) ret=false;
			else index=groupNames.length-1;
			return ret;
		}

		@Override
		public boolean moveToNext() {
			// Same end behaviour as the items cursor: stepping past the last group sets the
			// position to the length and returns false.
			if(this.index+1>=groupNames.length) {
				index=groupNames.length;
				return false;
			}
			else index++;
			return true;
		}

		@Override
		public boolean moveToPosition(int position) {
			boolean ret=true;
			if(position<0||position>groupNames.length-1) {
				ret=false;
			}else{
				this.index=position;
			}
			
			return ret;
		}

		@Override
		public boolean moveToPrevious() {
			if(this.index<=0) return false;
			else index--;
			return true;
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
		
	}
}
