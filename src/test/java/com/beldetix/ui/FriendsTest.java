/*
 * Covers the buddy list, friend details, find friend, people you may know, and incoming friend
 * requests. signInAlice waits until both buddies are listed; tests then drive menus, search, the
 * details screen and dialogs, and inject requests with ShadowImserverJNI.requestFriend. Assertions
 * check the screen and the server records in StandInState: each user's buddies map (remark by
 * account) and pending requests. One test makes TataImService unbindable after sign-in to check
 * that the remark and the request each end in a failure toast and leave the server unchanged.
 */
package com.beldetix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.beldetix.R;
import com.beldetix.host.Host;
import com.beldetix.host.JobTest;
import com.beldetix.service.TataImService;
import com.beldetix.utils.TataPreferencesWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ShadowImserverJNI;
import standin.StandInState;

/** The buddy list, friend details, find friend, people you may know and friend request jobs. */
public class FriendsTest extends JobTest {
	private boolean shows(String text) {
		// A substring match on host.dump, so "Bob" also matches "Bobby"; the checks for a remark
		// look for the longer text.
		return host.dump().contains(text);
	}

	/** Alice (buddies Bob, online, and Carol, offline) signs in and sees both. */
	private void signInAlice() {
		host = Host.start();
		host.signIn("10001", "alice123");
		host.waitFor("the buddies", () -> shows("Bob") && shows("Carol"));
	}

	@Test
	public void buddyListShowsStatusFiltersSearchesAndOpensChatAndDetails() {
		signInAlice();
		// "[1/2]" reads online over total: Bob online, Carol offline.
		assertEquals("[1/2]", host.text(R.id.groupCount));
		host.chooseMenu(R.string.app_menu_dis_online);
		assertTrue(shows("Bob"));
		assertFalse(shows("Carol"));
		// The online-only choice is stored in preferences, which is why it still holds after
		// switching to More and back.
		assertTrue(TataPreferencesWrapper.getPreWrapper(host.group()).getOpenFriendList_IsOnline());
		host.clickTab(R.string.tab_moew_setting);
		host.waitForScreen("TataMoreSettingActivity");
		host.clickTab(R.string.tab_friend_buddy);
		host.waitForScreen("TataFriendBuddyListActivity");
		assertFalse(shows("Carol"));
		host.chooseMenu(R.string.app_menu_dis_all);
		assertTrue(shows("Carol"));

		host.type(R.id.searchBar, "car");
		// Search rows read "alias(id)", and the lowercase query "car" must find Carol.
		host.clickRow(R.id.searchResultList, "Carol(10003)");
		host.waitForScreen("TataComposeMessageActivity");
		assertEquals("Carol", host.text(R.id.activityDescription));

		host.clickTab(R.string.tab_friend_buddy);
		host.waitForScreen("TataFriendBuddyListActivity");
		host.clickInRow("Bob", R.id.friendManagementButton);
		host.waitForScreen("TataFriendManagementActivity");
		assertEquals("10002", host.text(R.id.friendId));
	}

	@Test
	public void friendDetailsShowTheBuddySaveTheRemarkChatAndDelete() {
		signInAlice();
		host.clickInRow("Bob", R.id.friendManagementButton);
		host.waitForScreen("TataFriendManagementActivity");
		assertEquals("Bob", host.text(R.id.friendAlias));
		assertEquals("10002", host.text(R.id.friendId));
		assertEquals(string(R.string.change_sex_male), host.text(R.id.sexView));
		assertEquals(string(R.string.online_status_online), host.text(R.id.statusView));
		// at 31 bytes a letter typed in the middle is refused, and the text after it stays
		host.type(R.id.remarkView, "abcdefghijklmnopqrstuvwxyz01234");
		((EditText) host.view(R.id.remarkView)).getText().insert(2, "X");
		// Compared with the exact 31-character string, so the insert must be refused whole and
		// nothing at the end may be cut.
		assertEquals("abcdefghijklmnopqrstuvwxyz01234", host.text(R.id.remarkView));
		host.type(R.id.remarkView, "Bobby");
		// The remark is sent when the details screen is left with back, not while typing; the list
		// then shows it, and the server stores it in Alice's buddies map under Bob's account.
		host.back();
		host.waitForScreen("TataFriendBuddyListActivity");
		host.waitFor("the remark in the list", () -> shows("Bobby"));
		assertEquals("Bobby", StandInState.user("10001").buddies.get("10002"));

		host.clickInRow("Bobby", R.id.friendManagementButton);
		host.waitForScreen("TataFriendManagementActivity");
		assertEquals("Bobby", host.text(R.id.remarkView));
		host.click(R.id.makeChatButton);
		host.waitForScreen("TataComposeMessageActivity");
		// The chat title uses the remark in place of the alias.
		assertEquals("Bobby", host.text(R.id.activityDescription));

		host.clickTab(R.string.tab_friend_buddy);
		host.waitForScreen("TataFriendBuddyListActivity");
		host.clickInRow("Carol", R.id.friendManagementButton);
		host.waitForScreen("TataFriendManagementActivity");
		assertEquals(string(R.string.online_status_offline), host.text(R.id.statusView));
		host.click(R.id.deleteFriendButton);
		// Confirming the delete returns to the list and removes 10003 from Alice's buddies on the
		// server.
		host.answerDialog(DialogInterface.BUTTON_POSITIVE);
		host.waitForScreen("TataFriendBuddyListActivity");
		host.waitFor("Carol gone", () -> !shows("Carol"));
		assertFalse(StandInState.user("10001").buddies.containsKey("10003"));
	}

	@Test
	public void findFriendSendsTheRequestRefusesEmptyOrExistingAndInvitesBySms() {
		signInAlice();
		host.click(R.id.thirdView);
		host.waitForScreen("TataFindFriendActivity");
		host.click(R.id.addFrinedButton);
		// Three cases in turn: empty account gives the input prompt, an existing buddy gives the
		// already-exists toast, and an unknown account records a request from 10001 at 10004.
		assertEquals(string(R.string.please_input_tata_id), host.toast());
		host.type(R.id.accountView, "10002");
		host.click(R.id.addFrinedButton);
		assertEquals(string(R.string.friend_has_exist), host.toast());
		host.type(R.id.accountView, "10004");
		host.click(R.id.addFrinedButton);
		assertEquals(string(R.string.send_successed), host.toast());
		assertTrue(StandInState.user("10004").requests.contains("10001"));

		host.click(R.id.senSMSLayout);
		// The SMS invite is a VIEW intent of the mms-sms type whose body is the sms_body text
		// followed by the user's own account.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(string(R.string.sms_body) + "10001", sms.getStringExtra("sms_body"));
	}

	@Test
	public void withoutTheImServiceRemarkAndFriendRequestFailAndSaySo() {
		signInAlice();
		// Declared after sign-in, so only later binds fail, namely those from the details and
		// find-friend screens.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), TataImService.class));
		host.clickInRow("Bob", R.id.friendManagementButton);
		host.waitForScreen("TataFriendManagementActivity");
		host.type(R.id.remarkView, "Bobby");
		host.back();
		host.waitForScreen("TataFriendBuddyListActivity");
		assertEquals(string(R.string.oprate_faild), host.toast());
		// Checks only that the remark did not reach the server, whatever the old value was.
		assertFalse("Bobby".equals(StandInState.user("10001").buddies.get("10002")));

		host.click(R.id.thirdView);
		host.waitForScreen("TataFindFriendActivity");
		host.type(R.id.accountView, "10004");
		host.click(R.id.addFrinedButton);
		assertEquals(string(R.string.oprate_faild), host.toast());
		assertFalse(StandInState.user("10004").requests.contains("10001"));
	}

	@Test
	public void peopleYouMayKnowAreLoadedListedAndAdded() {
		host = Host.start();
		host.signIn("10002", "bobby234");
		host.click(R.id.secondView);
		host.waitForScreen("TataRemoteFriendActvity");
		host.waitFor("the remote friends", () -> shows("Alice(10003)"));
		// The latest dialog is the loading ProgressDialog, which must already be dismissed once
		// the results are shown.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
		// remote_total_friends is formatted with the count as a string, here "1".
		assertEquals(String.format(string(R.string.remote_total_friends), "1"), host.text(R.id.name));
		assertEquals("[1]", host.text(R.id.groupCount));
		host.clickInRow("Alice(10003)", R.id.friendManagementButton);
		// Adding from this list asks first; confirming must make 10003 Bob's buddy and leave a
		// request from 10002 at 10003.
		host.answerDialog(DialogInterface.BUTTON_POSITIVE);
		host.waitFor("the buddy on the server", () -> StandInState.user("10002").buddies.containsKey("10003"));
		assertTrue(StandInState.user("10003").requests.contains("10002"));
	}

	@Test
	public void friendRequestAcceptedMakesThemBuddies() {
		signInAlice();
		ShadowImserverJNI.requestFriend("10004", "hi");
		host.waitFor("the request dialog", () -> host.dialog() != null);
		// The request dialog appears over the current screen rather than opening a new one; its
		// text is the requester's account plus the remote_add_buddy suffix.
		assertEquals("TataFriendBuddyListActivity", host.screenName());
		assertEquals("10004" + string(R.string.remote_add_buddy), host.text(R.id.messageInfo));
		host.click(R.id.acceptButton);
		// The dialog closes as soon as accept is clicked, and the buddy entry must then exist on
		// both sides.
		assertNull(host.dialog());
		host.waitFor("Dave in the list", () -> shows("Dave"));
		assertTrue(StandInState.user("10001").buddies.containsKey("10004"));
		assertTrue(StandInState.user("10004").buddies.containsKey("10001"));
	}

	@Test
	public void friendRequestRejectedLeavesThemOut() {
		signInAlice();
		ShadowImserverJNI.requestFriend("10004", "hi");
		host.waitFor("the request dialog", () -> host.dialog() != null);
		host.click(R.id.rejectButton);
		assertNull(host.dialog());
		// Rejecting drops the pending request and makes neither side a buddy of the other.
		assertFalse(StandInState.user("10001").requests.contains("10004"));
		assertFalse(StandInState.user("10001").buddies.containsKey("10004"));
		assertFalse(StandInState.user("10004").buddies.containsKey("10001"));
	}
}
