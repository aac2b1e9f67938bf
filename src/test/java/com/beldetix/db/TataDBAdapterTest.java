package com.beldetix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.beldetix.models.TataLoginRecord;
import com.beldetix.models.TataSipMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TataDBAdapterTest {
	private TataDBAdapter db;

	@Before
	public void open() {
		db = new TataDBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void loginRecordIsKeptUpdatedAndDeleted() {
		TataLoginRecord record = new TataLoginRecord();
		record.setUserName("10001");
		record.setPassword("alice123");
		record.setAutoLogin("0");
		record.setLastRecord("0");
		record.setRemberPsw(0);
		db.insertRecord(record);

		TataLoginRecord last = db.getLastRecord();
		assertEquals("10001", last.getUserName());
		assertEquals("alice123", last.getPassword());
		assertEquals(0, last.getRemberPsw().intValue());

		last.setLastRecord("1");
		last.setPassword("");
		assertTrue(db.updateLoginRecord(last));
		assertNull(db.getLastRecord());
		assertEquals("", db.getLoginRecordByName("10001").getPassword());

		assertTrue(db.deleteLoginRecordById(last.getId()));
		assertNull(db.getLoginRecordByName("10001"));
	}

	@Test
	public void conversationReadsBackInOrderAndIsMarkedRead() {
		String self = "10001@server.example", remote = "10002@server.example";
		TataSipMessage sent = new TataSipMessage(self, remote, "me", "hello", "text/plain", 1000L, 2);
		sent.setRead(true);
		db.insertMessage(sent);
		db.insertMessage(new TataSipMessage(remote, self, "Bob", "hi back", "text/plain", 2000L, 1));
		db.insertMessage(new TataSipMessage("10003@server.example", self, "Carol", "other", "text/plain", 3000L, 1));

		TataMessageAdapter adapter = new TataMessageAdapter(RuntimeEnvironment.getApplication());
		adapter.open();
		Cursor c = adapter.getConversation(remote);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("hello", c.getString(c.getColumnIndex(TataSipMessage.FIELD_BODY)));
		assertEquals(2, c.getInt(c.getColumnIndex(TataSipMessage.FIELD_TYPE)));
		c.moveToNext();
		assertEquals("hi back", c.getString(c.getColumnIndex(TataSipMessage.FIELD_BODY)));
		c.close();

		assertEquals(1, unread(remote));
		adapter.markConversationAsRead(remote);
		assertEquals(0, unread(remote));
		assertEquals(1, unread("10003@server.example"));
		adapter.close();
	}

	private int unread(String from) {
		Cursor c = db.getAllConversations();
		int n = 0;
		while (c.moveToNext()) {
			if (from.equals(c.getString(c.getColumnIndex(TataSipMessage.FIELD_FROM)))
					&& c.getInt(c.getColumnIndex(TataSipMessage.FIELD_READ)) == 0) {
				n++;
			}
		}
		c.close();
		return n;
	}
}
