/*
 * Runs the chat with one buddy on top of the history screen and reuses its mRemoteFrom,
 * mCurrentUserInfo and adapters. onResume binds the IM service, listens for arriving messages and
 * rereads the conversation, and onPause undoes each of these. sendMessage goes through the bound
 * service and then rereads the list too. The title bar's left button and the back key both route
 * through backToParentActivity.
 */
package com.beldetix.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.models.TataSipMessage;
import com.beldetix.service.ITataImService;
import com.beldetix.service.TataImService;
import com.beldetix.tools.TataConfig;
import com.beldetix.widgets.TataActivityTitleBar;

/**
 * The chat screen. It is the history screen (same layout, same message list and extras) with the
 * send row shown: the typed text goes out through the IM service, and the list refreshes when a
 * message from this buddy arrives. Back returns to the screen that "tata_back_view" names.
 */
public class TataComposeMessageActivity extends TataMessageHistoryActivity {

	/**
	 * Only their simple names are used, as the names tataStartActivity is given.
	 */
	private static final Class<TataMessageHistoryActivity> TATA_MESSAGE_HISTORY_ACTION = TataMessageHistoryActivity.class;
	private static final Class<TataFriendBuddyListActivity> TATA_FRIEND_BUDDY_ACTION = TataFriendBuddyListActivity.class;
	private static final Class<TataRecentContactsActvity> TATA_RECENT_CONTACTS_ACTION = TataRecentContactsActvity.class;
	private static final Class<TataFriendManagementActivity> TATA_FRIEND_MANAGEMENT_ACTION = TataFriendManagementActivity.class;

	// "tata_back_view" values
	private static final int BACK_TO_FRIEND_BUDDY = 0;
	private static final int BACK_TO_RECENT_CONTACTS = 1;
	private static final int BACK_TO_FRIEND_MANAGEMENT = 2;

	private TataActivityTitleBar mTitleBar;
	private ListView mMessageList;
	private EditText mTextEditor;
	private Button mSendButton;

	/**
	 * Read once in onCreate, with 0 (the buddy list) when the extra is missing; any value other
	 * than 1 or 2 also leads to the buddy list.
	 */
	private int mBackViewId;
	/**
	 * Non-null only from onServiceConnected until onPause. While it is null, sendMessage returns
	 * early and the typed text stays in the editor.
	 */
	private ITataImService mImService;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The history screen hides the send row of the shared layout.
		findViewById(R.id.sendMessageContainer).setVisibility(View.VISIBLE);
		mMessageList = (ListView) findViewById(R.id.history);
		mTextEditor = (EditText) findViewById(R.id.embedded_text_editor);
		mSendButton = (Button) findViewById(R.id.send_button);
		mSendButton.setOnClickListener(this);

		mBackViewId = getIntent().getIntExtra("tata_back_view", BACK_TO_FRIEND_BUDDY);

		mTitleBar = (TataActivityTitleBar) findViewById(R.id.titleBar);
		mTitleBar.getTitleDescription().setText(getRemoteDisplayName());
		// The label names the screen that backToParentActivity will open, using the same
		// mBackViewId mapping.
		mTitleBar.getLeftButton().setText(getString(getBackTextId()));
		mTitleBar.getRightButton().setText(getString(R.string.to_friend_history));
	}

	/**
	 * The buddy's remark, else the alias, else the account as displayed.
	 */
	private String getRemoteDisplayName() {
		// With no user info, or with both remark and alias empty, the account from mRemoteFrom is
		// shown.
		if (mCurrentUserInfo != null) {
			if (!TextUtils.isEmpty(mCurrentUserInfo.getRemark())) {
				return mCurrentUserInfo.getRemark();
			}
			if (!TextUtils.isEmpty(mCurrentUserInfo.getAlias())) {
				return mCurrentUserInfo.getAlias();
			}
		}
		return TataUtils.parseAccountForDiaplay(mRemoteFrom);
	}

	private int getBackTextId() {
		switch (mBackViewId) {
		case BACK_TO_RECENT_CONTACTS:
			return R.string.to_recent_list;
		case BACK_TO_FRIEND_MANAGEMENT:
			return R.string.to_friend_management;
		default:
			return R.string.to_friend_list;
		}
	}

	/**
	 * 0 the buddy list, 1 the recent contacts, 2 the friend details (which need the user info).
	 */
	private void backToParentActivity() {
		switch (mBackViewId) {
		case BACK_TO_RECENT_CONTACTS:
			tataStartActivity(TATA_RECENT_CONTACTS_ACTION.getSimpleName());
			break;
		case BACK_TO_FRIEND_MANAGEMENT:
			Intent intent = new Intent();
			intent.putExtra(TataSipMessage.FIELD_FROM, mRemoteFrom);
			intent.putExtra("tata_user_info", mCurrentUserInfo);
			tataStartActivity(TATA_FRIEND_MANAGEMENT_ACTION.getSimpleName(), intent);
			break;
		default:
			tataStartActivity(TATA_FRIEND_BUDDY_ACTION.getSimpleName());
			break;
		}
	}

	@Override
	protected void onClickLeftButton() {
		backToParentActivity();
	}

	/**
	 * Opens the history with the three extras this screen was opened with.
	 */
	@Override
	protected void onClickRightButton() {
		Intent intent = new Intent();
		intent.putExtra(TataSipMessage.FIELD_FROM, mRemoteFrom);
		intent.putExtra("tata_user_info", mCurrentUserInfo);
		intent.putExtra("tata_back_view", mBackViewId);
		tataStartActivity(TATA_MESSAGE_HISTORY_ACTION.getSimpleName(), intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_button:
			sendMessage();
			break;
		}
	}

	/**
	 * An empty message is not sent. The IM service stores the sent message, so the list is read
	 * again afterwards.
	 */
	private void sendMessage() {
		String body = mTextEditor.getText().toString();
		// trim only decides whether the text is empty; the untrimmed body is what gets sent.
		if (body.trim().length() == 0) {
			return;
		}
		if (mImService == null) {
			return;
		}
		try {
			// Passes the buddy in mRemoteFrom and this user's own name from TataConfig, converted
			// with parseAccountToReal.
			mImService.sendImMessage(body, mRemoteFrom,
					TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName()));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The editor is cleared even when the remote call threw.
		mTextEditor.setText("");
		updateConversation();
	}

	/**
	 * Reads the conversation again and marks it read, since it is on screen.
	 */
	private void updateConversation() {
		if (mTataMessageAdapter == null || mRemoteFrom == null) {
			return;
		}
		Cursor cursor = mTataMessageAdapter.getConversation(mRemoteFrom);
		// startManagingCursor ties the new cursor to this activity's lifecycle, and changeCursor
		// closes the adapter's previous cursor, so each refresh swaps the cursor instead of piling
		// one up. The cast relies on the history list's adapter being a CursorAdapter.
		startManagingCursor(cursor);
		((CursorAdapter) mMessageList.getAdapter()).changeCursor(cursor);
		mTataMessageAdapter.markConversationAsRead(mRemoteFrom);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Messages from the conversation on screen add no unread count, and the ones counted
		// before are read now: the tab badge is told to count again.
		TataImService.setViewingRemoteFrom(mRemoteFrom);
		// The stored count is set to 0 before the broadcast, so the badge recount sees this buddy
		// as fully read.
		mTataRecentContactsDBAdapter.setMessageNumberByName(mRemoteFrom, 0);
		mContext.sendBroadcast(new Intent(TataImService.ACTION_UPDATE_MESSAGE_NUMBER_RECEIVED));
		// Only senders that hold the app's broadcast permission reach this receiver; the
		// unregister in onPause pairs with this call.
		registerReceiver(mMessageReceiver, new IntentFilter(TataImService.ACTION_IM_MESSAGE_RECEIVED), TataContants.APP_BROADCAST_PERMISSION, null);
		// Binding is asynchronous: mImService stays null until onServiceConnected runs, so a send
		// just after resuming can do nothing.
		mContext.bindService(new Intent(this, TataImService.class), mImConnection, Context.BIND_AUTO_CREATE);
		// Rereads here because messages that arrived while paused, when no receiver was
		// registered, would otherwise not show.
		updateConversation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared first, so that while this screen is hidden, messages from this buddy count as
		// unread again.
		TataImService.setViewingRemoteFrom(null);
		unregisterReceiver(mMessageReceiver);
		TataUtils.hidenSoftInput(mContext, mTextEditor);
		mContext.unbindService(mImConnection);
		// Cleared by hand because onServiceDisconnected is not called on an ordinary unbind.
		mImService = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParentActivity();
			// Consuming the key stops the default finish, so back always takes the same route as
			// the left button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Refreshes when the arrived message comes from the buddy on screen.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra(TataSipMessage.FIELD_FROM);
			// The extra is converted with parseAccountToReal before it is compared with
			// mRemoteFrom; a broadcast with no sender is ignored.
			if (from != null && TataUtils.parseAccountToReal(from).equals(mRemoteFrom)) {
				updateConversation();
			}
		}
	};

	private ServiceConnection mImConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mImService = ITataImService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mImService = null;
		}
	};

}
