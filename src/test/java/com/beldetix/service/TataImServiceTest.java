package com.beldetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.beldetix.R;
import com.beldetix.db.TataDBAdapter;
import com.beldetix.models.TataSipMessage;
import com.beldetix.models.TataUserInfo;
import com.beldetix.tools.TataConfig;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.ShadowImserverJNI;
import standin.StandInState;

/** The IM jobs through the service's binder, with the IM library stand-in behind it. */
@RunWith(RobolectricTestRunner.class)
public class TataImServiceTest {
	private static final String ALICE = "10001@server.example";
	private static final String BOB = "10002@server.example";
	private static final String CAROL = "10003@server.example";
	private static final String DAVE = "10004@server.example";

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<TataImService> controller;
	private ITataImService im;

	@Before
	public void start() {
		StandInState.reset();
		ShadowImserverJNI.reset();
		Intent intent = new Intent(app, TataImService.class);
		controller = Robolectric.buildService(TataImService.class, intent).create().startCommand(0, 1);
		im = ITataImService.Stub.asInterface(controller.get().onBind(intent));
		waitFor(() -> TataImService.imSrv != null);
	}

	@After
	public void stop() {
		controller.destroy();
	}

	@Test
	public void signOnFillsBuddyList() throws Exception {
		signOn("10001", "alice123");

		assertTrue(TataImService.getFriendDBAdapter().findBuddy(BOB) >= 0);
		assertTrue(TataImService.getFriendDBAdapter().findBuddy(CAROL) >= 0);
		assertEquals(-1, (int) TataImService.imRegisteStatus.get(ALICE));
		assertEquals("Alice", TataConfig.getTataUserInfo().getAlias());
		waitFor(() -> notification("Alice") != null);
		assertEquals(app.getString(R.string.online_status_online),
				notification("Alice").extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void wrongPasswordDoesNotSignOn() throws Exception {
		user("10001", "wrong");
		im.addAllImAccount();
		for (int i = 0; i < 25; i++) {
			idle();
		}

		assertFalse(TataImService.getImLoginStatus());
		assertTrue(TataImService.getFriendDBAdapter().findBuddy(BOB) < 0);
	}

	@Test
	public void sentMessageIsStoredAndReachesTheOtherAccount() throws Exception {
		signOn("10001", "alice123");

		im.sendImMessage("hi bob", BOB, ALICE);

		TataDBAdapter db = new TataDBAdapter(app);
		db.open();
		Cursor c = db.getConversation(BOB);
		assertTrue(c.moveToFirst());
		assertEquals("hi bob", c.getString(2));
		assertEquals(2, c.getInt(5));
		c.close();
		Cursor recent = db.getAllRecentContactByName(ALICE);
		assertEquals(1, recent.getCount());
		recent.close();
		db.close();
		assertEquals("hi bob", StandInState.conversation("10001", "10002").get(0).body);
	}

	@Test
	public void receivedMessageIsStoredCountedAndNotified() throws Exception {
		signOn("10001", "alice123");

		ShadowImserverJNI.sendMessage("10002", "hello alice");
		waitFor(() -> notification("Bob") != null);

		assertEquals(1, TataImService.getRecentContactsDBAdapter().getTotalMessageNumber());
		TataDBAdapter db = new TataDBAdapter(app);
		db.open();
		Cursor c = db.getConversation(BOB);
		assertTrue(c.moveToFirst());
		assertEquals(BOB, c.getString(1));
		assertEquals("hello alice", c.getString(2));
		assertEquals(1, c.getInt(5));
		c.close();
		db.close();
		Notification n = notification("Bob");
		assertEquals("hello alice", n.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("tata_app_message_notify", open.getAction());
		assertEquals("TataComposeMessageActivity", open.getStringExtra("activityName"));
		assertEquals(BOB, open.getStringExtra(TataSipMessage.FIELD_FROM));
		assertTrue(broadcast(TataImService.ACTION_IM_MESSAGE_RECEIVED) != null);
	}

	@Test
	public void addAndRemoveBuddyChangeTheFriendList() throws Exception {
		signOn("10001", "alice123");

		im.addBuddy(ALICE, 1, DAVE, null, null);
		waitFor(() -> TataImService.getFriendDBAdapter().findBuddy(DAVE) >= 0);
		assertTrue(StandInState.user("10004").requests.contains("10001"));

		im.removeBuddy(ALICE, 1, BOB);
		waitFor(() -> TataImService.getFriendDBAdapter().findBuddy(BOB) < 0);
		assertFalse(StandInState.user("10001").buddies.containsKey("10002"));
	}

	@Test
	public void friendRequestIsBroadcastAndGranted() throws Exception {
		signOn("10001", "alice123");

		ShadowImserverJNI.requestFriend("10004", "hi");
		waitFor(() -> broadcast(TataImService.ACTION_IM_ADD_REQUEST_RECEIVED) != null);
		String name = broadcast(TataImService.ACTION_IM_ADD_REQUEST_RECEIVED).getStringExtra("account.name");
		assertEquals(DAVE, name);

		im.authorizeAccount(name);
		waitFor(() -> "Dave".equals(TataImService.getFriendDBAdapter().getUserByName(DAVE).getAlias()));
		assertTrue(StandInState.user("10001").buddies.containsKey("10004"));
		assertTrue(StandInState.user("10004").buddies.containsKey("10001"));
	}

	/** As the login screen does before addAllImAccount: the user as typed, with the password. */
	private void user(String name, String password) {
		TataUserInfo user = new TataUserInfo();
		user.setName(name);
		user.setPassword(password);
		TataConfig.setTataUserInfo(user);
	}

	private void signOn(String name, String password) throws Exception {
		user(name, password);
		im.addAllImAccount();
		waitFor(() -> TataImService.getImLoginStatus()
				&& TataImService.getFriendDBAdapter().findBuddy(CAROL) >= 0);
	}

	private Notification notification(String title) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				return n;
			}
		}
		return null;
	}

	private Intent broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The service's timer hands the library's loop to the main looper every 100 ms. */
	private void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 250; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}
}
