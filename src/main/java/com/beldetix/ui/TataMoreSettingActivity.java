/*
 * Settings screen for alarm, vibration, debug-log and auto-login toggles, with rows for about,
 * password change and logout. On each resume it binds the IM and SIP services, reloads the last
 * login record and sets the toggles from preferences and that record. onClick flips the matching
 * flag as a toggle is tapped, and only onPause writes the flags back through saveSettings before
 * unbinding both services. The database adapter is opened in onCreate and closed in onDestroy.
 */
package com.beldetix.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.db.TataDBAdapter;
import com.beldetix.models.TataLoginRecord;
import com.beldetix.service.ITataImService;
import com.beldetix.service.ITataSipService;
import com.beldetix.service.TataImService;
import com.beldetix.service.TataSipService;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.utils.TataPreferencesWrapper;
import com.beldetix.widgets.TataActivityTitleBar;

public class TataMoreSettingActivity extends TataBaseActivity implements
		android.view.View.OnClickListener {

	private static final Class<TataAboutActivity> TATA_ABOUT_ACTIVITY_ACTION = TataAboutActivity.class;
	private static final Class<TataChangePasswordActivity> TATA_CHANHGE_PASSWORD_ACTION = TataChangePasswordActivity.class;
	/**
	 * In the login record's auto-login field, "0" means on and "1" means off.
	 */
	private static final String STRING_TRUE = "0";
	private static final String STRING_FALSE = "1";

	private ToggleButton mAlarmButton, mShockButton, mOpenDebugButton,
			mAutoLoginButton;
	private Button logoutButton;
	private TataActivityTitleBar mTitleBar;
	private TataPreferencesWrapper mPreferenceWrapper;
	private TataDBAdapter mDBAdapter;
	private TataLoginRecord mLoginRecord;
	/**
	 * These defaults hold only until initUiData loads the stored values on resume.
	 */
	private boolean mOpenAlarm = true, mOpenShock = true, mAutoLogin = true,
			mOpenDebug = true;
	private LinearLayout aboutRow, changePasswordRow;
	private ITataImService mImService;
	private ITataSipService mSipService;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.tata_more_setting);
		mDBAdapter = TataDBAdapter.getDBAdapter(mContext);
		mPreferenceWrapper = TataPreferencesWrapper.getPreWrapper(mContext);
		mDBAdapter.open();

		mAlarmButton = (ToggleButton) findViewById(R.id.alarmButton);
		mShockButton = (ToggleButton) findViewById(R.id.shockButton);
		mAutoLoginButton = (ToggleButton) findViewById(R.id.autoLoginButton);
		mOpenDebugButton = (ToggleButton) findViewById(R.id.debugButton);
		logoutButton = (Button) findViewById(R.id.logoutButton);
		aboutRow = (LinearLayout) findViewById(R.id.aboutRow);
		changePasswordRow = (LinearLayout) findViewById(R.id.changePassword);

		aboutRow.setOnClickListener(this);
		changePasswordRow.setOnClickListener(this);
		mAlarmButton.setOnClickListener(this);
		mShockButton.setOnClickListener(this);
		mAutoLoginButton.setOnClickListener(this);
		mOpenDebugButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		// Init title bar info
		mTitleBar = (TataActivityTitleBar) findViewById(R.id.titleBar);
		mTitleBar.getLeftButton().setVisibility(View.GONE);
		mTitleBar.getRightButton().setVisibility(View.GONE);
		mTitleBar.getTitleDescription().setText(
				getString(R.string.set_more_setting_title));
	}

	// Init data on ui
	private void initUiData() {
		// Init ui value
		mOpenAlarm = mPreferenceWrapper.getOpenAlarm();
		mOpenShock = mPreferenceWrapper.getOpenShock();
		mOpenDebug = mPreferenceWrapper.openDebugLog();
		// Without a login record, mAutoLogin keeps its previous value, which starts as true.
		if (mLoginRecord != null) {
			mAutoLogin = STRING_TRUE.equals(mLoginRecord.getAutoLogin());
		}
		// init ui info
		mAlarmButton.setChecked(mOpenAlarm);
		mShockButton.setChecked(mOpenShock);
		mAutoLoginButton.setChecked(mAutoLogin);
		mOpenDebugButton.setChecked(mOpenDebug);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Settings are written before the services are unbound, so nothing is lost when leaving
		// the screen.
		saveSettings();
		// Unbinds both, whether or not their connections have delivered a binder yet.
		mContext.unbindService(mImConnection);
		mImService = null;
		mContext.unbindService(mSipConnection);
		mSipService = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		mContext.bindService(new Intent(mContext, TataSipService.class),
				mSipConnection, Context.BIND_AUTO_CREATE);
		mContext.bindService(new Intent(mContext, TataImService.class),
				mImConnection, Context.BIND_AUTO_CREATE);

		// Reloaded on every resume so changes made on other screens show up.
		mLoginRecord = mDBAdapter.getLastRecord();
		initUiData();
	}

	/**
	 * Keeps the IM service proxy; the disconnect callback does nothing, so the field is cleared
	 * only in onPause.
	 */
	private ServiceConnection mImConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			mImService = ITataImService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};
	private ServiceConnection mSipConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			mSipService = ITataSipService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDBAdapter != null) {
			mDBAdapter.close();
		}
	}

	private void saveSettings() {
		mPreferenceWrapper
				.setPreferenceBooleanValue("open_alarm", mOpenAlarm);
		mPreferenceWrapper.setPreferenceBooleanValue("open_shock",
				mOpenShock);
		mPreferenceWrapper.setPreferenceBooleanValue(
				"open_debug_log", mOpenDebug);
		// The debug flag also goes straight into the static TataImService.RECORD_LOG, taking
		// effect without a preference read.
		TataImService.RECORD_LOG = mOpenDebug;
		if (mLoginRecord != null) {
			// Example: a record with remember-password 1 and auto-login on is saved with
			// remember-password 0.
			if (mLoginRecord.getRemberPsw().intValue() == 1 && mAutoLogin) {
				mLoginRecord.setRemberPsw(0);
			}
			// This reads the button's checked state directly, while the check above uses
			// mAutoLogin; onClick flips the flag on each tap so the two stay in step.
			mLoginRecord
					.setAutoLogin(mAutoLoginButton.isChecked() ? STRING_TRUE
							: STRING_FALSE);
			mDBAdapter.updateLoginRecord(mLoginRecord);
		}
	}

	@Override
	public void onClick(View v) {
		// The toggle buttons already change their own checked state; these cases only flip the
		// matching field, which saveSettings stores at the next pause.
		switch (v.getId()) {
		case R.id.alarmButton:
			mOpenAlarm = !mOpenAlarm;
			break;
		case R.id.shockButton:
			mOpenShock = !mOpenShock;
			break;
		case R.id.debugButton:
			mOpenDebug = !mOpenDebug;
			break;
		case R.id.aboutRow:
			showAbout();
			break;
		case R.id.changePassword:
			changePassword();
			break;
		case R.id.autoLoginButton:
			mAutoLogin = !mAutoLogin;
			break;
		case R.id.logoutButton:
			logoutAccount();
			break;
		default:
			break;
		}
	}

	private void showAbout() {
		Intent intent = new Intent();
		intent.putExtra("tata_back_view", TataContants.MORE_SETTING_ACTION);
		tataStartActivity(TATA_ABOUT_ACTIVITY_ACTION.getSimpleName(), intent);
	}

	private void changePassword() {
		// The password screen opens only when checkNetwork reports true; otherwise the tap does
		// nothing.
		if (checkNetwork()) {
			tataStartActivity(TATA_CHANHGE_PASSWORD_ACTION.getSimpleName());
		}
	}

	/**
	 * Starts this same screen by its simple name, with tata_quit_app set to true.
	 */
	private void logoutAccount() {
		Intent quitIntent = new Intent();
		quitIntent.putExtra("tata_quit_app", true);
		tataStartActivity(getClass().getSimpleName(), quitIntent);
	}
}
