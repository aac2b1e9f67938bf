/*
 * Checks first-start setup, the agreement and about screens, login outcomes and tab switching,
 * each on a freshly started host. First start is checked through the default SharedPreferences,
 * the launcher shortcut broadcasts and the agreement dialog; the saved account is read through
 * JobTest's lastRecord. host.login only submits the form, so the tests then follow the screens
 * that come after it.
 */
package com.beldetix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.beldetix.R;
import com.beldetix.host.Host;
import com.beldetix.host.JobTest;
import com.beldetix.service.TataImService;
import com.beldetix.utils.TataPreferencesWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The first start, agreement, about, login and tab jobs, from the launcher (clear account, auto-login
 * and the guide's second start: PersonalTest's restarts). */
public class LoginTest extends JobTest {
	@Test
	public void firstStartWritesTheDefaultsPutsTheLauncherOnTheHomeScreenAndAsksForTheAgreement() {
		host = Host.start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertTrue(prefs.getBoolean("has_already_setup", false));
		assertTrue(prefs.getBoolean("has_change_short_luncher", false));
		assertTrue(prefs.contains("open_alarm") && prefs.contains("open_shock") && prefs.contains("open_debug_log"));
		assertTrue(prefs.getBoolean("use_wifi_in", false));
		// The lookup default is true, so this passes only if a false value was actually stored.
		assertFalse(prefs.getBoolean("use_3g_out", true));
		int shortcuts = 0;
		// Every INSTALL_SHORTCUT broadcast must target TataMainApplication and carry the app name;
		// at least one is needed, and repeats are allowed.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				Intent target = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				assertEquals(".ui.TataMainApplication", target.getComponent().getClassName());
				assertEquals(string(R.string.app_name), i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				shortcuts++;
			}
		}
		assertTrue(shortcuts > 0);

		assertEquals("TataLoginActivity", host.screenName());
		// At first start the agreement dialog is up; sureAddfriendButton accepts it and records
		// that it was read.
		assertNotNull(host.dialog());
		host.click(R.id.sureAddfriendButton);
		assertNull(host.dialog());
		assertTrue(TataPreferencesWrapper.getPreWrapper(host.screen()).getHasReadUserAgreement());
	}

	@Test
	public void agreementLinkShowsAgreementAndPrivacyThenBackToLogin() {
		host = Host.start();
		host.click(R.id.userAgreementLink);
		host.waitForScreen("TataAgreementActivity");
		// Lets layout run so the widths below are no longer zero.
		host.advance(100);
		// the two title buttons stand in the middle of the bar's room right of the back button
		View agreement = host.view(R.id.userAgreement);
		View title = (View) agreement.getParent();
		// For example, with the back button's right edge at 60 and a bar width of 480, middle is
		// (60 + 480) / 2 = 270, and the agreement button's right edge in bar coordinates must lie
		// within 2 pixels of it, so the two buttons meet at the middle of that room.
		int middle = (host.view(R.id.backButton).getRight() + ((View) title.getParent()).getWidth()) / 2;
		assertTrue(agreement.getWidth() > 0);
		assertEquals(middle, title.getLeft() + agreement.getLeft() + agreement.getWidth(), 2);
		assertEquals(string(R.string.user_agreement_detail), host.text(R.id.detailView));
		host.click(R.id.userPrivacy);
		assertEquals(string(R.string.user_privacy_detail), host.text(R.id.detailView));
		host.click(R.id.backButton);
		host.waitForScreen("TataLoginActivity");
		// Opening the agreement through the link and going back does not count as accepting it.
		assertFalse(TataPreferencesWrapper.getPreWrapper(host.screen()).getHasReadUserAgreement());
	}

	@Test
	public void aboutShowsTheVersion() {
		host = Host.start();
		host.click(R.id.sureAddfriendButton);
		host.click(R.id.aboutId);
		host.waitForScreen("TataAboutActivity");
		assertEquals("1.0.2", host.text(R.id.versionId));
		host.back();
		host.waitForScreen("TataLoginActivity");
	}

	@Test
	public void loginGoesThroughTheGuideToTheBuddiesAndIsRemembered() {
		host = Host.start();
		host.login("10001", "alice123");
		host.waitForScreen("TataUserGuidActivity");
		// Four clicks page through the guide, and the last one leads to the buddy list.
		for (int page = 0; page < 4; page++) {
			host.click(R.id.userGuidContent);
		}
		Activity list = host.waitForScreen("TataFriendBuddyListActivity");
		host.waitFor("the buddies", () -> host.dump().contains("Bob") && host.dump().contains("Carol"));
		// A successful login saves both the number and the password.
		assertEquals("10001", lastRecord().getUserName());
		assertEquals("alice123", lastRecord().getPassword());
		assertNotNull((ExpandableListView) list.findViewById(android.R.id.list));
	}

	@Test
	public void loginSignsOnToImWhenTheImServiceIsNotBoundYet() {
		host = Host.start();
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), TataImService.class));
		// No assertion: the test passes if signIn completes even though the IM service cannot be
		// bound.
		host.signIn("10001", "alice123");
	}

	@Test
	public void wrongPasswordIsRefusedAndReturnsToLogin() {
		host = Host.start();
		host.login("10001", "wrong99");
		host.waitFor("the refusal", () -> string(R.string.auth_faild).equals(ShadowToast.getTextOfLatestToast()));
		host.waitForScreen("TataLoginActivity");
		// After a refused login the saved password is blanked.
		assertEquals("", lastRecord().getPassword());
	}

	@Test
	public void emptyNumberIsRefusedByTheLoginScreen() {
		host = Host.start();
		host.login("", "alice123");
		assertEquals("TataLoginActivity", host.screenName());
		// An empty number keeps the login screen and saves no record at all.
		assertNull(lastRecord());
	}

	@Test
	public void tabsSwitchBetweenTheirScreens() {
		host = Host.start();
		host.signIn("10001", "alice123");
		host.clickTab(R.string.tab_recent_contacts);
		host.waitForScreen("TataRecentContactsActvity");
		host.clickTab(R.string.tab_keyboard);
		host.waitForScreen("TataDialerActivity");
		host.clickTab(R.string.tab_person_show);
		host.waitForScreen("TataPersonInfoActivity");
		host.clickTab(R.string.tab_moew_setting);
		host.waitForScreen("TataMoreSettingActivity");
		host.clickTab(R.string.tab_friend_buddy);
		host.waitForScreen("TataFriendBuddyListActivity");
	}
}
