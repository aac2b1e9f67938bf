package com.beldetix.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.pjsip.pjsua.pjsip_status_code;

/**
 * The registration of one SIP account as the SIP service sees it: whether the account is
 * enabled, the result of adding it to the stack, and the registrar's last answer.
 */
public class AccountInfo implements Parcelable {
	private boolean active;
	private int addedStatus;
	private pjsip_status_code statusCode;
	private String statusText;
	private int expires;

	/** statusCode is null while the account is not in the stack (addedStatus is not PJ_SUCCESS). */
	public AccountInfo(boolean active, int addedStatus, pjsip_status_code statusCode, String statusText,
			int expires) {
		this.active = active;
		this.addedStatus = addedStatus;
		this.statusCode = statusCode;
		this.statusText = statusText;
		this.expires = expires;
	}

	private AccountInfo(Parcel in) {
		active = in.readInt() == 1;
		addedStatus = in.readInt();
		int code = in.readInt();
		statusCode = code == 0 ? null : pjsip_status_code.swigToEnum(code);
		statusText = in.readString();
		expires = in.readInt();
	}

	public boolean isActive() {
		return active;
	}

	/** The result of adding the account to the stack, PJ_SUCCESS when it was added. */
	public int getAddedStatus() {
		return addedStatus;
	}

	/** The registrar's last answer, PJSIP_SC_TRYING while none has come. */
	public pjsip_status_code getStatusCode() {
		return statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	/** Seconds the registration lasts; 0 when the account is not registered. */
	public int getExpires() {
		return expires;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(active ? 1 : 0);
		dest.writeInt(addedStatus);
		dest.writeInt(statusCode == null ? 0 : statusCode.swigValue());
		dest.writeString(statusText);
		dest.writeInt(expires);
	}

	public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
		public AccountInfo createFromParcel(Parcel in) {
			return new AccountInfo(in);
		}

		public AccountInfo[] newArray(int size) {
			return new AccountInfo[size];
		}
	};
}
