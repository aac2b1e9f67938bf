package com.beldetix.models;

import org.pjsip.pjsua.pjsip_inv_state;

/**
 * The SIP call in progress, as the SIP service keeps it from the stack's call events.
 */
public class CallInfo {
	private final int callId;
	private final boolean incoming;
	private final long startTime;
	private String remoteContact;
	private pjsip_inv_state callState;
	private long connectStart = 0;

	public CallInfo(int callId, boolean incoming) {
		this.callId = callId;
		this.incoming = incoming;
		this.startTime = System.currentTimeMillis();
	}

	public int getCallId() {
		return callId;
	}

	public boolean isIncoming() {
		return incoming;
	}

	/** Wall-clock time (System.currentTimeMillis) the call began, outgoing or incoming. */
	public long getStartTime() {
		return startTime;
	}

	/** The far end, such as "&lt;sip:10002@server.example&gt;". */
	public String getRemoteContact() {
		return remoteContact;
	}

	public void setRemoteContact(String remoteContact) {
		this.remoteContact = remoteContact;
	}

	public pjsip_inv_state getCallState() {
		return callState;
	}

	public void setCallState(pjsip_inv_state callState) {
		this.callState = callState;
	}

	/** SystemClock.elapsedRealtime() when the call was confirmed, 0 while it is not. */
	public long getConnectStart() {
		return connectStart;
	}

	public void setConnectStart(long connectStart) {
		this.connectStart = connectStart;
	}
}
