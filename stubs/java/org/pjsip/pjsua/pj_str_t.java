package org.pjsip.pjsua;

/**
 * Stand-in for pjsip's pj_str_t as the pjsua SWIG binding wraps it (the native pjsip stack cannot
 * be had here): a string value, made with pjsua.pj_str_copy.
 */
public class pj_str_t {
	private String ptr;

	pj_str_t(String ptr) {
		this.ptr = ptr;
	}

	public String getPtr() {
		return ptr;
	}

	public String toString() {
		return ptr;
	}
}
