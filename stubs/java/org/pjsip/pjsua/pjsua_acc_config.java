package org.pjsip.pjsua;

/**
 * Stand-in for pjsua_acc_config of the pjsua SWIG binding (the native pjsip stack cannot be had
 * here): an account's configuration, given to pjsua.acc_add. Like the native struct it holds
 * PJSUA_ACC_MAX_PROXIES proxies and its credentials in place: getProxy() and getCred_info() return
 * the live array and the live first credential, so changes to them are changes to the config.
 */
public class pjsua_acc_config {
	private static final int PJSUA_ACC_MAX_PROXIES = 8;

	private pj_str_t id = new pj_str_t("");
	private pj_str_t reg_uri = new pj_str_t("");
	private long proxy_cnt = 0;
	private pj_str_t[] proxy = new pj_str_t[PJSUA_ACC_MAX_PROXIES];
	private long cred_count = 0;
	private pjsip_cred_info cred_info = new pjsip_cred_info();
	private long reg_timeout = 0;
	private long ka_interval = 0;
	private int allow_contact_rewrite = 1;

	public void setId(pj_str_t value) {
		id = value;
	}

	public pj_str_t getId() {
		return id;
	}

	public void setReg_uri(pj_str_t value) {
		reg_uri = value;
	}

	public pj_str_t getReg_uri() {
		return reg_uri;
	}

	public void setProxy_cnt(long value) {
		proxy_cnt = value;
	}

	public long getProxy_cnt() {
		return proxy_cnt;
	}

	public void setProxy(pj_str_t[] value) {
		for (int i = 0; i < proxy.length; i++) {
			proxy[i] = i < value.length ? value[i] : null;
		}
	}

	public pj_str_t[] getProxy() {
		return proxy;
	}

	public void setCred_count(long value) {
		cred_count = value;
	}

	public long getCred_count() {
		return cred_count;
	}

	public pjsip_cred_info getCred_info() {
		return cred_info;
	}

	public void setReg_timeout(long value) {
		reg_timeout = value;
	}

	public long getReg_timeout() {
		return reg_timeout;
	}

	public void setKa_interval(long value) {
		ka_interval = value;
	}

	public long getKa_interval() {
		return ka_interval;
	}

	public void setAllow_contact_rewrite(int value) {
		allow_contact_rewrite = value;
	}

	public int getAllow_contact_rewrite() {
		return allow_contact_rewrite;
	}
}
