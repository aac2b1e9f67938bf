package org.pjsip.pjsua;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInState;

/**
 * Stand-in for the pjsua SWIG binding (the native pjsip stack), and for the SIP registrar and the
 * far end of calls, none of which can be had here. It works on the shared stand-in state
 * (standin.StandInState): a REGISTER answers 200 with the requested expiry when the account's
 * number and password match an account there, 401 when not; an unregistration answers 200 with
 * expiry 0. A call to a known number rings (180) and the far end answers (200); a call to an
 * unknown number fails with 404. Hang-up ends a call: BYE once answered, 487 for a call given up
 * while ringing, 603 (or the code given) for an incoming call refused.
 *
 * Only the members the app calls are here, and the account and call functions take just the
 * arguments the app passes. Like the real stack's worker thread, the stand-in hands every event
 * to the app's Callback (setCallbackObject) later, through the main Looper, so the app never sees
 * a callback inside its own pjsua call. It is meant for the main thread.
 *
 * Entries for a run to act as the far end:
 * - standInIncomingCall(String from): the number "from" calls the account registered here; the
 *   app gets on_incoming_call. Gives the call id, or -1 when no account here is registered.
 * - standInRemoteHangup(): the far end hangs up the current call (BYE once answered, CANCEL (487)
 *   while an incoming call rings, 486 Busy Here to an outgoing call not yet answered). Gives false
 *   when there is no call.
 */
public class pjsua {

	/** An account added with acc_add. */
	private static class Acc {
		int id;
		String uri;
		String username;
		String password;
		long regTimeout;
		pjsip_status_code status = pjsip_status_code.PJSIP_SC_TRYING;
		String statusText = "In Progress";
		int expires = 0;
	}

	/** A call from call_make_call or standInIncomingCall. */
	private static class Call {
		int id;
		boolean incoming;
		String remoteContact;
		pjsip_inv_state state;
		pjsip_status_code lastStatus = pjsip_status_code.PJSIP_SC_TRYING;
		/** A hang-up is under way; the far end no longer answers or rings. */
		boolean ending = false;
	}

	private static final Map<Integer, Acc> accounts = new LinkedHashMap<Integer, Acc>();
	private static final Map<Integer, Call> calls = new LinkedHashMap<Integer, Call>();
	private static int nextAccId = 0;
	private static int nextCallId = 0;
	private static Callback callback = null;

	public static pj_str_t pj_str_copy(String str) {
		return new pj_str_t(str);
	}

	/** Starts the stack with no account and no call. */
	public static int create() {
		accounts.clear();
		calls.clear();
		callback = null;
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** Stops the stack: registrations are removed at the registrar, calls are dropped. */
	public static int destroy() {
		for (Acc acc : accounts.values()) {
			if (acc.expires > 0) {
				StandInState.register(acc.uri, 0);
			}
		}
		accounts.clear();
		calls.clear();
		callback = null;
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static void setCallbackObject(Callback cb) {
		callback = cb;
	}

	/**
	 * Adds an account and, when it has a registrar (reg_uri), registers it for its reg_timeout.
	 * p_acc_id[0] gets the account id.
	 */
	public static int acc_add(pjsua_acc_config cfg, int[] p_acc_id) {
		String uri = cfg.getId().getPtr();
		if (uri == null || uri.length() == 0) {
			return pjsuaConstants.PJ_EINVAL;
		}
		Acc acc = new Acc();
		// Ids here only count up and are never reused, and there is no limit on accounts; pjsua's
		// own account ids are slots of a fixed table that are reused after acc_del, and acc_add
		// fails once PJSUA_MAX_ACC are in use.
		acc.id = nextAccId++;
		acc.uri = uri;
		if (cfg.getCred_count() > 0) {
			acc.username = cfg.getCred_info().getUsername().getPtr();
			acc.password = cfg.getCred_info().getData().getPtr();
		}
		acc.regTimeout = cfg.getReg_timeout();
		accounts.put(acc.id, acc);
		p_acc_id[0] = acc.id;
		String regUri = cfg.getReg_uri().getPtr();
		if (regUri != null && regUri.length() > 0) {
			sendRegister(acc, (int) acc.regTimeout);
		}
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** Removes an account; its registration is removed at the registrar, with no event. */
	public static int acc_del(int acc_id) {
		Acc acc = accounts.remove(acc_id);
		if (acc == null) {
			return pjsuaConstants.PJ_EINVAL;
		}
		if (acc.expires > 0) {
			StandInState.register(acc.uri, 0);
		}
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** renew 1 registers the account again, 0 unregisters it; on_reg_state follows. */
	public static int acc_set_registration(int acc_id, int renew) {
		Acc acc = accounts.get(acc_id);
		if (acc == null) {
			return pjsuaConstants.PJ_EINVAL;
		}
		sendRegister(acc, renew != 0 ? (int) acc.regTimeout : 0);
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static int acc_get_info(int acc_id, pjsua_acc_info info) {
		Acc acc = accounts.get(acc_id);
		if (acc == null) {
			return pjsuaConstants.PJ_EINVAL;
		}
		info.status = acc.status;
		info.status_text = new pj_str_t(acc.statusText);
		info.expires = acc.expires;
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** Calls dst_uri ("sip:10002@server.example") from the account; p_call_id[0] gets the call id. */
	public static int call_make_call(int acc_id, pj_str_t dst_uri, int[] p_call_id) {
		// Only the account is checked, so any dst_uri is taken and an unknown number fails later
		// with 404, whereas pjsua refuses a malformed URI at once with an error status.
		if (!accounts.containsKey(acc_id)) {
			return pjsuaConstants.PJ_EINVAL;
		}
		final Call call = new Call();
		// Call ids likewise only count up; pjsua's are slots of a table of PJSUA_MAX_CALLS, reused
		// once a call has ended.
		call.id = nextCallId++;
		call.incoming = false;
		call.remoteContact = "<" + dst_uri.getPtr() + ">";
		call.state = pjsip_inv_state.PJSIP_INV_STATE_CALLING;
		calls.put(call.id, call);
		p_call_id[0] = call.id;
		post(new Runnable() {
			public void run() {
				if (alive(call)) {
					callState(call);
					farEndAnswers(call);
				}
			}
		});
		return pjsuaConstants.PJ_SUCCESS;
	}

	/**
	 * Answers an incoming call: a code below 200 (180) makes it ring, 200 connects it, a higher
	 * code refuses it.
	 */
	public static int call_answer(int call_id, int code) {
		final Call call = calls.get(call_id);
		if (call == null || !call.incoming || call.ending) {
			return pjsuaConstants.PJ_EINVAL;
		}
		if (code >= 300) {
			return call_hangup(call_id, code);
		}
		if (code < 200) {
			post(new Runnable() {
				public void run() {
					if (alive(call)) {
						setState(call, pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING);
					}
				}
			});
		} else {
			connect(call);
		}
		return pjsuaConstants.PJ_SUCCESS;
	}

	/**
	 * Ends a call: BYE once answered, CANCEL (487) for an outgoing call still ringing, and for an
	 * incoming call not answered the given code, 603 Decline when it is 0.
	 */
	public static int call_hangup(int call_id, int code) {
		Call call = calls.get(call_id);
		if (call == null || call.ending) {
			return pjsuaConstants.PJ_EINVAL;
		}
		pjsip_status_code status;
		if (answered(call)) {
			status = call.lastStatus;
		} else if (call.incoming) {
			status = code != 0 ? pjsip_status_code.swigToEnum(code) : pjsip_status_code.PJSIP_SC_DECLINE;
		} else {
			status = pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
		}
		disconnect(call, status);
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static int call_get_info(int call_id, pjsua_call_info info) {
		Call call = calls.get(call_id);
		if (call == null) {
			return pjsuaConstants.PJ_EINVAL;
		}
		info.state = call.state;
		info.remote_contact = new pj_str_t(call.remoteContact);
		info.last_status = call.lastStatus;
		return pjsuaConstants.PJ_SUCCESS;
	}

	/** Far end: the number "from" calls the account registered here. Gives the call id or -1. */
	public static int standInIncomingCall(String from) {
		Acc to = null;
		for (Acc acc : accounts.values()) {
			if (acc.expires > 0 && StandInState.isRegistered(acc.uri)) {
				to = acc;
			}
		}
		if (to == null) {
			return -1;
		}
		final Call call = new Call();
		call.id = nextCallId++;
		call.incoming = true;
		String host = to.uri.substring(to.uri.indexOf('@') + 1).replace(">", "");
		call.remoteContact = "<sip:" + StandInState.number(from) + "@" + host + ">";
		call.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
		calls.put(call.id, call);
		final int accId = to.id;
		post(new Runnable() {
			public void run() {
				if (alive(call) && callback != null) {
					callback.on_incoming_call(accId, call.id);
				}
			}
		});
		return call.id;
	}

	/** Far end: hangs up the current call. False when there is none. */
	public static boolean standInRemoteHangup() {
		Call current = null;
		for (Call call : calls.values()) {
			if (!call.ending) {
				current = call;
			}
		}
		if (current == null) {
			return false;
		}
		pjsip_status_code status;
		if (answered(current)) {
			status = current.lastStatus;
		} else if (current.incoming) {
			status = pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
		} else {
			status = pjsip_status_code.PJSIP_SC_BUSY_HERE;
		}
		disconnect(current, status);
		return true;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** The registrar's answer to a REGISTER for the given seconds (0: unregister). */
	private static void sendRegister(final Acc acc, final int expires) {
		post(new Runnable() {
			public void run() {
				if (accounts.get(acc.id) != acc) {
					return;
				}
				if (acc.username != null && StandInState.number(acc.uri).equals(acc.username)
						&& StandInState.checkPassword(acc.username, acc.password)) {
					acc.status = pjsip_status_code.PJSIP_SC_OK;
					acc.statusText = "OK";
					acc.expires = expires;
					StandInState.register(acc.uri, expires);
				} else {
					acc.status = pjsip_status_code.PJSIP_SC_UNAUTHORIZED;
					acc.statusText = "Unauthorized";
					acc.expires = 0;
				}
				if (callback != null) {
					callback.on_reg_state(acc.id);
				}
			}
		});
	}

	/** The far end of an outgoing call: 404 for an unknown number, else it rings and answers. */
	private static void farEndAnswers(final Call call) {
		post(new Runnable() {
			public void run() {
				if (!alive(call)) {
					return;
				}
				if (StandInState.user(call.remoteContact) == null) {
					call.ending = true;
					setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, pjsip_status_code.PJSIP_SC_NOT_FOUND);
					return;
				}
				setState(call, pjsip_inv_state.PJSIP_INV_STATE_EARLY, pjsip_status_code.PJSIP_SC_RINGING);
				connect(call);
			}
		});
	}

	/** 200 OK, then the ACK: CONNECTING, then CONFIRMED. */
	private static void connect(final Call call) {
		post(new Runnable() {
			public void run() {
				if (!alive(call)) {
					return;
				}
				setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, pjsip_status_code.PJSIP_SC_OK);
				post(new Runnable() {
					public void run() {
						if (alive(call)) {
							setState(call, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
						}
					}
				});
			}
		});
	}

	private static void disconnect(final Call call, final pjsip_status_code status) {
		call.ending = true;
		post(new Runnable() {
			public void run() {
				setState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, status);
			}
		});
	}

	/** The call is still in the stack and no hang-up is under way. */
	private static boolean alive(Call call) {
		return !call.ending && calls.get(call.id) == call;
	}

	private static boolean answered(Call call) {
		return call.state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING
				|| call.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
	}

	/** Moves the call on and tells the app; a disconnected call is gone once the app has seen it. */
	private static void setState(Call call, pjsip_inv_state state, pjsip_status_code status) {
		if (calls.get(call.id) != call) {
			return;
		}
		call.state = state;
		call.lastStatus = status;
		callState(call);
		if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			calls.remove(call.id);
		}
	}

	private static void callState(Call call) {
		if (callback != null) {
			callback.on_call_state(call.id);
		}
	}
}
