/*
 * Lists remote friend entries from the remote-friend database adapter and lets the user send a
 * friend request for one. When the IM service connects, it asks the service to fetch remote
 * friends only if none are cached and no fetch is already running, and shows a progress dialog.
 * The "tata_get_remote_friends" broadcast then refreshes the list and closes that dialog.
 * managementFriend pulls the account out of the chosen entry's text and confirms with a dialog
 * whose OK button calls addBuddy on the bound service.
 */
package com.beldetix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.RemoteFriendDBAdapter;
import com.beldetix.service.ITataImService;
import com.beldetix.service.TataImService;
import com.beldetix.tools.TataConfig;
import com.beldetix.ui.base.TataBaseListActivity;

public class TataRemoteFriendActvity extends TataBaseListActivity {

	/**
	 * Replaced by the parent activity in onCreate when hosted inside one; binding and the progress
	 * dialog use it.
	 */
	private Activity mContext = this;

	private ITataImService mImService;
	/**
	 * Created once in startProgress and reused, so later calls re-show the same dialog.
	 */
	private ProgressDialog mProgressDialog = null;

    private BroadcastReceiver mGetRemoteFriendsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// No extras are read; any broadcast with this action refreshes the list and ends the
			// progress dialog.
			updateListAdapter();
			endProgress();
		}

	};
	private ServiceConnection mImConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
		            mImService = ITataImService.Stub.asInterface(service);

		            // request the remote friends only if none are loaded yet
		            if (TataImService.getRemoteFriendsStr() == null) {
						try {
							// When a fetch is already running, only the progress dialog is shown
							// and its completion broadcast closes it.
							if (!TataImService.ismGettingRemoteFriends()) {
                                log("send get remote friends http");
                                mImService.getRemoteFriends();
                             }

							startProgress();
						} catch (RemoteException e) {
							e.printStackTrace();
						}

					}
		}
		public void onServiceDisconnected(ComponentName className) {
			mImService = null;
		}
	};
	
	/**
	 * Holds the account of the entry last passed to managementFriend; sureListener reads it when
	 * OK is pressed.
	 */
	private String mCurrentSelectedFriend = "";
	private AlertDialog mAlertDialog = null;
	private DialogInterface.OnClickListener sureListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// If the service is not bound at that moment, the request is skipped; the
				// arguments are the user's own account, the protocol and the chosen friend, with
				// two empty strings.
				if(mImService != null)
					mImService.addBuddy(TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName()), TataContants.IM_PROTOCOL_BELDETIX, mCurrentSelectedFriend, "", "");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Taken statically from the service when the object is built and registered with the base list
	 * in the constructor.
	 */
	private RemoteFriendDBAdapter mRemoteFriendDBAdpter = TataImService
			.getRemoteFriendDBAdapter();

	public TataRemoteFriendActvity() {
		super();
		initAbstractList(mRemoteFriendDBAdpter, null, null, this.getClass().getName(), true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate");
		super.onCreate(savedInstanceState);
		if (getParent() != null)
			mContext = getParent();

		this.enablePopWindow(false);
		this.enableSearchBar(false);
		// Unlike the recent-contacts screen, this one hides the title bar entirely.
		this.enableTitleBar(false);
		
		this.setLastIcon(R.drawable.tata_commons_add_on, R.drawable.tata_commons_add_on);
		final int count = getGroupCount();
		for (int i = 0; i < count; i++) {
			getExpandableListView().expandGroup(i);
		}
		
		// Only senders holding the app broadcast permission reach the receiver; it stays
		// registered until onDestroy.
		registerReceiver(mGetRemoteFriendsReceiver, new IntentFilter(
               "tata_get_remote_friends"), TataContants.APP_BROADCAST_PERMISSION, null);
      
	}

	@Override
	protected void onResume() {
		log("onResume");
		super.onResume();
		mContext.bindService(new Intent(mContext, TataImService.class),
				mImConnection, Context.BIND_AUTO_CREATE);
	}
    
	private void startProgress() {

		if (mProgressDialog == null)
			mProgressDialog = ProgressDialog
					.show(mContext,
							"",
							mContext.getString(R.string.get_remote_friends_notice),
							true, true);
		mProgressDialog.show();
	}

	private void endProgress() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
    
	@Override
	protected void onPause() {
		log("Enter onPause");
		super.onPause();
        mContext.unbindService(mImConnection);
        mImService = null;
		
		// Closes the progress and confirmation dialogs so none outlive the pause.
		endProgress();
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGetRemoteFriendsReceiver);
	}
    
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// back is swallowed only while the progress dialog is showing
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return (mProgressDialog != null && mProgressDialog.isShowing());
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Bitmap getIconData(Cursor cursor) {
		// Every row gets the same offline boy head, whatever the cursor holds.
		return BitmapFactory.decodeResource(getResources(),
				R.drawable.tata_commons_head_boy_offline);
	}
    
	@Override
	public String getNameData(Cursor cursor) {
		String totalFriendCountStr = mRemoteFriendDBAdpter
				.getTotalFriendCount(cursor);
		// The name slot carries a count label: "-1" and "0" map to fixed strings, and any other
		// value, such as "12", fills the total-friends template.
		if ("-1".equals(totalFriendCountStr)) {
			totalFriendCountStr = getString(R.string.contact_friend);
		} else if ("0".equals(totalFriendCountStr)) {
			totalFriendCountStr = getString(R.string.single_releate_contact);
		} else {
			String remoteTotalFriendStr = getString(R.string.remote_total_friends);
			totalFriendCountStr = String.format(remoteTotalFriendStr,
					totalFriendCountStr);
		}
		return totalFriendCountStr;
	}
    
	@Override
	public String getDescriptionData(Cursor cursor) {
		String mRealName = mRemoteFriendDBAdpter.getRemark(cursor);
		// An empty remark gives the account's display form alone; otherwise the text is
		// "remark(account)", such as "Bob(bob)", which managementFriend splits apart again.
		if ("".equals(mRealName)) {
			mRealName = mRemoteFriendDBAdpter.getNameData(cursor);
			mRealName = TataUtils.parseAccountForDiaplay(mRealName);
		} else {
			String remoteFriendStr = mRemoteFriendDBAdpter.getNameData(cursor);
			remoteFriendStr = TataUtils.parseAccountForDiaplay(remoteFriendStr);
			mRealName += "(" + remoteFriendStr + ")";
		}
		return mRealName;
	}
    
	@Override
	public Drawable getLastIconDrawable(Cursor cursor) {
		return getResources().getDrawable(R.drawable.tata_commons_add_on);
	}
    
	@Override
	public void clickItemAction(Cursor cursor) {

	}
    
	@Override
	public int getMessageNumber(Cursor cursor) {
		return 0;
	}
    
	@Override
	public String getTime(Cursor cursor) {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
    
	@Override
	public CharSequence getCallTime(Cursor cursor) {
		return "gaga";
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void managementFriend(String nameText) {
		if (!checkNetwork())
			return;
		mCurrentSelectedFriend = nameText;
		
		// "remark(account)" entries carry the account between the last parentheses
		if((mCurrentSelectedFriend.lastIndexOf("(")>=0)
				&&(mCurrentSelectedFriend.lastIndexOf(")")>=0))
			mCurrentSelectedFriend = mCurrentSelectedFriend.substring(mCurrentSelectedFriend.lastIndexOf("(")+1, mCurrentSelectedFriend.lastIndexOf(")"));
		
		mCurrentSelectedFriend = TataUtils.parseAccountToReal(mCurrentSelectedFriend);
		
		 // The dialog shows the full entry text, while OK sends the request for the account
		 // extracted above.
		 mAlertDialog = new AlertDialog.Builder(TataRemoteFriendActvity.this)
		.setTitle(R.string.dialog_add_friend)
		.setMessage(String.format(getString(R.string.add_friend_request), nameText))		
		.setPositiveButton(R.string.dialog_sure_button_string, sureListener)
		.setNegativeButton(R.string.dialog_cancel_button_string, null).show();

	}

}
