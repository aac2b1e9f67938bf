/*
 * Shows the recent-contacts list, supplying each row's avatar, text, description, unread count and
 * time from the recent-contacts database adapter's cursor. In onCreate it registers for two
 * service broadcasts that refresh the list, the buddy-list one only when its "recentContants"
 * extra is true. The IM service is bound on resume and unbound on pause. clickItemAction packs the
 * row's contact details into an intent and asks the manager to switch to the compose view. The
 * title bar's right button confirms, then wipes the stored recent contacts, broadcasts a
 * message-count update and refreshes the list.
 */
package com.beldetix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataRecentContactsDBAdapter;
import com.beldetix.models.TataSipMessage;
import com.beldetix.models.TataUserInfo;
import com.beldetix.service.ITataImService;
import com.beldetix.service.TataImService;
import com.beldetix.tools.TataConfig;
import com.beldetix.ui.base.TataBaseListActivity;
import com.beldetix.widgets.TataActivityTitleBar;

public class TataRecentContactsActvity extends TataBaseListActivity {
	/**
	 * Only its simple name is used, as the key passed to sendSwitchMessageToMangager.
	 */
	private static final Class<TataComposeMessageActivity> TATA_COMPOSE_ACTION = TataComposeMessageActivity.class;


	/**
	 * Replaced by the parent activity in onCreate when this one is hosted inside a parent, so
	 * binding, unbinding and broadcasts then go through the parent's context.
	 */
	private Activity mContext = this;

	private TataActivityTitleBar mTitleBar;

	/**
	 * Kept so onPause can dismiss the clean-up confirmation if it is still open.
	 */
	private AlertDialog alterDialog;

	private ITataImService mImService;
	private BroadcastReceiver mMessageRecever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// updateMessageNumber in this class sends this same action after a clean-up.
			if ("com.beldetix.service.UPDATE_MESSAGE_NUMBER_RECEIVED"
					.equalsIgnoreCase(intent.getAction())) {
				updateListAdapter();
			}

			if ("com.beldetix.service.UPDATE_BUDDYLIST_RECEIVED".equalsIgnoreCase(intent
					.getAction())) {
				// The extra defaults to false, so a buddy-list broadcast without it leaves this
				// list untouched.
				boolean ret = intent.getBooleanExtra("recentContants", false);
				if(ret)
					updateListAdapter();
			}

		}

	};
	private ServiceConnection mImConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
		            mImService = ITataImService.Stub.asInterface(service);
		}
		public void onServiceDisconnected(ComponentName className) {
			mImService = null;
		}
	};

	/**
	 * Taken statically from the service when the object is built, before onCreate, and used by
	 * every row callback as the single data source.
	 */
	TataRecentContactsDBAdapter mRecentContactsDBAdpter = TataImService
			.getRecentContactsDBAdapter();

	public TataRecentContactsActvity() {
		super();
		// Hands the adapter to the base list in the constructor, so it is registered before the
		// base onCreate runs.
		initAbstractList(mRecentContactsDBAdpter, null, null, this.getClass().getName(), false);
	}

	protected View.OnClickListener cleanUpButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// An empty adapter makes the clear button do nothing, so no confirmation is shown.
			if (mRecentContactsDBAdpter.getSize() > 0)
				onCleanUpPressed();
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate");
		super.onCreate(savedInstanceState);
		if (getParent() != null)
			mContext = getParent();
		this.enablePopWindow(false);
		this.enableSearchBar(false);		
		this.setLastIcon(R.drawable.tata_commons_newmsg, R.drawable.tata_commons_newmsg);
		mTitleBar = (TataActivityTitleBar) this.findViewById(R.id.titleBar);
		mTitleBar.getLeftButton().setVisibility(View.INVISIBLE);
		mTitleBar.getRightButton().setText(this.getString(R.string.clear_hitory));
		mTitleBar.getTitleDescription().setText(getString(R.string.recent_list));
		mTitleBar.setRightOnClickListener(cleanUpButtonOnClickListener);
		// Expands every group present at creation so rows show without tapping group headers;
		// groups added later are not expanded here.
		final int count = getGroupCount();
		for (int i = 0; i < count; i++) {
			getExpandableListView().expandGroup(i);
		}

		IntentFilter intentFilter = new IntentFilter("com.beldetix.service.UPDATE_MESSAGE_NUMBER_RECEIVED");
		intentFilter.addAction("com.beldetix.service.UPDATE_BUDDYLIST_RECEIVED");
		// Only senders holding the app broadcast permission reach this receiver; it stays
		// registered while paused and is removed in onDestroy.
		registerReceiver(mMessageRecever, intentFilter, TataContants.APP_BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		log("onDestory");
		unregisterReceiver(mMessageRecever);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		log("onResume");
		super.onResume();
		// Bound on every resume and paired with the unbind in onPause, so the connection exists
		// only while the activity is in the foreground.
		mContext.bindService(new Intent(mContext, TataImService.class),
				mImConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		log("Enter onPause");
		super.onPause();
		// Unbinds the bind of onResume, whether or not its connection has been delivered yet.
		mContext.unbindService(mImConnection);
		mImService = null;
		// Dismissing here keeps the confirmation window from outliving the paused activity.
		if (alterDialog != null) {
			alterDialog.dismiss();
		}
	}


	
	/* status 2 and -1 give a (gray or plain) head, 1 and 0 overlay the leave or busy badge */
	private Bitmap getBitMapByDrawable(int friendStatus, int friendGender) {
		// The boy head is used only for the male value; any other gender value gets the girl head,
		// and both resources are cast to bitmap drawables.
		Bitmap headBitmap = ((BitmapDrawable) getResources().getDrawable(
				(friendGender == TataContants.USER_SEX_MALE) ? R.drawable.tata_commons_head_boy
						: R.drawable.tata_friendbuddylist_head_girl))
				.getBitmap();
		Bitmap friendBitmap;
		if (TataContants.STATUS_OFFLINE == friendStatus) {
			friendBitmap = TataUtils.bitmapGray(headBitmap, true);
		} else if (TataContants.STATUS_ONLINE == friendStatus) {
			friendBitmap = TataUtils.bitmapGray(headBitmap, false);
		} else if (TataContants.STATUS_AWAY == friendStatus) {
			Bitmap awayBitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.tata_commons_leave)).getBitmap();
			friendBitmap = TataUtils.drawBitmap(headBitmap, awayBitmap);
		} else if (TataContants.STATUS_BUSY == friendStatus) {
			Bitmap busyBitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.tata_commons_busy)).getBitmap();
			friendBitmap = TataUtils.drawBitmap(headBitmap, busyBitmap);
		} else {
			// A status outside the four known ones returns the head unchanged.
			friendBitmap = headBitmap;
		}
		return friendBitmap;
	}

	/**
	 * Uses the contact's own image file when the path is non-empty and the gender head from
	 * getBitMapByDrawable otherwise; unlike that fallback, an unknown status with a file path
	 * yields null, leaving the row without an icon.
	 */
	private Bitmap drawIcon(int friendStatus, String filePath, int friendGender) {
		Bitmap friendBitmap;
		if (filePath != null && (!"".equals(filePath))) {
			if (TataContants.STATUS_OFFLINE == friendStatus) {
				friendBitmap = TataUtils.filePath2Bitmap(filePath, true);
			} else if (TataContants.STATUS_ONLINE == friendStatus) {
				friendBitmap = TataUtils.filePath2Bitmap(filePath, false);
			} else if (TataContants.STATUS_AWAY == friendStatus) {
				friendBitmap = TataUtils.filePath2Bitmap(filePath, false);
				Bitmap awayBitmap = ((BitmapDrawable) getResources()
						.getDrawable(R.drawable.tata_commons_leave))
						.getBitmap();
				// The badge is drawn over the decoded file image, matching the head-plus-badge
				// handling in getBitMapByDrawable.
				friendBitmap = TataUtils.drawBitmap(friendBitmap,
						awayBitmap);
			} else if (TataContants.STATUS_BUSY == friendStatus) {
				friendBitmap = TataUtils.filePath2Bitmap(filePath, false);
				Bitmap busyBitmap = ((BitmapDrawable) getResources()
						.getDrawable(R.drawable.tata_commons_busy)).getBitmap();
				friendBitmap = TataUtils.drawBitmap(friendBitmap,
						busyBitmap);
			} else {
				friendBitmap = null;
			}
		} else {
			friendBitmap = getBitMapByDrawable(friendStatus, friendGender);
		}
		return friendBitmap;
	}
	
	@Override
	public Bitmap getIconData(Cursor cursor) {
		// All three values come from the cursor's current row, so the cursor must already be
		// positioned on the row being drawn.
		String filePath = mRecentContactsDBAdpter.getIconData(cursor);
		int friendStatus = mRecentContactsDBAdpter.getFriendStatus(cursor);
		int friendGender = mRecentContactsDBAdpter.getGender(cursor);
		return drawIcon(friendStatus, filePath, friendGender);
	}
    
	@Override
	public String getNameData(Cursor cursor) {
		// The name slot shows the row's message text; the contact's display name is supplied
		// through getDescriptionData.
		return mRecentContactsDBAdpter.getMessage(cursor);
	}
    
	/**
	 * The fallback order is remark, then description, then the account cut before any '@'. For
	 * example, "alice@host" becomes "alice".
	 */
	@Override
	public String getDescriptionData(Cursor cursor) {
		String mRealName = mRecentContactsDBAdpter.getRemark(cursor);
		if (mRealName == null || "".equals(mRealName))
			mRealName = mRecentContactsDBAdpter.getDescriptionData(cursor);
			
		if (mRealName == null || "".equals(mRealName)) {
			mRealName = mRecentContactsDBAdpter.getNameData(cursor);
			int strBegin = mRealName.indexOf('@');
			// An account with no '@' is kept whole.
			if (strBegin >= 0)
				mRealName = mRealName.substring(0, strBegin);
		}
		
		return mRealName;
	}
    
	@Override
	public Drawable getLastIconDrawable(Cursor cursor) {
		// Recent-contact rows get no trailing icon.
		return null;
	}
    
	@Override
	public CharSequence getCallTime(Cursor cursor) {
		return "gaga";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
    
	private void updateMessageNumber() {
		// Sends the action this activity's own receiver listens for, so listeners refresh their
		// unread counts.
		Intent recentListIntent = new Intent(
				"com.beldetix.service.UPDATE_MESSAGE_NUMBER_RECEIVED");
		mContext.sendBroadcast(recentListIntent);
	}

	@Override
	public void clickItemAction(Cursor cursor) {
		String accountFrom = mRecentContactsDBAdpter.getNameData(cursor);
		// An empty account makes the tap do nothing.
		if (!"".equals(accountFrom)) {
			Intent sendMessageIntent = new Intent();
			sendMessageIntent.putExtra(TataSipMessage.FIELD_FROM, accountFrom);
			
			TataUserInfo fromTataUser = getUserInfo(cursor);
			// The full user info and the recent-list action travel with the intent, the latter
			// under the back-view key.
			sendMessageIntent.putExtra("tata_user_info",
					fromTataUser);
			sendMessageIntent.putExtra("tata_back_view",
					TataContants.RECENT_LIST_ACTION);
			
			// The switch goes through the base class's manager using the compose activity's simple
			// name rather than starting the activity directly.
			sendSwitchMessageToMangager(TATA_COMPOSE_ACTION.getSimpleName(), sendMessageIntent);
		}
	}
    
	@Override
	public int getMessageNumber(Cursor cursor) {
		return mRecentContactsDBAdpter.getMessageNumber(cursor);
	}
    
	@Override
	public String getTime(Cursor cursor) {
		String msgTime = mRecentContactsDBAdpter.getMessageTime(cursor);
		if(msgTime == null)
			return null;
		// The stored time needs a space followed by a field containing ':'; for "d 14:05:33" the
		// second field is "14:05:33" and cutting at its last ':' gives "14:05".
		String msg = msgTime.split(" ")[1];
		msg = msg.substring(0,msg.lastIndexOf(":"));
		return msg;
	}
    
	/**
	 * builds the user information from the cursor's current row
	 * 
	 * @param cursor
	 * @return TataUserInfo
	 */
	private TataUserInfo getUserInfo(Cursor cursor) {
		String iconPath;

		String remote = mRecentContactsDBAdpter.getNameData(cursor);
		String remark = mRecentContactsDBAdpter.getRemark(cursor);

		String alias = mRecentContactsDBAdpter.getDescriptionData(cursor);
		// Only an empty alias falls back to the display form of the account.
		if ("".equals(alias))
			alias = TataUtils.parseAccountForDiaplay(remote);
		String sign = mRecentContactsDBAdpter.getLabel(cursor);

		iconPath = mRecentContactsDBAdpter.getIconData(cursor);

		String protocol = mRecentContactsDBAdpter.getProtocol(cursor);
		// The status stored in the user info comes from getSatus, while the row icon uses
		// getFriendStatus.
		int status = mRecentContactsDBAdpter.getSatus(cursor);

		TataUserInfo tataUserInfo = new TataUserInfo();
		tataUserInfo.setStatus(status);
		tataUserInfo.setName(remote);
		tataUserInfo.setRemark(remark);
		tataUserInfo.setAlias(alias);
		tataUserInfo.setSign(sign);
		tataUserInfo.setIconPath(iconPath);
		tataUserInfo.setProtocol(protocol);

		return tataUserInfo;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void managementFriend(String nameText) {

	}

	private void onCleanUpPressed() {
		DialogInterface.OnClickListener OKButtonOnLickListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Makes sure an adapter exists and is open before the deletes run.
				if (mRecentContactsDBAdpter == null)
					mRecentContactsDBAdpter = TataImService
							.getRecentContactsDBAdapter();
				if (!mRecentContactsDBAdpter.isOpend())
					mRecentContactsDBAdpter.open();

				mRecentContactsDBAdpter.removeAllFriendInfo();
				// The user info in TataConfig must be set here; the account it names is converted
				// by parseAccountToReal before its recent contacts are deleted.
				mRecentContactsDBAdpter.deleteAllRecentContactByName(TataUtils
						.parseAccountToReal(TataConfig.getTataUserInfo()
								.getName()));
				
				// Broadcasts first so other listeners update their counts, then refreshes this
				// list directly.
				updateMessageNumber();
				updateListAdapter();
			}

		};

		// The cancel button has no listener and only closes the dialog.
		alterDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.tata_warning)
				.setMessage(R.string.sure_clear_recent_list)
				.setPositiveButton(R.string.dialog_sure_button_string,
						OKButtonOnLickListener)
				.setNegativeButton(R.string.dialog_cancel_button_string, null)
				.show();
	}

}
