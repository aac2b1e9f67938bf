package org.pjsip.pjsua;

/**
 * Stand-in for the Callback class of the pjsua SWIG binding (the native pjsip stack cannot be had
 * here). The app subclasses it and hands it to pjsua.setCallbackObject; the stack calls it on the
 * main thread, never from inside a pjsua call the app is making.
 */
public class Callback {
	/** The account's registration has a new result: read it with pjsua.acc_get_info. */
	public void on_reg_state(int acc_id) {
	}

	/** A call comes in for the account; it is in PJSIP_INV_STATE_INCOMING until answered. */
	public void on_incoming_call(int acc_id, int call_id) {
	}

	/**
	 * The call has a new state: read it with pjsua.call_get_info. After PJSIP_INV_STATE_DISCONNECTED
	 * returns, the call id is gone.
	 */
	public void on_call_state(int call_id) {
	}
}
