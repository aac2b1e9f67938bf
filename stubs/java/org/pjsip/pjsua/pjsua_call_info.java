package org.pjsip.pjsua;

/**
 * Stand-in for pjsua_call_info of the pjsua SWIG binding (the native pjsip stack cannot be had
 * here): a call as pjsua.call_get_info fills it in.
 */
public class pjsua_call_info {
	/**
	 * Nothing here sets these fields, unlike the SWIG class, which has a generated setter for each
	 * one.
	 */
	pjsip_inv_state state;
	pj_str_t remote_contact = new pj_str_t("");
	pjsip_status_code last_status;

	public pjsip_inv_state getState() {
		return state;
	}

	/** The far end, such as "&lt;sip:10002@server.example&gt;". */
	public pj_str_t getRemote_contact() {
		return remote_contact;
	}

	/** The last response of the call's INVITE transaction (180, 200, 404, 486, 487, 603...). */
	public pjsip_status_code getLast_status() {
		return last_status;
	}
}
