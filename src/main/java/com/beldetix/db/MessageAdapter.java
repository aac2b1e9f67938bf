package com.beldetix.db;

import android.content.Context;

//
// 消息对象
//
public class MessageAdapter {

	private TataDBAdapter messageAdapter;

	/**
	 * Each instance owns its own TataDBAdapter; call openDB before any delete and closeDB
	 * afterwards.
	 */
	public MessageAdapter(Context _context) {
		this.messageAdapter = new TataDBAdapter(_context);
	}

	public void openDB() {
		this.messageAdapter.open();
	}

	public void closeDB() {
		this.messageAdapter.close();
	}

	public void deleteMessageByRemoteName(String remoteName) {
		this.messageAdapter.deleteConversation(remoteName);
	}
}
