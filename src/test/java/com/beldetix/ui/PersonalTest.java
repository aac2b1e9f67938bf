/*
 * Checks person info, status, sex, the More settings and logging out. openPersonInfo signs in and
 * opens the tab; leaveAndComeBack switches away and back, which is when person info sends pending
 * changes, so server checks in StandInState come after it. The photo tests act as the chooser,
 * gallery, camera and crop themselves: they read the intent the screen starts and hand back a
 * result with receiveResult. The settings test restarts the host three times to see what persists
 * and what auto-login does.
 */
package com.beldetix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.beldetix.R;
import com.beldetix.host.Host;
import com.beldetix.host.JobTest;
import com.beldetix.service.TataImService;
import com.beldetix.service.TataSipService;
import com.beldetix.utils.TataPreferencesWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInState;

/** The personal jobs: person info (alias, head photo), status, sex, More settings (auto-login and
 * clear account across restarts), About and quit. */
public class PersonalTest extends JobTest {
	private void openPersonInfo() {
		host = Host.start();
		host.signIn("10001", "alice123");
		host.clickTab(R.string.tab_person_show);
		host.waitForScreen("TataPersonInfoActivity");
	}

	/** Leaves person info for the buddy list (saving what was changed) and comes back. */
	private void leaveAndComeBack() {
		host.clickTab(R.string.tab_friend_buddy);
		host.waitForScreen("TataFriendBuddyListActivity");
		host.clickTab(R.string.tab_person_show);
		host.waitForScreen("TataPersonInfoActivity");
	}

	@Test
	public void personInfoShowsTheAccountAndSendsANewAliasWhenLeft() {
		openPersonInfo();
		assertEquals("Alice", host.text(R.id.personAlias));
		assertEquals("10001", host.text(R.id.personId));
		assertEquals(string(R.string.online_status_online), host.text(R.id.statusView));
		assertEquals(string(R.string.change_sex_female), host.text(R.id.sexView));
		host.type(R.id.aliasView, "Alicia");
		leaveAndComeBack();
		// The new alias must reach the server and show both in the header and in the field.
		assertEquals("Alicia", StandInState.user("10001").alias);
		assertEquals("Alicia", host.text(R.id.personAlias));
		assertEquals("Alicia", host.text(R.id.aliasView));
	}

	@Test
	public void aliasTypedPastTwentySevenBytesIsCutToNineCharacters() {
		openPersonInfo();
		EditText alias = host.view(R.id.aliasView);
		alias.setText("");
		// Appending one character at a time runs the length filter on each edit; each of these
		// characters takes 3 bytes in UTF-8, so nine make 27 bytes and the tenth, making 30, is
		// refused.
		for (char c : "一二三四五六七八九十".toCharArray()) {
			alias.append(String.valueOf(c));
		}
		assertEquals("一二三四五六七八九", alias.getText().toString());
		// one more in the middle is refused too, and the text after it stays
		alias.getText().insert(1, "十");
		assertEquals("一二三四五六七八九", alias.getText().toString());
		leaveAndComeBack();
		assertEquals("一二三四五六七八九", StandInState.user("10001").alias);
		assertEquals("一二三四五六七八九", host.text(R.id.personAlias));
	}

	/** Opens the take-or-pick chooser on the head photo and picks the given choice. */
	private ShadowActivity choosePhotoSource(int choice, int labelId) {
		host.click(R.id.iconView);
		// The chooser is an AlertDialog list whose item 0 is take_photo and item 1 is pick_photo,
		// which the label check confirms.
		AlertDialog chooser = (AlertDialog) host.dialog();
		assertNotNull(chooser);
		ListView choices = chooser.getListView();
		assertEquals(string(labelId), choices.getAdapter().getItem(choice));
		// Clicks the child view at that position as a tap would.
		choices.performItemClick(choices.getChildAt(choice), choice, choices.getItemIdAtPosition(choice));
		host.settle();
		// the group hands results to the child that asked (ActivityGroup.dispatchActivityResult)
		return shadowOf(host.screen());
	}

	/** The crop takes the picture file and answers with the 80x80 bitmap; the photo is sent when
	 * person info is left. */
	private Bitmap cropAndSend(ShadowActivity person, Uri picture) {
		// The crop intent names the picture and gives the size in outputX and outputY; the test
		// scales the decoded file to that size and answers with it as the "data" extra.
		Intent crop = person.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()),
				crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		person.receiveResult(crop, Activity.RESULT_OK, new Intent("inline-data").putExtra("data", cropped));
		host.settle();
		leaveAndComeBack();
		String head = StandInState.user("10001").head;
		// The sent photo is saved under a name ending in "10001_my_custom_icon.png", and a width
		// of 80 shows the crop size was used.
		assertTrue(head, head.endsWith("10001_my_custom_icon.png"));
		Bitmap sent = BitmapFactory.decodeFile(head);
		assertEquals(80, sent.getWidth());
		return sent;
	}

	private static void writePicture(OutputStream out, int color) throws Exception {
		// A 200x200 picture of one colour, so pixel (40, 40) of the 80x80 result tells which
		// source was used.
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void headPhotoFromTheGalleryOrTheCameraIsCroppedAndSent() throws Exception {
		openPersonInfo();
		ShadowActivity person = choosePhotoSource(1, R.string.pick_photo);
		// the gallery answers with an image file made here
		Intent pick = person.getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A file in the cache directory, handed back as the gallery's result through its file URI.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		writePicture(new FileOutputStream(picked), Color.RED);
		person.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		host.settle();
		assertEquals(Color.RED, cropAndSend(person, Uri.fromFile(picked)).getPixel(40, 40));

		// the camera writes its picture through the content URI that the media provider gave
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		person = choosePhotoSource(0, R.string.take_photo);
		Intent capture = person.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		writePicture(RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output), Color.BLUE);
		// The camera result has no data intent; the screen goes by the output it chose itself.
		person.receiveResult(capture, Activity.RESULT_OK, null);
		host.settle();
		File shot = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/", "10001_my_custom_icon.png");
		assertEquals(Color.BLUE, cropAndSend(person, Uri.fromFile(shot)).getPixel(40, 40));
	}

	private void chooseStatus(int rowId, int labelId) {
		host.click(R.id.statusRow);
		host.waitForScreen("TataChangeStatusActivity");
		host.click(rowId);
		host.waitForScreen("TataPersonInfoActivity");
		assertEquals(string(labelId), host.text(R.id.statusView));
	}

	@Test
	public void statusChoicesShowOnPersonInfoAndReachTheServer() {
		openPersonInfo();
		chooseStatus(R.id.busyRow, R.string.online_status_busy);
		// The wait messages pair the codes: busy 0, away 1, offline 2, and online -1 together with
		// a true IM login status.
		host.waitFor("busy on the server", () -> StandInState.user("10001").status == 0);
		chooseStatus(R.id.awayRow, R.string.online_status_away);
		host.waitFor("away on the server", () -> StandInState.user("10001").status == 1);
		chooseStatus(R.id.offlineRow, R.string.online_status_offline);
		host.waitFor("the IM logout", () -> StandInState.user("10001").status == 2);
		chooseStatus(R.id.onlineRow, R.string.online_status_online);
		// Choosing online after offline has to log into IM again before the status reads -1.
		host.waitFor("the IM login", () -> TataImService.getImLoginStatus()
				&& StandInState.user("10001").status == -1);
	}

	@Test
	public void sexChoiceShowsOnPersonInfoAndReachesTheServer() {
		openPersonInfo();
		host.click(R.id.sexRow);
		host.waitForScreen("TataChangeSexActivity");
		host.click(R.id.maleRow);
		host.waitForScreen("TataPersonInfoActivity");
		assertEquals(string(R.string.change_sex_male), host.text(R.id.sexView));
		leaveAndComeBack();
		// Male arrives on the server as gender 1 only after person info is left.
		assertEquals(1, StandInState.user("10001").gender);
		assertEquals(string(R.string.change_sex_male), host.text(R.id.sexView));
	}

	private boolean checked(int id) {
		return ((ToggleButton) host.view(id)).isChecked();
	}

	private void openMore() {
		host.clickTab(R.string.tab_moew_setting);
		host.waitForScreen("TataMoreSettingActivity");
	}

	@Test
	public void moreSettingsKeepTheirStateAcrossARestartAndClearAccountForgetsTheLogin() {
		host = Host.start();
		host.signIn("10001", "alice123");
		openMore();
		// Defaults after sign-in: alarm, shock and auto-login on, debug off.
		assertTrue(checked(R.id.alarmButton));
		assertTrue(checked(R.id.shockButton));
		assertTrue(checked(R.id.autoLoginButton));
		assertFalse(checked(R.id.debugButton));
		host.click(R.id.alarmButton);
		host.click(R.id.shockButton);
		host.click(R.id.debugButton);
		// Stopping the host first makes the three toggles readable straight from the stored
		// preferences.
		host.stop();
		TataPreferencesWrapper pre = TataPreferencesWrapper.getPreWrapper(RuntimeEnvironment.getApplication());
		assertFalse(pre.getOpenAlarm());
		assertFalse(pre.getOpenShock());
		assertTrue(pre.openDebugLog());

		// auto-login, still on, brings the buddy list up by itself, and the guide is not shown again
		host = Host.start();
		host.waitForScreen("TataFriendBuddyListActivity");
		openMore();
		assertFalse(checked(R.id.alarmButton));
		assertFalse(checked(R.id.shockButton));
		assertTrue(checked(R.id.autoLoginButton));
		assertTrue(checked(R.id.debugButton));
		host.click(R.id.autoLoginButton);
		host.stop();
		// Once auto-login is switched off, the saved record holds "1" in its auto-login value.
		assertEquals("1", lastRecord().getAutoLogin());

		// with auto-login off the next start stays on the login screen
		host = Host.start();
		// After the version check, 1000 ms more pass, so an auto-login would have had time to
		// leave the login screen.
		host.waitForVersionCheck();
		host.advance(1000);
		assertEquals("TataLoginActivity", host.screenName());
		// The number is filled in from the saved record; clearing the account from the menu
		// empties it and deletes the record.
		assertEquals("10001", host.text(R.id.numberInput));
		host.chooseMenu(R.string.app_menu_clear_account);
		assertEquals("", host.text(R.id.numberInput));
		assertNull(lastRecord());
	}

	@Test
	public void aboutOpensFromMoreAndBackReturns() {
		host = Host.start();
		host.signIn("10001", "alice123");
		openMore();
		host.click(R.id.aboutRow);
		host.waitForScreen("TataAboutActivity");
		assertEquals("1.0.2", host.text(R.id.versionId));
		host.back();
		host.waitForScreen("TataMoreSettingActivity");
	}

	@Test
	public void logOutAsksFirstThenStopsEverythingAndCloses() {
		host = Host.start();
		host.signIn("10001", "alice123");
		openMore();
		host.click(R.id.logoutButton);
		// The negative answer leaves the screen, the group and the IM login untouched.
		host.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertNull(host.dialog());
		assertEquals("TataMoreSettingActivity", host.screenName());
		assertFalse(host.group().isFinishing());
		assertTrue(TataImService.getImLoginStatus());

		host.click(R.id.logoutButton);
		// The positive answer finishes the group, stops both services, unregisters the account and
		// leaves its status at 2.
		host.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.group().isFinishing());
		assertNull(host.service(TataImService.class));
		assertNull(host.service(TataSipService.class));
		assertFalse(StandInState.isRegistered("10001"));
		assertEquals(2, StandInState.user("10001").status);
	}
}
