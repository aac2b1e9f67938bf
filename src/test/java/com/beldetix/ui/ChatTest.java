/*
 * Drives the chat, history, recent-contacts and notification flows through the Host helper from
 * JobTest. Each test starts the app, signs in, navigates by clicks, and checks both the visible
 * views and the conversation kept in StandInState. Incoming messages are injected with
 * ShadowImserverJNI.sendMessage, and they reach the UI asynchronously, so the tests poll with
 * waitFor before asserting. Helpers read the history list's adapter count, the recent-contacts
 * tab's unread number by reflection, and the posted notifications through Robolectric's
 * NotificationManager shadow.
 */
package com.beldetix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldetix.R;
import com.beldetix.host.Host;
import com.beldetix.host.JobTest;
import com.beldetix.widgets.TataImageButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowImserverJNI;
import standin.StandInState;

/** The chat, message history, recent contacts and new-message notification jobs, from the launcher. */
public class ChatTest extends JobTest {
	/** Alice signs in and opens Bob from her buddy list. */
	private void openBobAsAlice() {
		host = Host.start();
		host.signIn("10001", "alice123");
		// Clicking the row before the buddy list has loaded would find no "Bob", so this polls
		// until the row is there.
		host.waitFor("Bob in the list", () -> host.dump().contains("Bob"));
		host.clickRow("Bob");
		host.waitForScreen("TataComposeMessageActivity");
	}

	private void send(String text) {
		host.type(R.id.embedded_text_editor, text);
		host.click(R.id.send_button);
	}

	private int shownMessages() {
		// Counts adapter items rather than laid-out children, so messages scrolled out of view
		// still count.
		return ((ListView) host.view(R.id.history)).getAdapter().getCount();
	}

	private List<String> bodies(String a, String b) {
		List<String> out = new ArrayList<String>();
		for (StandInState.Message m : StandInState.conversation(a, b)) {
			// Each message becomes "from>to:body", for example "10001>10002:你好", so a test can
			// compare a whole conversation, in the order StandInState.conversation returns it,
			// with one list equality.
			out.add(m.from + ">" + m.to + ":" + m.body);
		}
		return out;
	}

	/** The unread number the recent-contacts tab button shows. */
	private int recentTabNumber() {
		ArrayList<View> found = new ArrayList<View>();
		// Finds the tab button by a content description equal to the recent-contacts tab label;
		// found.get(0) throws if no view matches.
		host.group().getWindow().getDecorView().findViewsWithText(found, string(R.string.tab_recent_contacts),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		try {
			// mMessageNumber is private in TataImageButton, so it is read by reflection; if that
			// field is renamed this throws IllegalStateException instead of failing an assertion.
			Field number = TataImageButton.class.getDeclaredField("mMessageNumber");
			number.setAccessible(true);
			return number.getInt(found.get(0));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The status bar entry showing the text, or null. */
	private Notification notification(String text) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// String.valueOf turns a missing content text into "null", so a notification without
			// text never matches a real message text.
			if (text.equals(String.valueOf(shadowOf(n).getContentText()))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void sendTwoMessagesToABuddy() {
		openBobAsAlice();
		assertEquals("Bob", host.text(R.id.activityDescription));
		send("你好");
		send("在吗");
		assertEquals(2, shownMessages());
		assertTrue(host.dump().contains("你好") && host.dump().contains("在吗"));
		ListView history = host.view(R.id.history);
		// Only laid-out rows are checked, and every one of them must keep its error marker GONE
		// after a send.
		for (int i = 0; i < history.getChildCount(); i++) {
			assertEquals(View.GONE, history.getChildAt(i).findViewById(R.id.error_view).getVisibility());
		}
		assertEquals("", host.text(R.id.embedded_text_editor));
		assertEquals(List.of("10001>10002:你好", "10001>10002:在吗"), bodies("10001", "10002"));
	}

	@Test
	public void emptyMessageIsNotSent() {
		openBobAsAlice();
		send("");
		// An empty text must add nothing, neither to the screen nor to the stored conversation.
		assertEquals(0, shownMessages());
		assertTrue(StandInState.conversation("10001", "10002").isEmpty());
	}

	@Test
	public void messageFromTheBuddyShowsAtOnceElseRaisesTheBadgeAndANotification() {
		openBobAsAlice();
		// While the chat with Bob is open, his message joins it directly, and the unread number
		// stays 0.
		ShadowImserverJNI.sendMessage("10002", "在线吗");
		host.waitFor("the message in the conversation", () -> shownMessages() == 1);
		assertEquals(0, recentTabNumber());

		// Leaving the chat makes the next message unread: the tab shows 1 and a notification
		// titled with the sender's alias appears.
		host.clickTab(R.string.tab_friend_buddy);
		host.waitForScreen("TataFriendBuddyListActivity");
		ShadowImserverJNI.sendMessage("10002", "回个话");
		host.waitFor("the unread number", () -> recentTabNumber() == 1);
		host.waitFor("the notification", () -> notification("回个话") != null);
		Notification notification = notification("回个话");
		assertEquals("Bob", String.valueOf(shadowOf(notification).getContentTitle()));
		try {
			// Firing the notification's PendingIntent must reopen the chat with both messages, and
			// opening it brings the unread number back to 0.
			notification.contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		host.waitForScreen("TataComposeMessageActivity");
		assertEquals("Bob", host.text(R.id.activityDescription));
		assertEquals(2, shownMessages());
		assertTrue(host.dump().contains("回个话"));
		assertEquals(0, recentTabNumber());
	}

	@Test
	public void historyShowsTheConversationAndClearEmptiesIt() {
		openBobAsAlice();
		send("晚上吃饭");
		ShadowImserverJNI.sendMessage("10002", "好的");
		host.waitFor("the reply", () -> shownMessages() == 2);
		// The same actionButton id opens history on the compose screen and clears it on the
		// history screen.
		host.click(R.id.actionButton);
		host.waitForScreen("TataMessageHistoryActivity");
		assertEquals(2, shownMessages());
		host.click(R.id.actionButton);
		host.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, shownMessages());
		host.click(R.id.backButton);
		host.waitForScreen("TataComposeMessageActivity");
		// Clearing in history also empties the compose screen's list when returning to it.
		assertEquals(0, shownMessages());
	}

	@Test
	public void recentContactsListTheConversationOpenItAndClear() {
		host = Host.start();
		host.signIn("10001", "alice123");
		ShadowImserverJNI.sendMessage("10002", "明天见");
		host.waitFor("the unread number", () -> recentTabNumber() == 1);
		host.clickTab(R.string.tab_recent_contacts);
		host.waitForScreen("TataRecentContactsActvity");
		// groupCount shows the number of conversations in brackets: one sender gives "[1]".
		assertEquals("[1]", host.text(R.id.groupCount));
		assertTrue(host.dump().contains("Bob"));
		// Two frames are drawn around the read, and the same drawable instance must survive both,
		// so the badge may not be replaced on every draw.
		host.drawFrame();
		Drawable badge = ((ImageView) host.view(R.id.friendManagementButton)).getDrawable();
		host.drawFrame();
		assertSame("the row's unread badge is set once, not on every frame", badge,
				((ImageView) host.view(R.id.friendManagementButton)).getDrawable());
		// The row is found by its last message text and opens that sender's conversation.
		host.clickRow("明天见");
		host.waitForScreen("TataComposeMessageActivity");
		assertEquals("Bob", host.text(R.id.activityDescription));
		assertEquals(1, shownMessages());

		host.click(R.id.backButton);
		host.waitForScreen("TataRecentContactsActvity");
		host.click(R.id.actionButton);
		// Confirming the clear must drop the count to "[0]" and remove the row's text.
		host.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[0]", host.text(R.id.groupCount));
		assertFalse(host.dump().contains("明天见"));
	}
}
