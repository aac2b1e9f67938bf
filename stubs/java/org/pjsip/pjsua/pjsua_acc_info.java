package org.pjsip.pjsua;

/**
 * Stand-in for pjsua_acc_info of the pjsua SWIG binding (the native pjsip stack cannot be had
 * here): an account's registration as pjsua.acc_get_info fills it in.
 */
public class pjsua_acc_info {
	pjsip_status_code status;
	pj_str_t status_text = new pj_str_t("");
	int expires;

	/** The last REGISTER response; null until pjsua.acc_get_info has filled this in. */
	public pjsip_status_code getStatus() {
		return status;
	}

	public pj_str_t getStatus_text() {
		return status_text;
	}

	/** Seconds the registration lasts; 0 when not registered. */
	public int getExpires() {
		return expires;
	}
}
