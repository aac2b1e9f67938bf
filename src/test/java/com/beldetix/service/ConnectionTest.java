/*
 * Tests the jobs that keep a signed-in account connected; each test signs in as 10001 with
 * alice123 in a fresh sandbox. Robolectric's shadow AlarmManager and ConnectivityManager fire
 * alarms and network changes into the program. StandInState is read to see the registration and
 * presence state that the program's actions produce. Every step goes through Host.settle or
 * waitFor, so services the program starts in reaction actually run.
 */
package com.beldetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldetix.commons.TataContants;
import com.beldetix.host.Host;
import com.beldetix.host.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInState;

/** The jobs that keep a signed-in account connected: the SIP keep-alive alarm, network changes and
 * the IM service started again after a stop. */
public class ConnectionTest extends JobTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Also waits for TataSipService.getSipHasLogOn after the IM sign-on, so the SIP tests begin
	 * registered.
	 */
	private void signInAlice() {
		host = Host.start();
		host.signIn("10001", "alice123");
		host.waitFor("SIP registration", TataSipService::getSipHasLogOn);
	}

	@Test
	public void keepAliveAlarmRefreshesTheSipRegistration() {
		signInAlice();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm keepAlive = null;
		// Scans every scheduled alarm and keeps the last one whose PendingIntent starts a service
		// with the keep-alive action. The test then asserts that one exists and that it repeats
		// every 10000 ms.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).isServiceIntent()
					&& "com.beldetix.sipserver.keep.alive".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				keepAlive = alarm;
			}
		}
		assertNotNull(keepAlive);
		assertEquals(10000L, keepAlive.interval);

		// the registrar's binding has lapsed; the alarm's start of the SIP service registers again
		StandInState.register("10001", 0);
		// Firing sends the alarm's PendingIntent. The service start it records is run by the
		// settle inside waitFor.
		alarms.fireAlarm(keepAlive);
		host.waitFor("the registration again", () -> StandInState.isRegistered("10001"));
	}

	private ShadowConnectivityManager connectivity() {
		return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	/** The system's connectivity broadcast, which reaches the manifest's TataDeviceStateReceiver
	 * (state null: no active network). */
	private void network(NetworkInfo.State state, int type) {
		// A null state clears the active network. Otherwise the NetworkInfo has the detailed state
		// of the same name (CONNECTED gives DetailedState.CONNECTED), the given type, subtype 0,
		// and is available.
		connectivity().setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
		// The receiver runs on the main looper, so settle is needed before its effects, and any
		// services it starts, take place.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle();
	}

	@Test
	public void networkLostSignsOffAndItsReturnSignsOnAgain() {
		signInAlice();
		network(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_WIFI);
		host.waitFor("the IM sign-off", () -> StandInState.user("10001").status == TataContants.STATUS_OFFLINE);
		// After the disconnect, TataSipService records the network as down and the registration is
		// gone, in addition to the IM sign-off.
		assertTrue(TataSipService.getNetworkShutDown());
		assertFalse(StandInState.isRegistered("10001"));

		network(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI);
		host.waitFor("registered and signed on again", () -> StandInState.isRegistered("10001")
				&& StandInState.user("10001").status == TataContants.STATUS_ONLINE);
		assertFalse(TataSipService.getNetworkShutDown());
	}

	/** A phone without wifi (no wifi service, no wifi network) on mobile data: repeated events,
	 * then no network, twice. */
	@Test
	public void repeatedNetworkEventsOnAPhoneWithoutWifi() {
		// Set before the start, so the program sees no wifi feature from its first check on.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
		signInAlice();
		// Removes the wifi entry, so a lookup of TYPE_WIFI by type finds no network.
		connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		network(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE);
		// The same connected event arrives twice, and the account must still end up registered and
		// online; the two no-network events below likewise must still end with a sign-off.
		network(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE);
		host.waitFor("registered and signed on", () -> StandInState.isRegistered("10001")
				&& StandInState.user("10001").status == TataContants.STATUS_ONLINE);
		network(null, 0);
		network(null, 0);
		host.waitFor("the IM sign-off", () -> StandInState.user("10001").status == TataContants.STATUS_OFFLINE);
	}

	/** A bound client stops the IM service and starts it again: its loop runs again, so sign-on works. */
	@Test
	public void imServiceStoppedAndStartedAgainStillSignsOn() throws Exception {
		host = Host.start();
		TataImService service = host.service(TataImService.class);
		// Waits until the service's TataImReceiver field is set, which shows its start has run,
		// before the stop and the new start are sent.
		host.waitFor("the IM service's start", () -> service.TataImReceiver != null);
		// asInterface on a binder from this process returns the local Stub, so serverStop and
		// serverStart run directly on the test thread.
		ITataImService im = ITataImService.Stub.asInterface(service.onBind(null));
		im.serverStop();
		im.serverStart();
		// The assertion is that signIn completes, including the IM sign-on it waits for.
		host.signIn("10001", "alice123");
	}
}
