package org.pjsip.pjsua;

/**
 * Stand-in for the pjsip_inv_state enum of the pjsua SWIG binding (the native pjsip stack cannot be
 * had here), in SWIG's typesafe-enum form: the states of a call's INVITE session.
 */
public final class pjsip_inv_state {
	public final static pjsip_inv_state PJSIP_INV_STATE_NULL = new pjsip_inv_state("PJSIP_INV_STATE_NULL", 0);
	public final static pjsip_inv_state PJSIP_INV_STATE_CALLING = new pjsip_inv_state("PJSIP_INV_STATE_CALLING", 1);
	public final static pjsip_inv_state PJSIP_INV_STATE_INCOMING = new pjsip_inv_state("PJSIP_INV_STATE_INCOMING", 2);
	public final static pjsip_inv_state PJSIP_INV_STATE_EARLY = new pjsip_inv_state("PJSIP_INV_STATE_EARLY", 3);
	public final static pjsip_inv_state PJSIP_INV_STATE_CONNECTING = new pjsip_inv_state("PJSIP_INV_STATE_CONNECTING", 4);
	public final static pjsip_inv_state PJSIP_INV_STATE_CONFIRMED = new pjsip_inv_state("PJSIP_INV_STATE_CONFIRMED", 5);
	public final static pjsip_inv_state PJSIP_INV_STATE_DISCONNECTED = new pjsip_inv_state("PJSIP_INV_STATE_DISCONNECTED", 6);

	/**
	 * Unlike SWIG's typesafe enums, this stub has no swigToEnum(int), so an int state cannot be
	 * mapped back here.
	 */
	public final int swigValue() {
		return swigValue;
	}

	public String toString() {
		return swigName;
	}

	private pjsip_inv_state(String swigName, int swigValue) {
		this.swigName = swigName;
		this.swigValue = swigValue;
	}

	private final int swigValue;
	private final String swigName;
}
