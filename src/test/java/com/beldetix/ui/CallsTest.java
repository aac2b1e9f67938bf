/*
 * Tests the calls jobs, each signing in as 10001 in a fresh sandbox and usually starting from the
 * keyboard tab. Calls are made through the dial pad or started from the pjsua side with
 * standInIncomingCall and standInRemoteHangup. The tests follow
 * TataSipService.getUAStateReceiver's active call and the in-call screen's detailsText until the
 * call ends and the host returns to the screen given. Call log rows are read back as description,
 * duration text and icon resource name. Each log entry's type is checked through its icon:
 * tata_dialer_exhale for outgoing, tata_dialer_calls for answered incoming and tata_dialer_missed
 * for missed calls.
 */
package com.beldetix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetix.R;
import com.beldetix.db.TataListDBAdapter;
import com.beldetix.host.Host;
import com.beldetix.host.JobTest;
import com.beldetix.service.TataSipService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsua;
import org.robolectric.RuntimeEnvironment;

/** The calls jobs: dialing on the keyboard tab, the in-call screen, incoming and missed calls, the
 * headset button and the call logs. */
public class CallsTest extends JobTest {
	/**
	 * Index i holds the key for digit i, which dial relies on.
	 */
	private static final int[] KEYS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3,
			R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	/** Alice signed in, on the keyboard tab. */
	private void openDialerAsAlice() {
		host = Host.start();
		host.signIn("10001", "alice123");
		host.waitFor("SIP registration", TataSipService::getSipHasLogOn);
		host.clickTab(R.string.tab_keyboard);
		host.waitForScreen("TataDialerActivity");
	}

	private void dial(String number) {
		for (char c : number.toCharArray()) {
			// '7' - '0' is 7, so KEYS[7] is button7; a non-digit character gives an index outside
			// the array.
			host.click(KEYS[c - '0']);
		}
		host.click(R.id.dialButton);
	}

	private void waitForState(int stateId) {
		host.waitForScreen("TataInCallActivity");
		// The state is read as the text of detailsText and compared with the resource string, not
		// taken from the call object.
		host.waitFor(string(stateId), () -> string(stateId).equals(host.text(R.id.detailsText)));
	}

	/** An incoming call rings (the app's 180 has moved it to EARLY) and still reads as incoming. */
	private void waitForRinging() {
		host.waitForScreen("TataInCallActivity");
		// EARLY is read from the active call itself, while the screen's text must still show the
		// incoming state.
		host.waitFor("the call to ring", () -> TataSipService.getUAStateReceiver().getActiveCallInProgress()
				.getCallState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY);
		assertEquals(string(R.string.call_state_incoming), host.text(R.id.detailsText));
	}

	private void waitForCallEnd(String backTo) {
		host.waitFor("the call to end", () -> TataSipService.getUAStateReceiver().getActiveCallInProgress() == null);
		host.waitForScreen(backTo);
	}

	/** The call log rows: description, duration and type icon resource of each. */
	private List<String[]> callLogs() {
		ExpandableListView list = host.view(android.R.id.list);
		List<String[]> rows = new ArrayList<String[]>();
		// Only rows laid out as children are read, and group headers, which have no description
		// view, are skipped. The icon's resource name comes from the id its drawable was created
		// from.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.description) != null) {
				ImageView icon = row.findViewById(R.id.friendManagementButton);
				rows.add(new String[] { ((TextView) row.findViewById(R.id.description)).getText().toString(),
						((TextView) row.findViewById(R.id.ChildLayoutTime)).getText().toString(),
						RuntimeEnvironment.getApplication().getResources().getResourceEntryName(
								shadowOf(icon.getDrawable()).getCreatedFromResId()) });
			}
		}
		return rows;
	}

	private void openCallLogs() {
		host.click(R.id.toCalllogButton);
		host.waitForScreen("TataCallLogsListActivity");
	}

	/** The cursor the call logs screen keeps for its count, which each refresh replaces. */
	private Cursor countCursor() throws ReflectiveOperationException {
		// Reads the private itemcursor field of the screen's calllogDBAdapter by reflection. The
		// cursor it holds when read can be checked later, after a refresh has replaced it.
		Field cursor = TataListDBAdapter.class.getDeclaredField("itemcursor");
		cursor.setAccessible(true);
		return (Cursor) cursor.get(((TataCallLogsListActivity) host.screen()).calllogDBAdapter);
	}

	private Notification missedCallNotification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Matches on a content title equal to the missed_call string and returns the first
			// match, or null when none is posted.
			if (string(R.string.missed_call).equals(String.valueOf(shadowOf(n).getContentTitle()))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void dialingABuddyConnectsAndHangUpLogsAnOutgoingCallWithItsDuration() {
		openDialerAsAlice();
		dial("10002");
		waitForState(R.string.call_state_confirmed);
		assertEquals("10002", host.text(R.id.currentCallInfo));
		// Three seconds of looper time pass during the call, so the expected duration fills the
		// format's first placeholder with 0 and its second with 3.
		host.advance(3000);
		host.click(R.id.clearCallButton);
		waitForCallEnd("TataDialerActivity");
		openCallLogs();
		List<String[]> logs = callLogs();
		assertEquals(1, logs.size());
		// The log shows the buddy's name for 10002, not the dialed number.
		assertEquals("Bob", logs.get(0)[0]);
		assertEquals(string(R.string.callDetailsDurationFormat).replace("%1$d", "0").replace("%2$d", "3"), logs.get(0)[1]);
		assertEquals("tata_dialer_exhale", logs.get(0)[2]);
	}

	@Test
	public void anUnknownNumberEndsWithoutConnecting() {
		openDialerAsAlice();
		dial("19999");
		// 19999 never connects, so even after three seconds of looper time the logged duration is
		// 0 and 0.
		host.advance(3000);
		waitForCallEnd("TataDialerActivity");
		openCallLogs();
		List<String[]> logs = callLogs();
		assertEquals(1, logs.size());
		assertEquals(string(R.string.callDetailsDurationFormat).replace("%1$d", "0").replace("%2$d", "0"), logs.get(0)[1]);
	}

	@Test
	public void dialWithAnEmptyNumberDoesNothing() {
		openDialerAsAlice();
		host.click(R.id.dialButton);
		// An empty number starts no call, and the dialer stays shown.
		assertNull(TataSipService.getUAStateReceiver().getActiveCallInProgress());
		assertEquals("TataDialerActivity", host.screenName());
	}

	@Test
	public void anIncomingCallIsAnsweredAndTheHeadsetButtonHangsUp() {
		openDialerAsAlice();
		pjsua.standInIncomingCall("10002");
		waitForRinging();
		assertEquals("10002", host.text(R.id.currentCallInfo));
		host.click(R.id.takeCallButton);
		waitForState(R.string.call_state_confirmed);

		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
		button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		// An ordered ACTION_MEDIA_BUTTON broadcast carrying a headset-hook key-down event reaches
		// the program's receiver, and a connected call is ended by it.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(button, null);
		waitForCallEnd("TataDialerActivity");
		openCallLogs();
		assertEquals("tata_dialer_calls", callLogs().get(0)[2]);
	}

	@Test
	public void aCallLeftUnansweredIsLoggedMissedAndItsNotificationOpensTheCallLogs() throws Exception {
		openDialerAsAlice();
		pjsua.standInIncomingCall("10003");
		waitForRinging();
		pjsua.standInRemoteHangup();
		waitForCallEnd("TataDialerActivity");

		Notification notification = missedCallNotification();
		assertEquals("10003", String.valueOf(shadowOf(notification).getContentText()));
		// Sending the content intent opens the call logs. The assertion that follows shows the
		// missed-call notification has been cancelled by then.
		notification.contentIntent.send();
		host.waitForScreen("TataCallLogsListActivity");
		List<String[]> logs = callLogs();
		assertEquals("Carol", logs.get(0)[0]);
		assertEquals("tata_dialer_missed", logs.get(0)[2]);
		assertNull(missedCallNotification());
	}

	@Test
	public void callLogsNameTheCallersTapCallsBackAndClearEmptiesThem() throws Exception {
		openDialerAsAlice();
		dial("10004");
		waitForState(R.string.call_state_confirmed);
		host.click(R.id.clearCallButton);
		waitForCallEnd("TataDialerActivity");
		pjsua.standInIncomingCall("10002");
		waitForRinging();
		pjsua.standInRemoteHangup();
		waitForCallEnd("TataDialerActivity");
		openCallLogs();
		List<String[]> logs = callLogs();
		assertEquals(2, logs.size());
		// The newest entry comes first: the missed call from 10002, shown by name, sits above the
		// earlier outgoing call to 10004, which is shown by its number.
		assertEquals("Bob", logs.get(0)[0]);
		assertEquals("tata_dialer_missed", logs.get(0)[2]);
		assertEquals("10004", logs.get(1)[0]);
		assertEquals("tata_dialer_exhale", logs.get(1)[2]);

		// Tapping a row calls that number back. After the hang-up the call logs screen is shown
		// again, holding a third entry.
		host.clickRow("10004");
		waitForState(R.string.call_state_confirmed);
		assertEquals("10004", host.text(R.id.currentCallInfo));
		host.click(R.id.clearCallButton);
		waitForCallEnd("TataCallLogsListActivity");
		assertEquals(3, callLogs().size());

		host.click(R.id.actionButton);
		// Answering the negative button keeps all three entries.
		host.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, callLogs().size());
		// Taken before the clearing, so the check below shows that the refresh closed the cursor
		// it replaced.
		Cursor counted = countCursor();
		host.click(R.id.actionButton);
		host.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(callLogs().isEmpty());
		assertTrue(counted.isClosed());
		// After the clearing, no visible view on the screen or in a dialog shows 10004.
		assertFalse(host.dump().contains("10004"));
	}
}
