package org.pjsip.pjsua;

/**
 * Stand-in for pjsip_cred_info of the pjsua SWIG binding (the native pjsip stack cannot be had
 * here): the credentials an account answers a registrar's challenge with.
 */
public class pjsip_cred_info {
	private pj_str_t realm = new pj_str_t("");
	private pj_str_t scheme = new pj_str_t("");
	private pj_str_t username = new pj_str_t("");
	private int data_type = 0;
	private pj_str_t data = new pj_str_t("");

	public void setRealm(pj_str_t value) {
		realm = value;
	}

	public pj_str_t getRealm() {
		return realm;
	}

	public void setScheme(pj_str_t value) {
		scheme = value;
	}

	public pj_str_t getScheme() {
		return scheme;
	}

	public void setUsername(pj_str_t value) {
		username = value;
	}

	public pj_str_t getUsername() {
		return username;
	}

	public void setData_type(int value) {
		data_type = value;
	}

	public int getData_type() {
		return data_type;
	}

	public void setData(pj_str_t value) {
		data = value;
	}

	public pj_str_t getData() {
		return data;
	}
}
