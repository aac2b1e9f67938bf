/*
 * Turns keypad taps into text in the number field and hands the number to the SIP service when
 * dial is pressed. The service is bound in onResume and unbound in onPause. mSipService is set
 * from the connection callback, so it can only be used between the bind completing and the next
 * pause.
 */
package com.beldetix.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.service.ITataSipService;
import com.beldetix.service.TataSipService;
import com.beldetix.ui.base.TataBaseActivity;

/**
 * The keyboard tab's page: a keypad that writes the number, delete, dial through the SIP service
 * and a button to the call logs.
 */
public class TataDialerActivity extends TataBaseActivity implements View.OnClickListener {

	private static final Class<TataCallLogsListActivity> TATA_CALLLOGS_ACTION = TataCallLogsListActivity.class;

	/**
	 * DIGIT_BUTTONS and DIGITS are parallel arrays: the button at index i types DIGITS[i], so both
	 * must keep the same order and length. For example, buttonstar at index 10 types "*".
	 */
	private static final int[] DIGIT_BUTTONS = { R.id.button0, R.id.button1,
			R.id.button2, R.id.button3, R.id.button4, R.id.button5,
			R.id.button6, R.id.button7, R.id.button8, R.id.button9,
			R.id.buttonstar, R.id.buttonpound };
	private static final String[] DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "*", "#" };

	private EditText mDigits;

	private ITataSipService mSipService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialer_activity);

		mDigits = (EditText) findViewById(R.id.digitsText);
		for (int i = 0; i < DIGIT_BUTTONS.length; i++) {
			findViewById(DIGIT_BUTTONS[i]).setOnClickListener(this);
		}
		findViewById(R.id.deleteButton).setOnClickListener(this);
		findViewById(R.id.dialButton).setOnClickListener(this);
		findViewById(R.id.toCalllogButton).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mContext.bindService(new Intent(mContext, TataSipService.class), mSipConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mContext.unbindService(mSipConnection);
		// Cleared by hand because onServiceDisconnected is not called on an ordinary unbind.
		mSipService = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteButton:
			deleteLastDigit();
			break;
		case R.id.dialButton:
			placeCall();
			break;
		case R.id.toCalllogButton:
			tataStartActivity(TATA_CALLLOGS_ACTION.getSimpleName());
			break;
		default:
			// Any click not matched above is looked up in DIGIT_BUTTONS; an id that is not in the
			// array adds nothing.
			for (int i = 0; i < DIGIT_BUTTONS.length; i++) {
				if (v.getId() == DIGIT_BUTTONS[i]) {
					mDigits.append(DIGITS[i]);
					break;
				}
			}
			break;
		}
	}

	private void deleteLastDigit() {
		Editable digits = mDigits.getText();
		int length = digits.length();
		if (length > 0) {
			// Removes only the last character. On an empty field the call is skipped, since
			// delete(-1, 0) would be out of range.
			digits.delete(length - 1, length);
		}
	}

	/**
	 * Refused with the call logs' toast while SIP is not registered; an empty number does nothing.
	 */
	private void placeCall() {
		if (!TataSipService.getSipHasLogOn()) {
			Toast.makeText(this, getString(R.string.lose_connect_with_server), Toast.LENGTH_LONG).show();
		} else {
			// Surrounding spaces are trimmed, so a field holding only spaces counts as empty.
			String number = mDigits.getText().toString().trim();
			if (TextUtils.isEmpty(number)) {
				return;
			}
			try {
				if (mSipService != null) {
					// While the service is not bound, the press does nothing and the typed number
					// stays in the field.
					mSipService.makeCall(number, 30856);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// sip Service onbind
	private ServiceConnection mSipConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mSipService = ITataSipService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mSipService = null;
		}
	};

}
