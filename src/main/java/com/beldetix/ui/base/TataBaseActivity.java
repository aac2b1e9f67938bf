/*
 * Base for screens that may be embedded in a parent activity. These screens navigate by
 * broadcasting a "tata_app_switch_activity" intent that names the target in "activityName",
 * without starting activities directly. Results travel as "request_code" and "result_code" extras:
 * setTataResult writes them, and onResume reads them back and passes them to onTataActivityResult.
 * It also offers a one-shot timer that hands back to the main thread through a Handler, a reusable
 * progress dialog, a custom toast and layered network checks.
 */
package com.beldetix.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.models.TataSipMessage;
import com.beldetix.service.TataDeviceStateReceiver;
import com.beldetix.service.TataImService;
import com.beldetix.service.TataSipService;
import com.beldetix.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TataBaseActivity extends Activity {

	/**
	 * Becomes the parent activity when embedded, so dialogs, toasts and some broadcasts go through
	 * the parent.
	 */
	protected Activity mContext = this;

	protected void log(String s) {
		Log.d(this.getClass().getSimpleName(), s);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (this.getParent() != null) {
			mContext = this.getParent();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent i = getIntent();
		// Read on every resume, so onTataActivityResult runs again each time the activity resumes
		// with an intent that carries a request code.
		mRequestCode = i.getIntExtra("request_code", REQUEST_DEFAULT_VALUE);
		int resultCode = i.getIntExtra("result_code", REQUEST_DEFAULT_VALUE);
		if (mRequestCode != REQUEST_DEFAULT_VALUE) {
			this.onTataActivityResult(mRequestCode, resultCode, i);
		}
	}

	protected void onTataActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	protected void onClickLeftButton() {

	}

	protected void onClickRightButton() {

	}

	protected View.OnClickListener mLeftButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onClickLeftButton();
		}
	};

	protected View.OnClickListener mRightButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onClickRightButton();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false without calling super, so this activity does not run its own default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * to tata ,we fetch an key value to fetch the target class , for example ,
	 * activityName
	 */
	protected void tataStartActivity(String key, Intent intent) {
		intent.setAction("tata_app_switch_activity");
		intent.putExtra("activityName", key);
		sendBroadcast(intent);
	}

	private static final int REQUEST_DEFAULT_VALUE = -1;

	/**
	 * Same as tataStartActivity, but it also adds the request code that the target later echoes
	 * back through setTataResult.
	 */
	protected void tataStartActivityForResult(String key, Intent intent,
			int requestCode) {
		intent.setAction("tata_app_switch_activity");
		intent.putExtra("activityName", key);
		intent.putExtra("request_code", requestCode);
		sendBroadcast(intent);
	}

	protected void tataStartActivity(String key) {
		Intent intent = new Intent("tata_app_switch_activity");
		intent.putExtra("activityName", key);
		mContext.sendBroadcast(intent);
	}

	private int mRequestCode = REQUEST_DEFAULT_VALUE;

	protected void tataFinish() {
		finish();
	}
	

	/**
	 * Targets the activity class recorded by TataImService and copies the stored sender, user info
	 * and view id into the intent.
	 */
	protected void tataBackHistory(Intent intent) {
		intent.setAction("tata_app_switch_activity");
		intent.putExtra("activityName", TataImService
				.getHistoryActivityRecord().getSimpleName());
		intent.putExtra(TataSipMessage.FIELD_FROM, TataImService.getBackInfo());
		intent.putExtra("tata_user_info", TataImService.getBackUserInfo());
		intent.putExtra("tata_back_view", TataImService.getBackViewId());
		mContext.sendBroadcast(intent);
	}

	/**
	 * Returning false from both menu callbacks keeps the options menu from showing.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {

		return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	private ProgressDialog mProgressDialog;

	private static final int PROCESS_TIMER_ACTION = 1;

	public static interface PeroidTimerListener {
		public void onExpiredEvent();
	}

	private PeroidTimerListener mPeroidTimerListener;

	public void setPeroidTimerListener(PeroidTimerListener listener) {
		mPeroidTimerListener = listener;
	}

	/**
	 * Runs on the Timer thread and only posts a message, so onPeroidEvent runs on the thread that
	 * owns mHandler.
	 */
	private class PeroidTask extends TimerTask {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = PROCESS_TIMER_ACTION;
			mHandler.sendMessage(msg);
		}

	}

	private Timer mTimer = null;

	public void startPeroidTimer(long miliseconds) {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		// The first run comes after one period. onPeroidEvent cancels the timer, so each start
		// fires the listener once, and a new start cancels and replaces the stored Timer.
		mTimer.scheduleAtFixedRate(new PeroidTask(), miliseconds, miliseconds);
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case PROCESS_TIMER_ACTION:
				onPeroidEvent();
				break;
			}
		}
	};

	/**
	 * The listener is called before the timer is cancelled, so a listener that calls
	 * startPeroidTimer again loses its new timer to this cancel.
	 */
	protected void onPeroidEvent() {
		log("enter onProcessBarEvent");
		if (mPeroidTimerListener != null) {
			mPeroidTimerListener.onExpiredEvent();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	protected void customToast(String promptString) {
		TextView textView = new TextView(this);
		textView.setBackgroundResource(R.drawable.tata_commons_tipbox_bg);
		textView.getBackground().setAlpha(50);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(10, 10, 10, 10);
		textView.setText(promptString);
		Toast toast = new Toast(this);
		toast.setView(textView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Reuses the existing dialog while one exists; a new one is indeterminate and can be cancelled
	 * by the user.
	 */
	protected void showProcessBar(String title) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(mContext, "", title, true,
					true);
		}
		mProgressDialog.show();
	}

	protected void hideProcessBar() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field makes the next showProcessBar create a new dialog.
			mProgressDialog = null;
		}
	}
	

	public boolean checkNetwork(){
		return checkNetwork(true);
	}
	
	/**
	 * Checks in this order: the SIP network shutdown flag, then the IM login state, then device
	 * connectivity. It returns false at the first failure, and the first two show the same
	 * logged-out toast, long and short.
	 */
	public boolean checkNetwork(boolean bToast) {
		if (TataSipService.getNetworkShutDown()){
			if(bToast){
				Toast.makeText(mContext,
					getString(R.string.account_had_logout), Toast.LENGTH_LONG)
					.show();
			}
			return false;
		}else{
			if (!TataImService.getImLoginStatus()) {
				if(bToast){
					Toast.makeText(mContext,
						getString(R.string.account_had_logout),
						Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		return getNetworkStatus(bToast);
	}
	
	protected boolean getNetworkStatus(){
		return getNetworkStatus(true);
	}

	/**
	 * Fails if the receiver reports no network, or if the context has no internet connection; each
	 * case can show a network-error toast.
	 */
	protected boolean getNetworkStatus(boolean bToast) {
		if (!TataDeviceStateReceiver.getNetworkStatus()) {
			if(bToast){
				Toast.makeText(TataBaseActivity.this,
					getString(R.string.network_error), Toast.LENGTH_SHORT)
					.show();
			}
			return false;
		} else if (!TataDeviceStateReceiver.isConnectInternet(mContext)) {
			if(bToast){
				Toast.makeText(mContext, mContext
					.getString(R.string.network_error), Toast.LENGTH_SHORT)
					.show();
			}
			return false;
		}
		return true;
	}
	/*
	 * 设置会退的结果，当界面回退的时候会被调用
	 */
	public void setTataResult(int result, Intent intent) {
		intent.putExtra("request_code", mRequestCode);
		intent.putExtra("result_code", result);
	}
}
