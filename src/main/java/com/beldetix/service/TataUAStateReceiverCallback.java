/*
 * Receives pjsua's callbacks and keeps at most one CallInfo, mActiveCall, as the call in progress.
 * An incoming or outgoing call becomes active only if the stack still reports it. on_call_state
 * refreshes the call, stamps its connect time on confirmation and drops it on disconnect, passing
 * it to TataSipService each time. answerCall, hangupCall and handleHeadsetButton all act on that
 * same call.
 */
package com.beldetix.service;

import android.os.SystemClock;

import com.beldetix.models.CallInfo;
import com.beldetix.utils.Log;

import org.pjsip.pjsua.Callback;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_call_info;

/**
 * The pjsua callback of TataSipService. Registration events go to the service; call events keep
 * the call in progress (one at a time), and the service acts on each of its state changes.
 */
public class TataUAStateReceiverCallback extends Callback {
	private static final String THIS_FILE = "UAStateReceiver";

	private TataSipService service;
	private CallInfo mActiveCall = null;

	public TataUAStateReceiverCallback(TataSipService aService) {
		service = aService;
	}

	@Override
	public void on_reg_state(int acc_id) {
		Log.d(THIS_FILE, "on_reg_state " + acc_id);
		// Any account's change makes the service recount every account; acc_id is only logged.
		service.onRegistrationStateChanged();
	}

	@Override
	public void on_incoming_call(int acc_id, int call_id) {
		Log.d(THIS_FILE, "on_incoming_call " + call_id);
		if (mActiveCall != null) {
			// One call at a time: a second caller hears busy.
			pjsua.call_hangup(call_id, pjsip_status_code.PJSIP_SC_BUSY_HERE.swigValue());
			return;
		}
		CallInfo call = new CallInfo(call_id, true);
		// When the stack no longer knows the call, it is not tracked and no screen is shown.
		if (updateCall(call) == null) {
			return;
		}
		mActiveCall = call;
		// Sends 180 Ringing so the caller hears alerting; the real answer, 200 OK, comes later
		// from answerCall.
		pjsua.call_answer(call_id, pjsip_status_code.PJSIP_SC_RINGING.swigValue());
		service.showInCallScreen();
		// A new incoming call has no last status yet, so null is passed.
		service.onCallStateChanged(call, null);
	}

	@Override
	public void on_call_state(int call_id) {
		CallInfo call = mActiveCall;
		// Events for any other call id, or arriving when no call is active, are ignored.
		if (call == null || call.getCallId() != call_id) {
			return;
		}
		pjsua_call_info info = updateCall(call);
		if (info == null) {
			return;
		}
		Log.d(THIS_FILE, "on_call_state " + call_id + " " + info.getState() + " " + info.getLast_status());
		// The connect time is set only on the first CONFIRMED, using elapsedRealtime, the same
		// clock writeCallLog subtracts from.
		if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED && call.getConnectStart() == 0) {
			call.setConnectStart(SystemClock.elapsedRealtime());
		} else if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			// Cleared before the service is told, so during logging the service already sees no
			// call in progress and a new call can be accepted.
			mActiveCall = null;
		}
		service.onCallStateChanged(call, info.getLast_status());
	}

	/** Starts following an outgoing call that pjsua has just placed. */
	void onOutgoingCall(int call_id) {
		CallInfo call = new CallInfo(call_id, false);
		// Not tracked if the stack has already dropped the call.
		if (updateCall(call) != null) {
			mActiveCall = call;
		}
	}

	/** Copies the stack's state of the call into it; null when the stack no longer has the call. */
	private pjsua_call_info updateCall(CallInfo call) {
		pjsua_call_info info = new pjsua_call_info();
		if (pjsua.call_get_info(call.getCallId(), info) != pjsuaConstants.PJ_SUCCESS) {
			return null;
		}
		call.setCallState(info.getState());
		call.setRemoteContact(info.getRemote_contact().getPtr());
		return info;
	}

	/** The call in progress, or null when there is none. */
	public CallInfo getActiveCallInProgress() {
		return mActiveCall;
	}

	/** Answers the incoming call while it rings. */
	public void answerCall() {
		CallInfo call = mActiveCall;
		if (call != null && call.isIncoming() && isRinging(call)) {
			pjsua.call_answer(call.getCallId(), pjsip_status_code.PJSIP_SC_OK.swigValue());
		}
	}

	/** Hangs up the call in progress; an incoming call still ringing is declined. */
	public void hangupCall() {
		CallInfo call = mActiveCall;
		if (call != null) {
			// Code 0 leaves the choice of SIP status to pjsua.
			pjsua.call_hangup(call.getCallId(), 0);
		}
	}

	/**
	 * The headset button answers a ringing incoming call and hangs up any other call. False when
	 * there is no call, so the button is left to others.
	 */
	public boolean handleHeadsetButton() {
		CallInfo call = mActiveCall;
		if (call == null) {
			return false;
		}
		if (call.isIncoming() && isRinging(call)) {
			answerCall();
		} else {
			hangupCall();
		}
		return true;
	}

	private boolean isRinging(CallInfo call) {
		// Both INCOMING and EARLY count as ringing, so the headset button answers in either state.
		return call.getCallState() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING
				|| call.getCallState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY;
	}
}
