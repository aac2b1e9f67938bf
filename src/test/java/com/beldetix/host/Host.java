/*
 * Drives a run of the program the way the device would. start() resets the StandInState and
 * ShadowImserverJNI state, starts WebStandIn, registers MediaStandIn and launches the manifest's
 * launcher activity. Every later action (click, type, back, advance) ends in settle(), which
 * repeatedly idles the main looper, runs the recorded service starts and stops, and passes intents
 * aimed at the launcher to its onNewIntent, until a pass does nothing. Services live in a map by
 * class name from their first start until they are stopped. waitFor repeats settle under a
 * ten-second limit for work done on background threads. stop() must end every run.
 */
package com.beldetix.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MediaStandIn;
import standin.ShadowImserverJNI;
import standin.StandInState;
import standin.WebStandIn;

/**
 * Plays Android's part for a run of the program: starts the stand-ins, creates each service of
 * the manifest when it is started and registers its binder for bindService, runs started
 * services, launches the manifest's LAUNCHER activity and lets a caller reach the shown screen,
 * press its views, answer its dialogs and idle the looper.
 */
public class Host {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by class name: an entry is added on a service's first start, and removed when a stop
	 * intent for it arrives or when stop() runs.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private ActivityController<? extends Activity> launcher;
	/**
	 * Incremented before each startCommand, so the starts in a run get the ids 1, 2, 3 … as the
	 * system hands them out.
	 */
	private int startId;

	/** Starts the stand-ins (the system's media provider among them), then the program from its launcher, and waits until it settles. The
	 * web stand-in keeps a version a run set before the start (WebStandIn.setVersion). */
	public static Host start() {
		// Resets the shared state before WebStandIn starts or any component runs, so nothing left
		// from an earlier start is seen by this run.
		StandInState.reset();
		ShadowImserverJNI.reset();
		WebStandIn.start();
		// Registered under the MediaStore authority "media" before the launch, so queries the
		// program makes while it creates its screens already reach MediaStandIn.
		Robolectric.setupContentProvider(MediaStandIn.class, "media");
		Host host = new Host();
		host.launch();
		return host;
	}

	@SuppressWarnings("unchecked")
	private void launch() {
		// The manifest decides which activity is launched; its class is loaded by name here.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			launcher = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Services started from onCreate or onStart are created, and their binders registered,
		// before postCreate and resume. A bindService from those later steps then finds its
		// binder.
		launcher.create().start();
		runServices();
		launcher.postCreate(null).resume().visible();
		settle();
	}

	/** The launcher activity, the group that hosts every screen. */
	public ActivityGroup group() {
		return (ActivityGroup) launcher.get();
	}

	/** The child screen shown in the group. */
	public Activity screen() {
		return group().getLocalActivityManager().getCurrentActivity();
	}

	public String screenName() {
		return screen() == null ? null : screen().getClass().getSimpleName();
	}

	/** Creates started services (registering their binders) and runs each start, as Android would. */
	private boolean runServices() {
		ShadowApplication shadow = shadowOf(app);
		boolean ran = false;
		Intent intent;
		while ((intent = shadow.getNextStartedService()) != null) {
			// service() creates the service the first time its class is started, so a repeated
			// start only runs another onStartCommand on the same instance.
			service(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
			ran = true;
		}
		// A stop intent destroys only a service this host created; a stop for a service that was
		// never started is dropped and does not count as work.
		while ((intent = shadow.getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
				ran = true;
			}
		}
		// True when anything was started or destroyed, which makes settle() go round again.
		return ran;
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> service(String className) {
		ServiceController<? extends Service> controller = services.get(className);
		if (controller == null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(className);
				Intent intent = new Intent(app, cls);
				// create() runs onCreate, and onBind is then called once with this explicit
				// intent. Its binder is registered, so every later bindService for that intent
				// gets this binder without another onBind.
				controller = Robolectric.buildService(cls, intent).create();
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
						new ComponentName(app, cls), controller.get().onBind(intent));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(className, controller);
		}
		return controller;
	}

	/** The running instance of a service, or null. */
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		return controller == null ? null : cls.cast(controller.get());
	}

	/** Runs what is due on the main looper, in the services and in the launcher (intents started
	 * towards it) until nothing is left. */
	public void settle() {
		// The non-short-circuit | makes both steps run on every pass. The loop ends only after a
		// pass that idles the looper and then starts, stops and delivers nothing; work those steps
		// post is idled on the next pass.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (runServices() | deliverStartedActivities());
	}

	/** Hands the intents started towards the launcher (a service bringing up a screen) to it, as
	 * Android does for a running singleTask activity: to its onNewIntent. Other intents stay recorded. */
	private boolean deliverStartedActivities() {
		ShadowApplication shadow = shadowOf(app);
		boolean ran = false;
		Intent intent;
		// The intent is peeked before it is taken, so an intent for another activity stays
		// recorded. The loop stops at it, leaving any intents behind it unread as well. Nothing is
		// delivered once the launcher is finishing or destroyed.
		while ((intent = shadow.peekNextStartedActivity()) != null && intent.getComponent() != null
				&& intent.getComponent().getClassName().equals(launcher.get().getClass().getName())
				&& !launcher.get().isFinishing() && !launcher.get().isDestroyed()) {
			launcher.newIntent(shadow.getNextStartedActivity());
			ran = true;
		}
		return ran;
	}

	/** Settles until the condition holds (background threads may still be answering). */
	public void waitFor(String what, BooleanSupplier condition) {
		// The deadline is ten seconds after the call. Each miss sleeps 20 ms so background threads
		// can post their answers, and fail throws, which ends the loop. An interrupt only restores
		// the flag, and polling goes on.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "\n" + dump());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Waits until the group shows the named screen. */
	public Activity waitForScreen(String simpleName) {
		waitFor("screen " + simpleName, () -> simpleName.equals(screenName()));
		return screen();
	}

	/** A view of the dialog shown over the screen, of the shown screen, or of the group (tab bar,
	 * menu buttons), in that order. */
	@SuppressWarnings("unchecked")
	public <V extends View> V view(int id) {
		// The dialog is searched first, so an id used by both the dialog and the screen resolves
		// to the dialog's view.
		View v = dialog() == null ? null : dialog().findViewById(id);
		if (v == null && screen() != null) {
			v = screen().findViewById(id);
		}
		if (v == null) {
			v = group().findViewById(id);
		}
		if (v == null) {
			fail("no view " + name(id) + " on " + screenName() + "\n" + dump());
		}
		return (V) v;
	}

	public void click(int id) {
		click(view(id));
	}

	public void click(View v) {
		v.performClick();
		settle();
	}

	/** Taps the row of the shown screen's list (@android:id/list) that shows the text, as a touch
	 * on the row does: the list's item click, which an expandable list hands to its child listener. */
	public void clickRow(String text) {
		clickRow(android.R.id.list, text);
	}

	/** Taps the row that shows the text in the list with the given id (a search result list, say). */
	public void clickRow(int listId, String text) {
		android.widget.AbsListView list = view(listId);
		// Only rows that are laid out as children are searched, so a row scrolled out of view is
		// reported as missing. The adapter position is the first visible position plus the child
		// index: with first visible position 4, child i = 2 is position 6.
		for (int i = 0; i < list.getChildCount(); i++) {
			java.util.ArrayList<View> found = new java.util.ArrayList<View>();
			// Android matches text that contains the given text, ignoring case, so "100" matches a
			// row showing "10004"; the first matching row is used.
			list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
		}
		fail("no row " + text + " on " + screenName() + "\n" + dump());
	}

	/** Presses the view with the given id inside the row of the shown screen's list
	 * (@android:id/list) that shows the text: the row's trailing icon, say. */
	public void clickInRow(String text, int id) {
		android.widget.AbsListView list = view(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			java.util.ArrayList<View> found = new java.util.ArrayList<View>();
			list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				// The first row whose text matches is used, and its view with the id is clicked
				// there, followed by settle.
				click(list.getChildAt(i).findViewById(id));
				return;
			}
		}
		fail("no row " + text + " on " + screenName() + "\n" + dump());
	}

	/** Presses the tab whose button carries the given name. */
	public void clickTab(int nameId) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		// Tabs are matched on their content description, not their text; the match is a
		// case-insensitive "contains", and the first match is pressed.
		group().getWindow().getDecorView().findViewsWithText(found, app.getString(nameId),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		if (found.isEmpty()) {
			fail("no tab " + app.getString(nameId) + "\n" + dump());
		}
		click(found.get(0));
	}

	/** Opens the options menu of the group (which hands it to the shown screen) and chooses the
	 * shown item with the given title. */
	public void chooseMenu(int titleId) {
		// A new menu is built on each call and filled by the group's own create and prepare
		// callbacks, so it reflects the current screen. Only top-level items whose title equals
		// the string are searched.
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(group());
		group().onCreateOptionsMenu(menu);
		group().onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible() && app.getString(titleId).equals(String.valueOf(menu.getItem(i).getTitle()))) {
				// Selecting through onMenuItemSelected with FEATURE_OPTIONS_PANEL takes the same
				// path as a choice in the real options panel.
				group().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				settle();
				return;
			}
		}
		fail("no menu item " + app.getString(titleId) + " on " + screenName());
	}

	/** Waits until the login screen's version check has answered (login waits for it). */
	public void waitForVersionCheck() {
		// TataLoginActivity.mServerVersion is static, and login is only attempted once it is
		// non-null.
		waitFor("the version check", () -> com.beldetix.ui.TataLoginActivity.mServerVersion != null);
	}

	/** Logs in on the login screen, accepting the agreement first when it is asked for. */
	public void login(String number, String password) {
		waitForVersionCheck();
		// The agreement dialog is recognised by the presence of sureAddfriendButton. Without that
		// dialog, typing starts at once.
		if (dialog() != null && dialog().findViewById(com.beldetix.R.id.sureAddfriendButton) != null) {
			click(com.beldetix.R.id.sureAddfriendButton);
		}
		type(com.beldetix.R.id.numberInput, number);
		type(com.beldetix.R.id.passwordInput, password);
		click(com.beldetix.R.id.loginButton);
	}

	/** Logs in, passes the first-run guide, and waits for the buddy list and the IM sign-on. */
	public void signIn(String number, String password) {
		login(number, password);
		waitFor("the guide or the buddy list", () -> "TataUserGuidActivity".equals(screenName())
				|| "TataFriendBuddyListActivity".equals(screenName()));
		// Each click on userGuidContent is followed by settle, and clicking goes on while the
		// guide is shown, so a guide of any number of pages is passed.
		while ("TataUserGuidActivity".equals(screenName())) {
			click(com.beldetix.R.id.userGuidContent);
		}
		waitForScreen("TataFriendBuddyListActivity");
		waitFor("the IM sign-on", () -> com.beldetix.service.TataImService.getImLoginStatus());
	}

	public void type(int id, String text) {
		((EditText) view(id)).setText(text);
		settle();
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The dialog shown last, if it is still showing. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ShadowDialog keeps the last dialog even after it is dismissed, so isShowing() decides
		// whether one is on screen now.
		return d != null && d.isShowing() ? d : null;
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the alert dialog shown last. */
	public void answerDialog(int which) {
		Dialog d = dialog();
		// fail throws, so the cast below is reached only for an AlertDialog.
		if (!(d instanceof AlertDialog)) {
			fail("no alert dialog\n" + dump());
		}
		((AlertDialog) d).getButton(which).performClick();
		settle();
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets the main looper's clock run, firing what falls due (timers posted with delays). */
	public void advance(long millis) {
		// idleFor moves the looper's clock forward and runs what falls due on the way. settle then
		// handles the service starts and intents those tasks recorded.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		settle();
	}

	/** Draws the window once, as Android does for each frame (Robolectric itself draws none). */
	public void drawFrame() {
		View decor = group().getWindow().getDecorView();
		// The bitmap has the decor view's size, so the window must already be laid out:
		// createBitmap rejects a width or height of zero.
		decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888)));
	}

	/** Presses BACK on the shown screen the way the group forwards keys. */
	public void back() {
		group().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		group().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Ends the run as the system ends the process: the launcher and every service are destroyed. */
	public void stop() {
		// Skipped when the launcher has already finished and been destroyed, so its lifecycle is
		// never driven past destroy twice.
		if (!launcher.get().isDestroyed()) {
			launcher.pause().stop().destroy();
		}
		// Work posted by the launcher's destroy runs while the services still exist; only after
		// that are the services destroyed and the map cleared.
		settle();
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
		WebStandIn.stop();
		WebStandIn.reset();
	}

	/** The shown screen (and any dialog over it) as a view tree with texts. */
	public String dump() {
		// Lists the group's whole window under a header naming the shown screen, then the dialog's
		// window when one is showing.
		StringBuilder out = new StringBuilder("=== ").append(screenName()).append(" ===\n");
		dump(group().getWindow().getDecorView(), 0, out);
		Dialog d = dialog();
		if (d != null) {
			out.append("=== dialog ===\n");
			dump(d.getWindow().getDecorView(), 0, out);
		}
		return out.toString();
	}

	private void dump(View v, int depth, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			line.append("  ");
		}
		line.append(v.getClass().getSimpleName());
		// Each line shows the class name, the id's resource name, any non-empty text in quotes and
		// any content description in brackets, indented two spaces per level.
		if (v.getId() != View.NO_ID) {
			line.append(" @id/").append(name(v.getId()));
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v.getContentDescription() != null) {
			line.append(" [").append(v.getContentDescription()).append(']');
		}
		out.append(line).append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), depth + 1, out);
			}
		}
	}

	private String name(int id) {
		try {
			// An id with no resource entry makes getResourceEntryName throw
			// Resources.NotFoundException; the id is then shown in hexadecimal.
			return app.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return Integer.toHexString(id);
		}
	}
}
