package org.pjsip.pjsua;

/**
 * Stand-in for the pjsip_cred_data_type enum of the pjsua SWIG binding (the native pjsip stack
 * cannot be had here), in SWIG's typesafe-enum form: how pjsip_cred_info's data holds the secret.
 */
public final class pjsip_cred_data_type {
	/**
	 * Only the plain-password value is here; the binding also has PJSIP_CRED_DATA_DIGEST and a
	 * swigToEnum.
	 */
	public final static pjsip_cred_data_type PJSIP_CRED_DATA_PLAIN_PASSWD = new pjsip_cred_data_type("PJSIP_CRED_DATA_PLAIN_PASSWD", 0);

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}

	private pjsip_cred_data_type(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
	}

	private final int swigValue;
	private final String swigName;
}
