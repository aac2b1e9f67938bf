/*
 * Lets the user add a friend by account name or invite someone by SMS. onCreate wires the add
 * button and the SMS layout. onResume binds the IM service through the parent activity's context
 * when there is one, and onPause unbinds it and clears mImService, so the binder is held only
 * while the screen is in front. A click on add normalizes the typed account, rejects empty input
 * and accounts already in the friend database, then asks the bound service to add the buddy. The
 * SMS layout opens a messaging screen whose body carries the user's own display account.
 */
package com.beldetix.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataFriendDBAdapter;
import com.beldetix.models.TataUserInfo;
import com.beldetix.service.ITataImService;
import com.beldetix.service.TataImService;
import com.beldetix.tools.TataConfig;
import com.beldetix.ui.base.TataBaseActivity;

public class TataFindFriendActivity extends TataBaseActivity implements View.OnClickListener {

	private static final String SMS_ACTIVITY_ACTION = "vnd.android-dir/mms-sms" ;
	/**
	 * Starts as this activity and is replaced by the parent in onCreate; bindService and
	 * unbindService both go through it, so the bind and the unbind always use the same context.
	 */
	private Context mContext = this;
	private EditText mFfriendEdit;
	private Button mAddFriendButton;
	private TataFriendDBAdapter mFriendDBAdapter;
	private ITataImService mImService;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.find_friend);
		if (getParent() != null) {
			mContext = getParent();
		}
		// Read once here from the service class's static accessor, so the duplicate check in
		// addFrindButtonClick uses the adapter present at creation.
		mFriendDBAdapter = TataImService.getFriendDBAdapter();
		mAddFriendButton = (Button) findViewById(R.id.addFrinedButton);
		mAddFriendButton.setOnClickListener(mOnAddFriend);
		mFfriendEdit = (EditText) findViewById(R.id.accountView);
		LinearLayout sendSMS = (LinearLayout) findViewById(R.id.senSMSLayout);
		sendSMS.setOnClickListener(mOnClickSendSMS); 
	}

	View.OnClickListener mOnAddFriend = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			addFrindButtonClick(v);
		}

	};

	View.OnClickListener mOnClickSendSMS = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startSMSActivity();
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// 服务绑定
		mContext.bindService(new Intent(mContext, TataImService.class),
				mImConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Returns the given name when the friend database holds a user under it, otherwise null; the
	 * caller only tests for null.
	 */
	private String findFriendFromDB(String friend) {
		TataUserInfo userInfo = mFriendDBAdapter.getUserByName(friend);
		if (userInfo != null) {
			return friend;
		}
		return null;
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private int checkAccountValidate(String account, int protocol) {
		return 0;
	}

	private String getSelfAccount() {
		return TataUtils.parseAccountToReal(TataConfig.getTataUserInfo()
				.getName());
	}

	public void addFrindButtonClick(View v) {

		// The trimmed text is converted to the stored account form first, so the duplicate lookup
		// and the service call both use that form; a null from the conversion is rejected the same
		// way as empty input.
		String friendName = mFfriendEdit.getText().toString().trim();
		friendName = TataUtils.parseAccountToReal(friendName);
		if (friendName == null || friendName.compareToIgnoreCase("") == 0) {
			showToast(getString(R.string.please_input_tata_id));
			return;
		}

		if (findFriendFromDB(friendName) != null) {
			showToast(getString(R.string.friend_has_exist));
			return;
		}

		int protocol = TataContants.IM_PROTOCOL_BELDETIX;

		int ret = checkAccountValidate(friendName, protocol);
		if (ret < 0) {
			showToast(getString(R.string.not_in_id_rule));
			return;
		}
		String self = getSelfAccount();
		if (self == null) {
			showToast(getString(R.string.unknow_server_error));
			return;
		}
		try {
			log("add Buddy: self = " + self + " friend = " + friendName
					+ " protocol = " + protocol);
			// When checkNetwork returns false, this method sends nothing and shows no further
			// toast.
			if (checkNetwork()) {
				// not connected yet, or lost: the request can't be sent
				if (mImService == null) {
					showToast(getString(R.string.oprate_faild));
					return;
				}
				// A RemoteException from this cross-process call lands in the catch below, which
				// shows the same failure toast as a missing service.
				mImService.addBuddy(self, protocol, friendName, null, null);
				showToast(getString(R.string.send_successed));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			showToast(getString(R.string.oprate_faild));
		}
	}

	@Override
	protected void onDestroy() {
		log("come in destroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		log("com in onpause");
		super.onPause();
		TataUtils
				.hidenSoftInput(mContext, mFfriendEdit);
		// Unbinds whether or not onServiceConnected has set mImService yet. It is then cleared so
		// the next onResume starts from a fresh connection.
		mContext.unbindService(mImConnection);
		mImService = null;
	}

	private void startSMSActivity() {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setType(SMS_ACTIVITY_ACTION);
		// The body is the sms_body string followed by the display form of the signed-in user's
		// name.
		it.putExtra("sms_body", getString(R.string.sms_body) + TataUtils.parseAccountForDiaplay(TataConfig.getTataUserInfo().getName()));
		startActivity(it);
	}

	private ServiceConnection mImConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. We are communicating with our
			// service through an IDL interface, so get a client-side
			// representation of that from the raw service object.
			mImService = ITataImService.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mImService = null;
		}
	};

}
