package org.pjsip.pjsua;

/**
 * Stand-in for the constants of the pjsua SWIG binding (the native pjsip stack cannot be had
 * here): only the status values the app and the stand-in use.
 */
public interface pjsuaConstants {
	public final static int PJ_SUCCESS = 0;
	/** pj_status_t of an invalid argument, such as an unknown account or call id. */
	public final static int PJ_EINVAL = 70004;
}
