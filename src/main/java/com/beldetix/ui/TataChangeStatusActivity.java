/*
 * Lets the user pick one of four presence statuses and applies the choice through the IM service.
 * onCreate marks the current status read from TataConfig. A row click stores its status in
 * mTempStatus and sends it as "result_status" through setTataResult and tataStartActivity. The
 * service is bound in each onResume and unbound in onPause. Before unbinding, onPause calls
 * changeUserStatus, which pushes mTempStatus to the service only if the connection has already
 * delivered it.
 */
package com.beldetix.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.service.ITataImService;
import com.beldetix.service.TataImService;
import com.beldetix.tools.TataConfig;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.utils.Log;
import com.beldetix.widgets.TataActivityTitleBar;

public class TataChangeStatusActivity extends TataBaseActivity implements View.OnClickListener {

	/**
	 * the staus list row
	 **/
	private LinearLayout onlineRow;
	private LinearLayout hiddenRow;
	private LinearLayout busyRow;
	private LinearLayout offlineRow;
	private TataActivityTitleBar mTitleBar;
	/**
	 * Set and cleared only by the connection callbacks and by onPause. While it is null,
	 * changeUserStatus does nothing.
	 */
	private ITataImService mImService;
	private static final Class<TataPersonInfoActivity> TATA_PERSONINFO_ACTION = TataPersonInfoActivity.class;
	/**
	 * Marks that no row has been clicked yet. If the user leaves without choosing, this value is
	 * still passed to getActionByStatus.
	 */
	private static final int ERROR_STATUS = -2;
	private int mTempStatus = ERROR_STATUS;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_status_ui);
		onlineRow = (LinearLayout) findViewById(R.id.onlineRow);
		// The away row is held in hiddenRow, and its view id is awayRow.
		hiddenRow = (LinearLayout) findViewById(R.id.awayRow);
		busyRow = (LinearLayout) findViewById(R.id.busyRow);
		offlineRow = (LinearLayout) findViewById(R.id.offlineRow);
		onlineRow.setOnClickListener(this);
		hiddenRow.setOnClickListener(this);
		busyRow.setOnClickListener(this);
		offlineRow.setOnClickListener(this);

		mTitleBar = (TataActivityTitleBar) this.findViewById(R.id.titleBar);
		mTitleBar.getLeftButton().setText(getString(R.string.dialog_cancel_button_string));
		mTitleBar.getRightButton().setVisibility(View.INVISIBLE);
		mTitleBar.getTitleDescription().setText(getString(R.string.set_status_title));
		mTitleBar.getLeftButton().setOnClickListener(mLeftButtonOnClickListener);
		// init the ui
		initUIByStatus(TataConfig.getTataUserInfo().getStatus());
	}

	@Override
	protected void onClickLeftButton() {
		super.onClickLeftButton();
		backToParentActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParentActivity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// status: -1 online, 0 busy, 1 away, 2 offline
	private void initUIByStatus(int status) {
		// Only the matching mark is shown here, and the other rows keep their layout visibility. A
		// status that matches no case marks no row.
		switch (status) {
		case TataContants.STATUS_ONLINE:

			onlineRow.findViewWithTag("tag").setVisibility(View.VISIBLE);

			break;
		case TataContants.STATUS_OFFLINE:
			offlineRow.findViewWithTag("tag").setVisibility(View.VISIBLE);
			break;

		case TataContants.STATUS_BUSY:
			busyRow.findViewWithTag("tag").setVisibility(View.VISIBLE);
			break;
		case TataContants.STATUS_AWAY:
			hiddenRow.findViewWithTag("tag").setVisibility(View.VISIBLE);
			break;

		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			backToParentActivity();
			break;
		case R.id.onlineRow:
			mTempStatus = TataContants.STATUS_ONLINE;
			setStatus();
			break;
		case R.id.awayRow:
			mTempStatus = TataContants.STATUS_AWAY;
			setStatus();
			break;

		case R.id.busyRow:
			mTempStatus = TataContants.STATUS_BUSY;
			setStatus();
			break;

		case R.id.offlineRow:
			mTempStatus = TataContants.STATUS_OFFLINE;
			setStatus();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding happens on every resume and is undone in onPause.
		mContext.bindService(new Intent(mContext, TataImService.class), mImConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		// This runs before the unbind below because it needs mImService, which is cleared right
		// after.
		changeUserStatus();
		super.onPause();
		// Unbinds whether or not the connection has delivered a service yet.
		mContext.unbindService(mImConnection);
		// unbindService does not trigger onServiceDisconnected, so the reference is cleared here
		// to keep the next changeUserStatus from using a released binder.
		mImService = null;
	}

	private void setStatus() {
		Intent intent = new Intent();
		intent.putExtra("result_status", mTempStatus);
		setTataResult(Activity.RESULT_OK, intent);
		tataStartActivity(TATA_PERSONINFO_ACTION.getSimpleName(), intent);
	}

	private void backToParentActivity() {
		tataStartActivity(TATA_PERSONINFO_ACTION.getSimpleName());
	}

	private ServiceConnection mImConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// asInterface wraps the binder in the AIDL proxy, or returns the local object when the
			// service runs in the same process.
			mImService = ITataImService.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className) {
			mImService = null;
		}

	};

	// action: 0 none, 1 relogin, 2 logout
	private void changeUserStatus() {
		if (mImService != null) {
			String userName, password;
			int originStatus;
			try {
				userName = TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName());
				password = TataConfig.getTataUserInfo().getPassword();
				originStatus = TataConfig.getTataUserInfo().getStatus();
				// The action is chosen from the stored status and the picked one. LOGIN_NOTHING
				// skips the service calls and leaves the stored status unchanged.
				int action = TataUtils.getActionByStatus(originStatus, mTempStatus);
				if(action != TataImService.LOGIN_NOTHING){
					// The flag goes into the service's static map under the real account name
					// before any login or logout call. The catch block removes it if anything
					// fails.
					TataImService.changeStatus.put(userName, true);
				}
				switch (action) {
				case TataImService.LOGIN_ACTION:
					mImService.accountLogin(userName, password, TataContants.IM_PROTOCOL_BELDETIX);
					break;
				case TataImService.LOGOUT_ACTION:
					mImService.accountLogout(userName, TataContants.IM_PROTOCOL_BELDETIX);
					break;
				case TataImService.LOGIN_NOTHING:
					break;
				}
				if (action != TataImService.LOGIN_NOTHING) {	
					// Picking away clears the service's static mChangeStatusAuto flag, and any
					// other status leaves it as it is.
					if(TataContants.STATUS_AWAY == mTempStatus){
						TataImService.mChangeStatusAuto = false;
					}
					mImService.changeStatus(mTempStatus);
					// The local user info is updated last, so an exception from any earlier call
					// leaves the original status stored.
					TataConfig.getTataUserInfo().setStatus(mTempStatus);				
				}

			} catch (Exception e) {
				// Any exception, including a RemoteException from the binder calls, lands here.
				// The flag is rolled back and a short failure toast is shown.
				Log.d("changeStatus in activity", "RemoteException");
				e.printStackTrace();
				TataImService.changeStatus.remove(TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName()));
				Toast.makeText(mContext, getString(R.string.oprate_faild), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
