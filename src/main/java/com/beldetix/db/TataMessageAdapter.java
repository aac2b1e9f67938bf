/*
 * Wraps a TataDBAdapter to read and change the stored conversation with one remote party. open
 * must come first, since it lazily creates and opens messageDB; getConversation records
 * remoteFrom, which update later uses to requery into itemcursor, and close releases both.
 */
package com.beldetix.db;

import android.content.Context;
import android.database.Cursor;

public class TataMessageAdapter extends TataListDBAdapter {	

	private String remoteFrom = "";	
	private int count =0;
	private TataDBAdapter messageDB;
	public TataMessageAdapter(Context context) {	
		this.context = context;
	}
	
	@Override
	public void open() {
		if(messageDB == null)
			messageDB = new TataDBAdapter(context);
		opend = true;
		messageDB.open();
	}

	@Override
	public void close() {
		if(itemcursor != null)
			itemcursor.close();
		if(messageDB != null)
			messageDB.close();
		opend = false;
	}

	@Override
	public void update() {
		if(itemcursor != null)
			itemcursor.close();

		itemcursor = messageDB.getConversation(remoteFrom);
	}	
	
	public Cursor getConversation(String remoteFrom){
		Cursor ret;
		if(messageDB!=null&&remoteFrom!=null){
			this.remoteFrom = remoteFrom;
			ret = messageDB.getConversation(remoteFrom);
			// count is cached from the first nonzero result, so later calls move to the last row
			// without recounting; a first read of 3 messages fixes count at 3.
			if(0 == count)
				count = ret.getCount();			
			if(count > 0)
				ret.moveToLast();
			return ret;
		}
		return null;				
	}	
	
	public void markConversationAsRead(String remoteFrom){
		messageDB.markConversationAsRead(remoteFrom);	
	}	
	
	public void deleteConversationByFriendName(String from){
		messageDB.deleteConversation(from);	
	}
}
