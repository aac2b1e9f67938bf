/*
 * Wraps a TataDBAdapter so callers can open it, delete one conversation by remote name, and close
 * it again.
 */
package com.beldetix.db;

import android.content.Context;

//
// 消息对象
//
public class MessageAdapter {

	private TataDBAdapter messageDB;

	public MessageAdapter(Context _context) {
		this.messageDB = new TataDBAdapter(_context);
	}

	public void openDB() {
		this.messageDB.open();
	}

	public void closeDB() {
		this.messageDB.close();
	}

	public void deleteMessageByRemoteName(String remoteName) {
		this.messageDB.deleteConversation(remoteName);
	}
}
