/*
 * Drives the app through Host, the screen driver it gets from JobTest, and checks each web job
 * both on screen and on the server side kept by WebStandIn and StandInState. Each test starts its
 * own Host, and the open helpers stop at a filled-in form so a test can change the server before
 * sending it. The login screen keeps its version-check state in static fields that outlive a Host,
 * so a test that starts the app twice resets them by reflection.
 */
package com.beldetix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.beldetix.R;
import com.beldetix.host.Host;
import com.beldetix.host.JobTest;
import com.beldetix.service.TataImService;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInState;
import standin.WebStandIn;

/** The jobs that rest on the vendor's web services: register, change password, version check,
 * tips, the install report and the push-token reset, from the launcher. */
public class WebJobsTest extends JobTest {
	/** Opens the register screen from the login screen and waits for the number it is given. */
	private void openRegister() {
		host = Host.start();
		host.waitForVersionCheck();
		host.click(R.id.sureAddfriendButton);
		host.click(R.id.applayAccount);
		host.waitForScreen("TataApplayAccountActivity");
		// The number is filled in from the server's reply, and the tests below take it to be 10005
		// and look for the new account under that number.
		host.waitFor("a new number", () -> "10005".equals(host.text(R.id.account)));
	}

	@Test
	public void registerCreatesTheAccountAndTheLoginScreenLogsInWithIt() {
		openRegister();
		host.type(R.id.password, "erin567");
		host.type(R.id.passwordConfirm, "erin567");
		host.click(R.id.actionButton);
		host.waitForScreen("TataLoginActivity");
		// The server keeps the new password, and the login screen comes back with the number
		// already filled in; signIn then proves the account works.
		assertTrue(StandInState.checkPassword("10005", "erin567"));
		assertEquals("10005", host.text(R.id.numberInput));
		host.signIn("10005", "erin567");
	}

	@Test
	public void registerRefusesPasswordsThatDiffer() {
		openRegister();
		host.type(R.id.password, "erin567");
		host.type(R.id.passwordConfirm, "erin576");
		host.click(R.id.actionButton);
		// The mismatch is caught on the device: a toast appears, the screen stays, and no account
		// 10005 exists on the server, so nothing was sent.
		assertEquals(string(R.string.new_psw_not_equals), host.toast());
		assertEquals("TataApplayAccountActivity", host.screenName());
		assertNull(StandInState.user("10005"));
	}

	/** Signs in and opens More, then Change password, and fills in the three fields. */
	private void changePassword(String old) {
		openChangePassword(old);
		host.click(R.id.actionButton);
	}

	/**
	 * Stops short of sending the form, so a test can change the server first, as the server-down
	 * test does.
	 */
	private void openChangePassword(String old) {
		host = Host.start();
		host.signIn("10001", "alice123");
		host.clickTab(R.string.tab_moew_setting);
		host.waitForScreen("TataMoreSettingActivity");
		host.click(R.id.changePassword);
		host.waitForScreen("TataChangePasswordActivity");
		host.type(R.id.currentPassword, old);
		host.type(R.id.newPassword, "alice999");
		host.type(R.id.confirmPassword, "alice999");
	}

	@Test
	public void changePasswordWithTheRightOldOneChangesIt() {
		changePassword("alice123");
		host.waitForScreen("TataMoreSettingActivity");
		assertTrue(StandInState.checkPassword("10001", "alice999"));
		// lastRecord() must give the new password too, not only the server's check.
		assertEquals("alice999", lastRecord().getPassword());
	}

	@Test
	public void changePasswordWithAWrongOldOneIsRefused() {
		changePassword("alice12");
		host.waitFor("the refusal", () -> string(R.string.old_psw_error).equals(host.text(R.id.errorInfo)));
		assertEquals("TataChangePasswordActivity", host.screenName());
		// After a refusal, both the server and lastRecord() keep the old password.
		assertTrue(StandInState.checkPassword("10001", "alice123"));
		assertEquals("alice123", lastRecord().getPassword());
	}

	@Test
	public void changePasswordWithTheServerDownEndsTheProgressAndSaysSo() {
		openChangePassword("alice123");
		// Stopped only after sign-in and the form are done, so that just the change request fails.
		WebStandIn.stop();
		host.click(R.id.actionButton);
		host.waitFor("the failure", () -> string(R.string.remote_other_error).equals(host.toast()));
		// No dialog is left open after the failure, which shows the progress has ended.
		assertNull(host.dialog());
		assertTrue(StandInState.checkPassword("10001", "alice123"));
	}

	@Test
	public void newerVersionWithATwoDigitPartIsOffered() {
		// A two-digit part checks that version parts are compared as numbers, since as text "10"
		// sorts before "9"; the first argument is 0 here and 1 in the forced-upgrade test.
		WebStandIn.setVersion(0, "1.0.10");
		host = Host.start();
		host.waitFor("the upgrade dialog", () -> host.dump().contains(string(R.string.update_titile)));
	}

	@Test
	public void versionReplyThatIsAnErrorPageLeavesLoginOpen() {
		// The private static reply list is changed in place, so the server answers the version
		// check with an HTML page instead of version fields.
		List<String> reply = ReflectionHelpers.getStaticField(WebStandIn.class, "versionFields");
		reply.clear();
		reply.add("<html>error</html>");
		host = Host.start();
		// enableLogin turning true shows the check let login through despite the unreadable reply.
		host.waitFor("the login let through", () -> ReflectionHelpers.<Boolean>getStaticField(TataLoginActivity.class, "enableLogin"));
		host.click(R.id.sureAddfriendButton);
		host.type(R.id.numberInput, "10001");
		host.type(R.id.passwordInput, "alice123");
		host.click(R.id.loginButton);
		host.waitForScreen("TataUserGuidActivity");
	}

	@Test
	public void forcedNewerVersionLeavesOnlyTheUpgradeDialog() {
		// a first start, agreement accepted, then the server offers a forced upgrade
		host = Host.start();
		host.waitForVersionCheck();
		host.click(R.id.sureAddfriendButton);
		host.stop();
		// the next start is a new process: the login screen's once-per-process version check and
		// the login it holds back start over
		ReflectionHelpers.setStaticField(TataLoginActivity.class, "updateReques", false);
		ReflectionHelpers.setStaticField(TataLoginActivity.class, "enableLogin", false);
		WebStandIn.setVersion(1, "9.9.9");
		host = Host.start();
		host.waitFor("the upgrade dialog", () -> host.dump().contains(string(R.string.update_titile)));
		host.type(R.id.numberInput, "10001");
		host.type(R.id.passwordInput, "alice123");
		host.click(R.id.loginButton);
		// The login is held back: the screen stays, and 10001 never registers.
		assertEquals("TataLoginActivity", host.screenName());
		assertFalse(StandInState.isRegistered("10001"));
		// Declining the upgrade finishes the group activity, which closes the app.
		host.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.group().isFinishing());
	}

	@Test
	public void tipsRequestStoresTheServersTips() throws Exception {
		host = Host.start();
		// The tips the server sends come from this data file, which is read as UTF-8 and trimmed
		// before the comparison.
		String tips = new String(Files.readAllBytes(StandInState.dataFile("tips").toPath()), "UTF-8").trim();
		host.waitFor("the tips", () -> tips.equals(TataImService.getSystemTips()));
	}

	@Test
	public void startReportsTheInstallWithTheAppsVersion() {
		host = Host.start();
		host.waitFor("the install report", () -> !StandInState.webRequests("/download/into.php").isEmpty());
		assertEquals("from=0003102", StandInState.webRequests("/download/into.php").get(0));
	}

	@Test
	public void signOnClearsThePushTokenOfTheAccount() {
		host = Host.start();
		host.signIn("10001", "alice123");
		host.waitFor("the token request", () -> !StandInState.webRequests("/insert_token.php").isEmpty());
		// Only the prefix is checked: the request must name the signed-in number first, and its
		// other fields are not pinned down.
		assertTrue(StandInState.webRequests("/insert_token.php").get(0).startsWith("tata=10001&"));
	}
}
