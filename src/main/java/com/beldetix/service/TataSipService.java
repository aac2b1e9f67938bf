/*
 * Android Service that owns the pjsua stack for its lifetime. onCreate creates the stack and
 * installs TataUAStateReceiverCallback, which calls back into onRegistrationStateChanged and
 * onCallStateChanged, and onDestroy tears both down. Accounts enter the stack only through
 * reAddAllAccounts, which rebuilds mAccounts from the table, and every later operation looks
 * accounts up there by table id. Network broadcasts unregister or re-add the accounts, a
 * keep-alive start command renews registrations, and static flags expose this state to other
 * classes. The binder stub forwards its four calls to the methods of the same names.
 */
package com.beldetix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.CallLog;

import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataDBAdapter;
import com.beldetix.models.Account;
import com.beldetix.models.AccountInfo;
import com.beldetix.models.CallInfo;
import com.beldetix.ui.TataMainApplication;
import com.beldetix.utils.Log;
import com.beldetix.utils.audio.AudioFocusWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_acc_info;

/**
 * The SIP service: runs the pjsua stack with the active accounts of the accounts table, tells the
 * screens about registrations (REGISTRATION_CHANGED) and calls (CALL_CHANGED), places calls and
 * writes the call log when a call ends.
 */
public class TataSipService extends Service {
	private static final String THIS_FILE = "TataSipService";

	public static final String ACTION_SIP_REGISTRATION_CHANGED = "com.beldetix.service.REGISTRATION_CHANGED";
	public static final String ACTION_SIP_CALL_CHANGED = "com.beldetix.service.CALL_CHANGED";
	/**
	 * The network action arrives through the receiver registered in onCreate; the keep-alive
	 * action arrives as a start command in onStartCommand.
	 */
	private static final String ACTION_NETWORK_CHANGED = "com.beldetix.network.has.changed";
	private static final String ACTION_SIP_KEEP_ALIVE = "com.beldetix.sipserver.keep.alive";

	/** SIP was logged off on purpose (logOffSip); the IM service then does not log in again. */
	public static boolean SIP_OUT = false;

	/**
	 * These are static so other classes can read them without binding; onCreate resets the first
	 * two.
	 */
	private static boolean mNetworkShutDown = false;
	private static boolean mSipHasLogOn = false;
	private static TataUAStateReceiverCallback mUAReceiver = null;

	/** An account of the table as it was added to the stack. */
	private static class AddedAccount {
		Account account;
		/**
		 * Stays -1 when acc_add did not succeed; the entry is still kept, with the failure
		 * recorded in addedStatus.
		 */
		int accId = -1;
		/**
		 * pjsua's return code from acc_add, reported back through getAccountInfo.
		 */
		int addedStatus;
	}

	/** The accounts in the stack, by their id in the accounts table. */
	private final HashMap<Integer, AddedAccount> mAccounts = new HashMap<Integer, AddedAccount>();

	/** Set when the network came back: the IM service logs in again once SIP is registered. */
	private boolean mReloginIm = false;

	private BroadcastReceiver mSipServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_NETWORK_CHANGED.equals(intent.getAction())) {
				// A missing extra counts as STOP_SERVICE, so a bare broadcast unregisters
				// everything.
				int changedResult = intent.getIntExtra("com.beldetix.net.work.changed", TataContants.STOP_SERVICE);
				Log.i(THIS_FILE, "network changed: " + changedResult);
				if (changedResult == TataContants.STOP_SERVICE) {
					// No network: the accounts are unregistered until it comes back.
					mNetworkShutDown = true;
					unregisterAllAccounts();
				} else if (changedResult == TataContants.RESTART_SERVICE) {
					// New address: the accounts in the stack register again from it, unless SIP was
					// logged off.
					mNetworkShutDown = false;
					// An empty mAccounts means no account was ever added, so nothing is re-added
					// and no IM relogin is scheduled.
					if (!SIP_OUT && !mAccounts.isEmpty()) {
						// Set before the re-add so the registration callbacks that follow already
						// see it.
						mReloginIm = true;
						reAddAllAccounts();
					}
				}
			}
		}
	};

	public static boolean getNetworkShutDown() {
		return mNetworkShutDown;
	}

	public static boolean getSipHasLogOn() {
		return mSipHasLogOn;
	}

	public static TataUAStateReceiverCallback getUAStateReceiver() {
		return mUAReceiver;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(THIS_FILE, "service create");
		// Both flags are static and may still hold values from an earlier instance of the service.
		mNetworkShutDown = false;
		mSipHasLogOn = false;

		// pjsua must be created before the callback object is set and before any other pjsua call.
		pjsua.create();
		mUAReceiver = new TataUAStateReceiverCallback(this);
		pjsua.setCallbackObject(mUAReceiver);
		// The headset receiver reaches the call through this callback; onDestroy sets it back to
		// null.
		TataHeadsetButtonReceiver.setService(mUAReceiver);
		AudioFocusWrapper.getInstance().init(this, (AudioManager) getSystemService(Context.AUDIO_SERVICE));

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_NETWORK_CHANGED);
		// From Android 13 a receiver can declare whether it is exported; RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mSipServiceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mSipServiceReceiver, intentFilter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The keep-alive alarm refreshes a registration that is in place.
		if (intent != null && ACTION_SIP_KEEP_ALIVE.equals(intent.getAction()) && mSipHasLogOn && !mNetworkShutDown) {
			for (AddedAccount added : mAccounts.values()) {
				pjsua.acc_set_registration(added.accId, 1);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(THIS_FILE, "service on bind");
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.d(THIS_FILE, "service on destroy");
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the exception is ignored so teardown continues.
			unregisterReceiver(mSipServiceReceiver);
		} catch (IllegalArgumentException e) {
		}
		AudioFocusWrapper.getInstance().unFocus();
		// The stored ids belong to the stack that is destroyed next, so the map is emptied along
		// with it.
		mAccounts.clear();
		pjsua.destroy();
		TataHeadsetButtonReceiver.setService(null);
		// From here on getUAStateReceiver returns null until the service is created again.
		mUAReceiver = null;
		mSipHasLogOn = false;
		super.onDestroy();
	}

	/** Takes every account out of the stack and adds the active ones of the accounts table. */
	public void reAddAllAccounts() {
		// Deleting every account first means a re-add never leaves two stack accounts for one
		// table row.
		for (AddedAccount added : mAccounts.values()) {
			pjsua.acc_del(added.accId);
		}
		mAccounts.clear();

		TataDBAdapter db = new TataDBAdapter(this);
		// The database is open only for the read and is closed before any stack call.
		db.open();
		List<Account> accounts = db.getListAccounts(true);
		db.close();

		for (Account account : accounts) {
			AddedAccount added = new AddedAccount();
			added.account = account;
			// A one-element array serves as the out-parameter: pjsua writes the new account id
			// into accId[0].
			int[] accId = new int[1];
			added.addedStatus = pjsua.acc_add(account.cfg, accId);
			if (added.addedStatus == pjsuaConstants.PJ_SUCCESS) {
				added.accId = accId[0];
			}
			Log.d(THIS_FILE, "add account " + account.id + " : " + added.addedStatus);
			// Stored by table id even when the add failed, so getAccountInfo can report the
			// failure.
			mAccounts.put(account.id, added);
		}
	}

	/** Unregisters the accounts on purpose: SIP_OUT is set until the next login. */
	public void logOffSip() {
		// Set before unregistering, so a network change that arrives meanwhile does not re-add the
		// accounts.
		SIP_OUT = true;
		unregisterAllAccounts();
	}

	private void unregisterAllAccounts() {
		for (AddedAccount added : mAccounts.values()) {
			// Renew 0 unregisters but keeps the account in the stack and in mAccounts, so the
			// keep-alive or a network restart can use it again.
			pjsua.acc_set_registration(added.accId, 0);
		}
	}

	/** The registration of an account of the table; null when it is not in the stack. */
	public AccountInfo getAccountInfo(int accountId) {
		AddedAccount added = mAccounts.get(accountId);
		if (added == null) {
			return null;
		}
		pjsua_acc_info info = new pjsua_acc_info();
		// When the stack returns no info, the status is null, the text is empty and expires is 0,
		// but addedStatus is still reported.
		if (pjsua.acc_get_info(added.accId, info) != pjsuaConstants.PJ_SUCCESS) {
			return new AccountInfo(added.account.active, added.addedStatus, null, "", 0);
		}
		return new AccountInfo(added.account.active, added.addedStatus, info.getStatus(),
				info.getStatus_text().getPtr(), info.getExpires());
	}

	/** Calls a number ("10002", or a SIP address) from an account of the table. */
	public void makeCall(String number, int accountId) {
		AddedAccount added = mAccounts.get(accountId);
		// Returns silently for an unknown table id, or when a call is already in progress, since
		// only one call is handled at a time.
		if (added == null || mUAReceiver.getActiveCallInProgress() != null) {
			return;
		}
		int[] callId = new int[1];
		// Whatever parseAccountToReal returns gets the "sip:" prefix.
		String uri = "sip:" + TataUtils.parseAccountToReal(number);
		if (pjsua.call_make_call(added.accId, pjsua.pj_str_copy(uri), callId) == pjsuaConstants.PJ_SUCCESS) {
			// Tracking starts only after pjsua accepts the call, and before the in-call screen
			// opens, so the screen finds an active call.
			mUAReceiver.onOutgoingCall(callId[0]);
			showInCallScreen();
		}
	}

	/** A registration changed: SIP counts as logged on while an account is registered. */
	void onRegistrationStateChanged() {
		boolean logOn = false;
		// One account with a 200 OK status and an expiry above 0 is enough; an account whose
		// expiry is 0 or less does not count.
		for (AddedAccount added : mAccounts.values()) {
			pjsua_acc_info info = new pjsua_acc_info();
			if (pjsua.acc_get_info(added.accId, info) == pjsuaConstants.PJ_SUCCESS
					&& info.getStatus() == pjsip_status_code.PJSIP_SC_OK && info.getExpires() > 0) {
				logOn = true;
			}
		}
		mSipHasLogOn = logOn;

		// After a network-triggered re-add, the IM relogin is requested once, on the first
		// successful registration; clearing the flag keeps later renewals from repeating it.
		if (logOn && mReloginIm) {
			mReloginIm = false;
			Intent relogin = new Intent("com.beldetix.service.relogin");
			// setPackage keeps the broadcast inside this app.
			relogin.setPackage(getPackageName());
			sendBroadcast(relogin);
		}

		// Sent on every registration event, even when the logon state did not change.
		Intent intent = new Intent(ACTION_SIP_REGISTRATION_CHANGED);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * The call moved to a new state: the audio is taken while it is confirmed, the call log is
	 * written when it ends, and the screens are told. lastStatus is the stack's last SIP answer.
	 */
	void onCallStateChanged(CallInfo call, pjsip_status_code lastStatus) {
		pjsip_inv_state state = call.getCallState();
		// Audio focus is taken on CONFIRMED; other states, such as ringing, leave focus as it is.
		if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			AudioFocusWrapper.getInstance().focus();
		} else if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			AudioFocusWrapper.getInstance().unFocus();
			// Only DISCONNECTED writes the log, so each ended call is logged once.
			writeCallLog(call, lastStatus);
		}

		Intent intent = new Intent(ACTION_SIP_CALL_CHANGED);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/** Brings up the in-call screen inside the main application. */
	void showInCallScreen() {
		Intent intent = new Intent(this, TataMainApplication.class);
		intent.setAction(TataContants.TATA_INCALL_TASK);
		intent.putExtra("activityName", "TataInCallActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Logs the ended call: incoming (1), outgoing (2), or missed (3) when the caller gave up
	 * before it was answered; a declined call is an incoming one. A missed call is notified.
	 */
	private void writeCallLog(CallInfo call, pjsip_status_code lastStatus) {
		// A remote contact that does not match the SIP pattern is neither logged nor notified;
		// groups 2 and 3 supply the number and host of the logged address.
		Matcher m = TataUtils.getSipMatcher(call.getRemoteContact());
		if (!m.matches()) {
			return;
		}
		String number = m.group(2);
		// A missed call needs three things: it is incoming, it was never confirmed (connectStart
		// 0) and the last answer is 487 Request Terminated, which is what a caller who hangs up
		// while it rings produces.
		boolean missed = call.isIncoming() && call.getConnectStart() == 0
				&& lastStatus == pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
		int type;
		if (missed) {
			type = CallLog.Calls.MISSED_TYPE;
		} else if (call.isIncoming()) {
			type = CallLog.Calls.INCOMING_TYPE;
		} else {
			type = CallLog.Calls.OUTGOING_TYPE;
		}
		long duration = 0;
		// Counted in whole seconds from confirmation until now, and 0 if the call was never
		// confirmed. For example, confirmed at elapsedRealtime 10000 and ended at 75500 gives
		// (75500 - 10000) / 1000 = 65.
		if (call.getConnectStart() > 0) {
			duration = (SystemClock.elapsedRealtime() - call.getConnectStart()) / 1000;
		}

		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, "sip:" + number + "@" + m.group(3));
		cv.put(CallLog.Calls.DATE, call.getStartTime());
		cv.put(CallLog.Calls.TYPE, type);
		// Only missed calls are marked as new, that is, not yet seen.
		cv.put(CallLog.Calls.NEW, missed ? 1 : 0);
		cv.put(CallLog.Calls.DURATION, duration);

		TataDBAdapter db = new TataDBAdapter(this);
		db.open();
		db.insertCallLog(cv);
		db.close();

		if (missed) {
			// Runs only after the log row has been written.
			TataImService.setCurMissedCallFrom(number);
			TataImService.getNotifyInstance().showNotify(TataContants.TATA_SIP_MISS_ALL, number, null, null);
		}
	}

	private final ITataSipService.Stub mBinder = new ITataSipService.Stub() {
		@Override
		public void reAddAllAccounts() throws RemoteException {
			TataSipService.this.reAddAllAccounts();
		}

		@Override
		public void logOffSip() throws RemoteException {
			TataSipService.this.logOffSip();
		}

		@Override
		public AccountInfo getAccountInfo(int accId) throws RemoteException {
			return TataSipService.this.getAccountInfo(accId);
		}

		@Override
		public void makeCall(String number, int accId) throws RemoteException {
			TataSipService.this.makeCall(number, accId);
		}
	};
}
