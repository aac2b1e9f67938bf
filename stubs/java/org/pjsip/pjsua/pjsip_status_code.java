package org.pjsip.pjsua;

/**
 * Stand-in for the pjsip_status_code enum of the pjsua SWIG binding (the native pjsip stack cannot
 * be had here), in SWIG's typesafe-enum form: the SIP response codes the app and the stand-in use.
 */
public final class pjsip_status_code {
	public final static pjsip_status_code PJSIP_SC_TRYING = new pjsip_status_code("PJSIP_SC_TRYING", 100);
	public final static pjsip_status_code PJSIP_SC_RINGING = new pjsip_status_code("PJSIP_SC_RINGING", 180);
	public final static pjsip_status_code PJSIP_SC_PROGRESS = new pjsip_status_code("PJSIP_SC_PROGRESS", 183);
	public final static pjsip_status_code PJSIP_SC_OK = new pjsip_status_code("PJSIP_SC_OK", 200);
	public final static pjsip_status_code PJSIP_SC_ACCEPTED = new pjsip_status_code("PJSIP_SC_ACCEPTED", 202);
	public final static pjsip_status_code PJSIP_SC_UNAUTHORIZED = new pjsip_status_code("PJSIP_SC_UNAUTHORIZED", 401);
	public final static pjsip_status_code PJSIP_SC_NOT_FOUND = new pjsip_status_code("PJSIP_SC_NOT_FOUND", 404);
	public final static pjsip_status_code PJSIP_SC_BUSY_HERE = new pjsip_status_code("PJSIP_SC_BUSY_HERE", 486);
	public final static pjsip_status_code PJSIP_SC_REQUEST_TERMINATED = new pjsip_status_code("PJSIP_SC_REQUEST_TERMINATED", 487);
	public final static pjsip_status_code PJSIP_SC_DECLINE = new pjsip_status_code("PJSIP_SC_DECLINE", 603);

	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}

	/**
	 * Only these ten codes are known here, so any other, such as 480 given to pjsua.call_hangup,
	 * throws IllegalArgumentException, where the full binding maps every pjsip status code.
	 */
	public static pjsip_status_code swigToEnum(int swigValue) {
		if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
			return swigValues[swigValue];
		for (int i = 0; i < swigValues.length; i++)
			if (swigValues[i].swigValue == swigValue)
				return swigValues[i];
		throw new IllegalArgumentException("No enum " + pjsip_status_code.class + " with value " + swigValue);
	}

	private pjsip_status_code(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
	}

	private static pjsip_status_code[] swigValues = { PJSIP_SC_TRYING, PJSIP_SC_RINGING, PJSIP_SC_PROGRESS, PJSIP_SC_OK, PJSIP_SC_ACCEPTED, PJSIP_SC_UNAUTHORIZED, PJSIP_SC_NOT_FOUND, PJSIP_SC_BUSY_HERE, PJSIP_SC_REQUEST_TERMINATED, PJSIP_SC_DECLINE };
	private final int swigValue;
	private final String swigName;
}
