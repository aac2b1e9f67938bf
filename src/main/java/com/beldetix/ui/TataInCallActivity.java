/*
 * Shows the SIP service's active call on screen. Every ACTION_SIP_CALL_CHANGED broadcast, and
 * every resume, runs updateCallInfo. It reads the call from the UA state receiver, picks the state
 * text and buttons, and starts or stops the once-a-second elapsed timer on mHandler. When no call
 * is left it calls backToPreviousActivity, which mBackSent limits to one switch per resume.
 */
package com.beldetix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.models.CallInfo;
import com.beldetix.service.TataSipService;
import com.beldetix.service.TataUAStateReceiverCallback;
import com.beldetix.ui.base.TataBaseActivity;

import org.pjsip.pjsua.pjsip_inv_state;

/**
 * Shown while a call is active: the remote party, the call state and, once connected, the
 * elapsed time. Hang up; answer and decline while an incoming call rings. When the call is over
 * it goes back to the screen that was shown before.
 */
public class TataInCallActivity extends TataBaseActivity implements View.OnClickListener {

	private TextView mRemoteView;
	private TextView mStateView;
	private TextView mElapsedView;
	private Button mTakeCallButton;
	private Button mDeclineCallButton;
	private Button mClearCallButton;

	/**
	 * Taken from the call and subtracted from SystemClock.elapsedRealtime(), so it must be on that
	 * clock.
	 */
	private long mConnectStart = 0;
	/**
	 * Reset on each resume, so a screen that is shown again can go back once more.
	 */
	private boolean mBackSent = false;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.in_call_main);

		mRemoteView = (TextView) findViewById(R.id.currentCallInfo);
		mStateView = (TextView) findViewById(R.id.detailsText);
		mElapsedView = (TextView) findViewById(R.id.elapsedTime);
		mTakeCallButton = (Button) findViewById(R.id.takeCallButton);
		mDeclineCallButton = (Button) findViewById(R.id.declineCallButton);
		mClearCallButton = (Button) findViewById(R.id.clearCallButton);

		mTakeCallButton.setOnClickListener(this);
		mDeclineCallButton.setOnClickListener(this);
		mClearCallButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens only while shown, so an ended call does not switch screens behind the user.
		registerReceiver(mCallStateReceiver, new IntentFilter(TataSipService.ACTION_SIP_CALL_CHANGED), TataContants.APP_BROADCAST_PERMISSION, null);
		// Reset before updateCallInfo so that, if the call has already ended, this resume can
		// still go back.
		mBackSent = false;
		updateCallInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mCallStateReceiver);
		// Stops the one-second loop; otherwise the runnable would keep reposting itself while the
		// screen is hidden.
		mHandler.removeCallbacks(mElapsedTimeUpdater);
	}

	@Override
	public void onClick(View v) {
		// With no callback from the service, a tap does nothing.
		TataUAStateReceiverCallback callback = TataSipService.getUAStateReceiver();
		if (callback == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.takeCallButton:
			callback.answerCall();
			break;
		case R.id.declineCallButton:
		// Decline and hang up both end the call through hangupCall; only which button is visible
		// differs.
		case R.id.clearCallButton:
			callback.hangupCall();
			break;
		}
	}

	/**
	 * Shows the active call; with no call left, goes back to the screen shown before.
	 */
	private void updateCallInfo() {
		CallInfo call = null;
		if (TataSipService.getUAStateReceiver() != null) {
			call = TataSipService.getUAStateReceiver().getActiveCallInProgress();
		}
		if (call == null) {
			mHandler.removeCallbacks(mElapsedTimeUpdater);
			backToPreviousActivity();
			return;
		}

		pjsip_inv_state state = call.getCallState();
		mRemoteView.setText(TataUtils.parseAccountForDiaplay(call.getRemoteContact()));
		// An incoming call reads as incoming until it is answered, also once it rings (EARLY).
		boolean ringing = call.isIncoming()
				&& (state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING || state == pjsip_inv_state.PJSIP_INV_STATE_EARLY);
		// An incoming call in EARLY still shows the incoming text, while an outgoing call in EARLY
		// shows getStateTextId's early text.
		mStateView.setText(getString(ringing ? R.string.call_state_incoming : getStateTextId(state)));
		mTakeCallButton.setVisibility(ringing ? View.VISIBLE : View.GONE);
		mDeclineCallButton.setVisibility(ringing ? View.VISIBLE : View.GONE);
		// A ringing call shows answer and decline; every other state shows only hang up.
		mClearCallButton.setVisibility(ringing ? View.GONE : View.VISIBLE);

		// Removed before any restart so that two copies of the runnable never run at once and
		// double the updates.
		mHandler.removeCallbacks(mElapsedTimeUpdater);
		// The timer runs only once the call is confirmed and has a start time above 0; otherwise
		// the elapsed field stays hidden.
		if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED && call.getConnectStart() > 0) {
			mConnectStart = call.getConnectStart();
			mElapsedView.setVisibility(View.VISIBLE);
			mElapsedTimeUpdater.run();
		} else {
			mElapsedView.setVisibility(View.GONE);
		}
	}

	private int getStateTextId(pjsip_inv_state state) {
		if (state == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
			return R.string.call_state_calling;
		} else if (state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
			return R.string.call_state_incoming;
		} else if (state == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
			return R.string.call_state_early;
		} else if (state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
			return R.string.call_state_connecting;
		} else if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
			return R.string.call_state_confirmed;
		} else if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
			return R.string.call_state_disconnected;
		}
		// Any state not listed above gets the call_state_null text.
		return R.string.call_state_null;
	}

	/**
	 * The group recorded the screen this one replaced; tataBackHistory switches back to it with
	 * the extras that screen left (TataImService.setBackInfo).
	 */
	private void backToPreviousActivity() {
		if (mBackSent) {
			return;
		}
		mBackSent = true;
		tataBackHistory(new Intent());
	}

	private Runnable mElapsedTimeUpdater = new Runnable() {

		@Override
		public void run() {
			// Whole seconds since mConnectStart; for example, 75000 ms gives 75, which
			// formatElapsedTime shows as 01:15.
			long seconds = (SystemClock.elapsedRealtime() - mConnectStart) / 1000;
			mElapsedView.setText(DateUtils.formatElapsedTime(seconds));
			// Reposts itself every second until removeCallbacks stops it.
			mHandler.postDelayed(this, 1000);
		}
	};

	private BroadcastReceiver mCallStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TataSipService.ACTION_SIP_CALL_CHANGED.equals(intent.getAction())) {
				updateCallInfo();
			}
		}
	};

}
