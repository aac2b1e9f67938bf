/*
 * Checks the address-book upload and its follow-ons. AddressBook is registered under the contacts
 * authority and answers any query with the rows added, which the upload reads. Instead of waiting
 * on the real timer, uploadTimerRuns reads the launcher's private timer and handler by reflection
 * and posts the timer's message itself; the first run gets the bound phone and the next uploads.
 * Server phonebooks in StandInState are read and written under a lock on StandInState.class.
 */
package com.beldetix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.beldetix.R;
import com.beldetix.host.Host;
import com.beldetix.host.JobTest;
import com.beldetix.service.TataImService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import standin.StandInState;

/** The phone book upload jobs: upload, later delta, SMS-gateway binding, contact friends. */
public class PhonebookTest extends JobTest {
	private static final String DAVE = "13800000004";
	private static final String EVE = "13900000005";
	private static final String FRANK = "13900000006";

	/** The device's address book: answers the Phone query with the rows added. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Name and number pairs in the order added; every query returns all of them, whatever the
		 * URI, projection or selection.
		 */
		private final List<String[]> rows = new ArrayList<String[]>();

		void add(String name, String number) {
			rows.add(new String[] { name, number });
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private AddressBook addressBook(String... nameNumber) {
		// setupContentProvider creates and registers the provider; the arguments are taken in
		// pairs, and an odd count throws ArrayIndexOutOfBoundsException.
		AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		for (int i = 0; i < nameNumber.length; i += 2) {
			book.add(nameNumber[i], nameNumber[i + 1]);
		}
		return book;
	}

	private Object field(String name) throws Exception {
		Field f = TataMainApplication.class.getDeclaredField(name);
		f.setAccessible(true);
		// Reads the private field from host.group(), the running TataMainApplication.
		return f.get(host.group());
	}

	/** One run of the upload timer while the app keeps it: its message to the launcher's handler,
	 * as its task posts it. False once the app has stopped the timer. */
	private boolean uploadTimerRuns() throws Exception {
		// A null timer means the app has stopped it, so no message is posted and false is
		// returned.
		if (field("mUploadPhoneBookTimer") == null) {
			return false;
		}
		Message message = new Message();
		message.what = TataMainApplication.PROCESS_UPLOAD_PHONE_BOOK_TIMER_ACTION;
		((Handler) field("mMsgHandler")).sendMessage(message);
		host.settle();
		return true;
	}

	/** Alice (bound phone 13800000001) signs in; the first run asks for the bound phone, the next uploads. */
	private void signInAliceAndUpload() throws Exception {
		host.signIn("10001", "alice123");
		assertTrue(uploadTimerRuns());
		// The second run may upload only once the service knows the bound phone.
		host.waitFor("the bound phone", () -> "13800000001".equals(TataImService.getSelfPhone()));
		assertTrue(uploadTimerRuns());
	}

	private Object book(String account) {
		// Locked on StandInState.class, the same lock the tests hold when they write the
		// phonebooks.
		synchronized (StandInState.class) {
			return StandInState.phonebooks.get(account);
		}
	}

	@Test
	public void timerUploadsTheAddressBookOnce() throws Exception {
		host = Host.start();
		addressBook("Dave", DAVE, "Eve", EVE);
		signInAliceAndUpload();
		// Both numbers are uploaded in order, and the timer is gone afterwards, so a further run
		// reports false.
		assertEquals(new LinkedHashSet<String>(Arrays.asList(DAVE, EVE)), book("10001"));
		assertFalse(uploadTimerRuns());
	}

	@Test
	public void laterUploadSendsOnlyTheAddedContact() throws Exception {
		host = Host.start();
		synchronized (StandInState.class) {
			// The server already holds Dave and Eve, so only Frank is new; the final set must list
			// all three in order.
			StandInState.phonebooks.put("10001", new LinkedHashSet<String>(Arrays.asList(DAVE, EVE)));
		}
		addressBook("Dave", DAVE, "Eve", EVE, "Frank", FRANK);
		signInAliceAndUpload();
		assertEquals(new LinkedHashSet<String>(Arrays.asList(DAVE, EVE, FRANK)), book("10001"));
	}

	@Test
	public void noBoundPhoneSendsTheNameToTheSmsGatewayThreeTimes() throws Exception {
		host = Host.start();
		synchronized (StandInState.class) {
			// Without a bound phone, each run texts the account number to the gateway; after three
			// runs the timer stops, the phone stays null and nothing is uploaded.
			StandInState.user("10004").phone = null;
		}
		addressBook("Alice", "13800000001");
		host.signIn("10004", "davey456");
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 3; i++) {
			assertTrue(uploadTimerRuns());
			host.waitFor("the SMS to the gateway", () -> sms.getLastSentTextMessageParams() != null);
			assertEquals("1065800001", sms.getLastSentTextMessageParams().getDestinationAddress());
			assertEquals("10004", sms.getLastSentTextMessageParams().getText());
			// Cleared so the next wait sees only a newly sent text.
			sms.clearLastSentTextMessageParams();
		}
		assertFalse(uploadTimerRuns());
		assertNull(TataImService.getSelfPhone());
		assertNull(book("10004"));
	}

	@Test
	public void peopleYouMayKnowListsTheUploadedContact() throws Exception {
		host = Host.start();
		addressBook("Dave", DAVE);
		signInAliceAndUpload();
		host.click(R.id.secondView);
		host.waitForScreen("TataRemoteFriendActvity");
		// Dave's number, uploaded by Alice, must bring account 10004 into the list with the
		// contact_friend label and the account in its description.
		host.waitFor("the contact friend", () -> host.dump().contains("\"10004\""));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contact_friend), host.text(R.id.name));
		assertEquals("10004", host.text(R.id.description));
	}
}
