package com.beldetix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataCalllogDBAdapter;
import com.beldetix.db.TataDBAdapter;
import com.beldetix.models.Account;
import com.beldetix.models.AccountInfo;
import com.beldetix.models.CallInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_cred_data_type;
import org.pjsip.pjsua.pjsip_cred_info;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandInState;

/** The SIP jobs through the service's binder, as the login, dialer and call-log screens use it. */
@RunWith(RobolectricTestRunner.class)
public class TataSipServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<TataSipService> controller;
	private ITataSipService sip;
	/** The state of the call at each CALL_CHANGED broadcast, null once it is over. */
	private final List<pjsip_inv_state> callStates = new ArrayList<pjsip_inv_state>();

	@Before
	public void bind() {
		StandInState.reset();
		Intent intent = new Intent(app, TataSipService.class);
		controller = Robolectric.buildService(TataSipService.class, intent).create();
		sip = ITataSipService.Stub.asInterface(controller.get().onBind(intent));
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				CallInfo call = TataSipService.getUAStateReceiver().getActiveCallInProgress();
				callStates.add(call == null ? null : call.getCallState());
			}
		}, new IntentFilter(TataSipService.ACTION_SIP_CALL_CHANGED));
	}

	@After
	public void destroy() {
		controller.destroy();
	}

	@Test
	public void seededAccountRegisters() throws Exception {
		login("10001", "alice123");

		assertTrue(broadcastSent(TataSipService.ACTION_SIP_REGISTRATION_CHANGED));
		AccountInfo info = sip.getAccountInfo(30856);
		assertEquals(pjsuaConstants.PJ_SUCCESS, info.getAddedStatus());
		assertTrue(info.isActive());
		assertTrue(info.getStatusCode() == pjsip_status_code.PJSIP_SC_OK);
		assertTrue(info.getExpires() > 0);
		assertTrue(TataSipService.getSipHasLogOn());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		login("10001", "wrong999");

		assertTrue(sip.getAccountInfo(30856).getStatusCode() == pjsip_status_code.PJSIP_SC_UNAUTHORIZED);
		assertFalse(TataSipService.getSipHasLogOn());
	}

	@Test
	public void callToKnownAccountIsLoggedWithDuration() throws Exception {
		login("10001", "alice123");

		sip.makeCall("10002", 30856);
		assertEquals("tata_incall_task", shadowOf(app).getNextStartedActivity().getAction());
		idle();
		assertTrue(callStates.contains(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		TataSipService.getUAStateReceiver().hangupCall();
		idle();
		assertNull(TataSipService.getUAStateReceiver().getActiveCallInProgress());

		TataCalllogDBAdapter logs = new TataCalllogDBAdapter(app);
		logs.open();
		Cursor cur = logs.getItemCursorByGroupName(null);
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		assertEquals("sip:10002@server.example", logs.getCallNumber(cur));
		assertEquals(2, logs.getCallType(cur));
		assertEquals(7, logs.getCallDuration(cur));
		cur.close();
		logs.close();
	}

	@Test
	public void callToUnknownNumberEndsWithoutConnecting() throws Exception {
		login("10001", "alice123");

		sip.makeCall("99999", 30856);
		idle();

		assertFalse(callStates.isEmpty());
		assertFalse(callStates.contains(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED));
		assertNull(TataSipService.getUAStateReceiver().getActiveCallInProgress());
	}

	@Test
	public void networkLostShutsSipDown() throws Exception {
		login("10001", "alice123");

		Intent lost = new Intent("com.beldetix.network.has.changed");
		lost.putExtra("com.beldetix.net.work.changed", 3);
		app.sendBroadcast(lost);
		idle();

		assertTrue(TataSipService.getNetworkShutDown());
		assertFalse(TataSipService.getSipHasLogOn());
		assertEquals(0, sip.getAccountInfo(30856).getExpires());
	}

	/** Writes account 30856 as the registering screen does, then has the service add it. */
	private void login(String user, String password) throws Exception {
		Account account = new Account();
		account.id = 30856;
		account.display_name = "BeldeTix";
		account.cfg.setId(pjsua.pj_str_copy("<sip:" + TataUtils.parseAccountToReal(user) + ">"));
		pj_str_t regUri = pjsua.pj_str_copy("sip:voip.example");
		account.cfg.setReg_uri(regUri);
		account.cfg.setProxy_cnt(1);
		pj_str_t[] proxies = account.cfg.getProxy();
		proxies[0] = regUri;
		account.cfg.setProxy(proxies);
		pjsip_cred_info credentials = account.cfg.getCred_info();
		account.cfg.setCred_count(1);
		credentials.setRealm(pjsua.pj_str_copy("*"));
		credentials.setUsername(pjsua.pj_str_copy(user));
		credentials.setData(pjsua.pj_str_copy(password));
		credentials.setScheme(pjsua.pj_str_copy("Digest"));
		credentials.setData_type(pjsip_cred_data_type.PJSIP_CRED_DATA_PLAIN_PASSWD.swigValue());
		account.cfg.setReg_timeout(400);
		account.cfg.setKa_interval(110);
		account.cfg.setAllow_contact_rewrite(0);
		account.cfg.setProxy_cnt(0);

		TataDBAdapter db = new TataDBAdapter(app);
		db.open();
		db.deleteAccount(account);
		db.insertAccount(account);
		db.close();

		sip.reAddAllAccounts();
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean broadcastSent(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}
}
