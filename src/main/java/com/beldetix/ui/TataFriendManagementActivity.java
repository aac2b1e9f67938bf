/*
 * Shows one friend's profile, passed in the intent extra "tata_user_info", and lets the user
 * rename, chat with or delete that friend through the bound IM service. The service reference is
 * set by mImConnection while the activity is resumed, and is cleared on pause and on disconnect.
 * An edited remark is checked against a byte limit as it is typed, and saved when the screen is
 * paused or before a chat opens. Saving calls setBuddyAlias on the service, then updates the
 * recent-contacts table. Deleting removes the buddy remotely, then clears stored messages, the
 * friend row and the recent contact, then returns to the buddy list.
 */
package com.beldetix.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.MessageAdapter;
import com.beldetix.db.TataDBAdapter;
import com.beldetix.db.TataFriendDBAdapter;
import com.beldetix.db.TataRecentContactsDBAdapter;
import com.beldetix.models.TataBindImInfo;
import com.beldetix.models.TataSipMessage;
import com.beldetix.models.TataUserInfo;
import com.beldetix.service.ITataImService;
import com.beldetix.service.TataImService;
import com.beldetix.tools.TataConfig;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.utils.Log;
import com.beldetix.widgets.TataActivityTitleBar;

/**
 * Shows a friend's details and lets the user edit the remark, start a chat or delete the friend.
 */
public class TataFriendManagementActivity extends TataBaseActivity implements View.OnClickListener{

	public static final String THIS_FILE = "FriendManagement";

	/**
	 * Navigation targets: tataStartActivity receives their simple names.
	 */
	private static final Class<TataComposeMessageActivity> TATA_COMPOSE_ACTIVITY_ACTION = TataComposeMessageActivity.class;
	protected static final Class<TataFriendBuddyListActivity> TATA_FRIEND_BUDDY_ACTION = TataFriendBuddyListActivity.class;

	private TataActivityTitleBar mTitleBar;

	private TextView mFriendAliasView;
	private TextView mFriendId;
	private ImageView mFriendIcon;

	private EditText mRemarkName;

	private TextView mFriendSex;
	private TextView mFriendStatus;

	private Button mMakeChatButton;
	private Button mDeleteFriendButton;

	/**
	 * Friend's account name, taken from userInfo; sendToChat opens a chat only when it is
	 * non-empty.
	 */
	String remoteFrom = "";
	TataUserInfo userInfo =null;

	/**
	 * Kept so onPause can dismiss the delete confirmation if it is still showing.
	 */
	private AlertDialog alterDialog;

	/**
	 * Set by mImConnection on connect. It is null before the first connection, after a disconnect
	 * and after onPause, so every remote call checks it first.
	 */
	private ITataImService mImService ;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.friend_management_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// getExtras() must be non-null here. A null user object leaves the views below unfilled.
		userInfo = (TataUserInfo)getIntent().getExtras().get("tata_user_info");
		TataImService.setBackInfo(userInfo, TataContants.BUDDY_LIST_ACTION,null);

		mFriendAliasView = (TextView)findViewById(R.id.friendAlias);
		mFriendId = (TextView)findViewById(R.id.friendId);
		mFriendIcon = (ImageView)findViewById(R.id.iconView);
		mRemarkName = (EditText)findViewById(R.id.remarkView);
		mFriendSex = (TextView)findViewById(R.id.sexView);
		mFriendStatus = (TextView)findViewById(R.id.statusView);

		mMakeChatButton = (Button)findViewById(R.id.makeChatButton);
		mDeleteFriendButton=(Button)findViewById(R.id.deleteFriendButton);


		mMakeChatButton.setOnClickListener(this);
		mDeleteFriendButton.setOnClickListener(this);

		if (userInfo != null){
			mFriendAliasView.setText(userInfo.getAlias());
			mFriendId.setText(TataUtils.parseAccountForDiaplay(userInfo.getName()));
			Bitmap iconBitmap = drawIcon(userInfo.getStatus(), userInfo.getIconPath(), userInfo.getGender());
			mFriendIcon.setImageBitmap(iconBitmap);
			mRemarkName.setText(userInfo.getRemark());
			log ("friendGender" + userInfo.getGender());
			// Only the female constant selects the female label; any other gender value shows
			// male.
			mFriendSex.setText(getString((userInfo.getGender()==TataContants.USER_SEX_FEMALE)?R.string.change_sex_female:R.string.change_sex_male));
			remoteFrom = userInfo.getName();
			mFriendStatus.setText(TataUtils.status2String(userInfo.getStatus(), this, false));
		}


		mTitleBar = (TataActivityTitleBar)findViewById(R.id.titleBar);
		mTitleBar.getRightButton().setVisibility(View.INVISIBLE);
		mTitleBar.getLeftButton().setText(R.string.left_back_button);
		mTitleBar.getTitleDescription().setText(getString(R.string.set_friend_info_title));
		mTitleBar.getLeftButton().setOnClickListener(mLeftButtonOnClickListener); 
		// Without a network the remark field is locked, so it cannot be edited while offline.
		if (!checkNetwork(false)) {
			mRemarkName.setEnabled(false);
			mRemarkName.clearFocus();
		}


		mRemarkName.addTextChangedListener(watcher);
	}

	// Limits the remark to 31 bytes by taking the input that went past it back out.
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {   
			Log.d("TAG", "[TextWatcher][onTextChanged]"+s);
			Editable editable = mRemarkName.getText();
			// getBytes() uses the platform default charset, so non-ASCII characters count as
			// several bytes each; under UTF-8 one CJK character counts 3.
			if(editable.toString().getBytes().length > TataContants.TATA_FRIEND_REMARK_LEN){
				// Read before setText, which re-enters onTextChanged; by then the inserted
				// characters are gone and the text is what it was before this edit.
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// The count characters inserted at start are taken out, wherever they went. Typing
				// at the end of "abc" gives start 3, so an over-long result goes back to "abc".
				mRemarkName.setText(str.substring(0, start) + str.substring(start + count));
				editable = mRemarkName.getText();

				//keep the cursor locating previou place.
				int newLen = editable.length();
				// The old cursor position can lie past the shortened text. For example, an end of
				// 8 in text cut to 4 characters is clamped to 4.
				if (selEndIndex > newLen) {   
					selEndIndex = editable.length();   
				}
				Selection.setSelection(editable, selEndIndex);
			}
		}   

		public void beforeTextChanged(CharSequence s, int start,int count, int after) {   
		}   

		public void afterTextChanged(Editable s) {   
		}   
	};

	/**
	 * draw the icon with the status
	 */
	private Bitmap drawIcon(int status, String fileName, int gender) {
		// A non-empty path loads the picture from file with graying off; graying is applied only
		// once, by bitmapGray on return.
		Bitmap bm = null;
		boolean isGray = false;
		if (fileName != null && !"".equals(fileName)){
			bm = TataUtils.filePath2Bitmap(fileName, isGray);
		}else{
			// With no picture path, the male constant picks the boy head and any other gender
			// picks the girl head.
			bm = ((BitmapDrawable)getResources().getDrawable((gender == TataContants.USER_SEX_MALE) ? R.drawable.tata_commons_head_boy : R.drawable.tata_friendbuddylist_head_girl)).getBitmap();
		}
		// The icon is grayed for any userInfo status at or above STATUS_OFFLINE.
		return TataUtils.bitmapGray(bm, userInfo.getStatus() >= TataContants.STATUS_OFFLINE);
	}

	/*
	 * Handle the button when pressed the left button of the navigation bar.
	 */
	@Override
	protected void onClickLeftButton() {
		tataStartActivity(TATA_FRIEND_BUDDY_ACTION.getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Bound on every resume and paired with the unbind in onPause.
		mContext.bindService(new Intent(this, TataImService.class), mImConnection,Context.BIND_AUTO_CREATE);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		TataUtils.hidenSoftInput(mContext ,mRemarkName);
		log ("come in onpause");
		// Runs before the unbind below, while mImService may still be set, so leaving the screen
		// by any route saves the edited remark.
		if (checkNetwork(false)) {
			changeFriendAlias();
		}
		
		// Unbinds the bind of onResume, whether or not the connection has delivered a service yet.
		mContext.unbindService(mImConnection);
		mImService = null;
		// Closes the confirmation so its positive button cannot run against the activity after the
		// service reference was cleared.
		if (alterDialog != null) {
			alterDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.makeChatButton:
			sendToChat();
			break;
		case R.id.deleteFriendButton:
			deleteFriend();
			break;
		}
	}

	@Override
	public boolean  onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// Back goes explicitly to the buddy list and reports the key as handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			tataStartActivity(TATA_FRIEND_BUDDY_ACTION.getSimpleName());
			isHandle = true;
		}else{
			isHandle = super.onKeyDown(keyCode,  event);
		}
		return isHandle;
	}

	private void deleteFriend() {
		// The network is checked here and again on confirm, because it can drop while the dialog
		// is open.
		if (checkNetwork()) {
				alterDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_friend))
				.setMessage (getString(R.string.dialog_friend_alert))

				.setPositiveButton(getString(R.string.dialog_sure_button_string),new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (!checkNetwork()) {
								dialog.dismiss();
								return;
							}
							// Without the service nothing is removed, either remotely or locally;
							// only a failure toast is shown.
							if (mImService == null){
								Toast.makeText(mContext, getString(R.string.tata_friend_delete_friend_failed), Toast.LENGTH_LONG).show();
								dialog.dismiss();
								return;
							}
							String remoteName = userInfo.getName();
							int im_protocol;
							String protocol = userInfo.getProtocol();

							// An empty protocol skips the remote removal; the local cleanup below
							// still runs.
							if ("".equals(protocol)){

							}else {
								im_protocol = TataUtils.protocol2Integer(protocol);
								// For this protocol the logged-in user's own account is the
								// sender. For other protocols the bound account of that protocol
								// is looked up, and if none is bound no remote call is made.
								if (im_protocol == TataContants.IM_PROTOCOL_BELDETIX){
									String imAccount = TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName());
									mImService.removeBuddy(imAccount, im_protocol, remoteName);
								}else{
									//get BindImInfo from IM table by protocol
									TataDBAdapter db = new TataDBAdapter(TataFriendManagementActivity.this);
									db.open();
									TataBindImInfo bindImInfo = db.getImInfoByProtocol(
											im_protocol, TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName()));
									db.close();
									if (bindImInfo != null){
										mImService.removeBuddy(bindImInfo.getImAccount(), im_protocol, remoteName);
									}
									

								}
							}
							// Local cleanup follows the remote call. A RemoteException jumps to
							// the catch, which leaves messages, the friend row and the recent
							// contact in place.
							dialog.dismiss();
							//remove  msgs form table.
							MessageAdapter messageAdapter = new MessageAdapter(mContext);
							messageAdapter.openDB();
							messageAdapter.deleteMessageByRemoteName(remoteName);
							messageAdapter.closeDB();
							
							// The friend and recent-contact adapters come from static accessors on
							// the service class, not from the binder.
							TataFriendDBAdapter friendDBAdapter =  TataImService.getFriendDBAdapter();
							friendDBAdapter.removeBuddy(remoteName);
							
							//delete recent contact table
							TataRecentContactsDBAdapter recentContacts = TataImService.getRecentContactsDBAdapter();
							recentContacts.removeRecentContactBuddyStatus(remoteName);
							tataStartActivity(TATA_FRIEND_BUDDY_ACTION.getSimpleName());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

				}).setNeutralButton(getString(R.string.dialog_cancel_button_string), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}

				}).create();
				alterDialog.show();
			}
	}

	private void sendToChat() {
		if (checkNetwork()) {
			changeFriendAlias();
			if (remoteFrom != null &&
					!remoteFrom.equalsIgnoreCase("")){

				Intent intent = new Intent();
				intent.putExtra(TataSipMessage.FIELD_FROM, remoteFrom);
				intent.putExtra("tata_user_info", userInfo);
				// Tells the chat screen to come back to this screen.
				intent.putExtra("tata_back_view", TataContants.FRIEND_MANAGE_ACTION);
				tataStartActivity(TATA_COMPOSE_ACTIVITY_ACTION.getSimpleName(), intent);
			}
		}
	}



	private void changeFriendAlias(){
		
		
		String newRemark=mRemarkName.getText().toString();
		// Nothing happens when the remark matches the stored one.
		if (!newRemark.equals(userInfo.getRemark())) {
			final  int MAX_ALIAS_LEN = 9;
			byte[] strByte = newRemark.getBytes();
			// When the byte length exceeds the alias limit, the remark is cut to its first 9
			// characters. For example, a 12-character remark over the limit keeps characters 0 to
			// 8.
			if (strByte.length > TataContants.TATA_ACCOUNT_ALIAS_LEN){   //cut alias to MAX_ALIAS_LEN letters
				newRemark = newRemark.substring(0, MAX_ALIAS_LEN);
			}
			if (checkNetwork()) {
				try{

					// With an empty protocol there is no remote call and no login check; only the
					// recent-contacts entry is updated.
					if (!"".equals(userInfo.getProtocol())){
						// Without the service (not connected yet, or lost) the remark can't be sent
						if (mImService == null) {
							Toast.makeText(mContext, getString(R.string.oprate_faild), Toast.LENGTH_LONG).show();
							return;
						}
						int im_protocol = TataUtils.protocol2Integer(userInfo.getProtocol());
						// userInfo takes the new remark before the remote call and keeps it even
						// if the status check below returns early.
						userInfo.setRemark(newRemark);
						String imAccount = TataConfig.getTataUserInfo().getName();
						if (im_protocol == TataContants.IM_PROTOCOL_BELDETIX){
							mImService.setBuddyAlias(TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName()), im_protocol, userInfo.getName(), newRemark);
						imAccount = TataConfig.getTataUserInfo().getName();
						}else {
							TataDBAdapter db = new TataDBAdapter(this);
							db.open();
							TataBindImInfo bindImInfo = db.getImInfoByProtocol(
									im_protocol, TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName()));
							db.close();
							// No account of that protocol is bound: an empty account counts as logged out below
							imAccount = bindImInfo == null ? "" : bindImInfo.getImAccount();
							
							if (bindImInfo != null) {
								mImService.setBuddyAlias(bindImInfo.getImAccount(), im_protocol, userInfo.getName(), newRemark);
							}
						}
						 // imRegisteStatus is keyed by the real account. A missing entry or a
						 // status at or above offline shows "logged out" and returns after
						 // setBuddyAlias was already called, so the recent-contacts update is
						 // skipped.
						 if (TataImService.imRegisteStatus.get(TataUtils.parseAccountToReal(imAccount)) == null || TataImService.imRegisteStatus.get(TataUtils.parseAccountToReal(imAccount)) >= TataContants.STATUS_OFFLINE){
							Toast.makeText(mContext,
									new StringBuilder(getString(R.string.account_had_logout)).append(getString(R.string.oprate_faild)).toString(),
									Toast.LENGTH_LONG).show();
							return;
						}
						}
					// Reached only when the protocol is empty or the account's status is below
					// offline.
					updateAliasInRecentContacats(newRemark);
				}catch(RemoteException e){
					e.printStackTrace();
				}

			}		
		}

	}

	private void updateAliasInRecentContacats(String newRemark){
		TataRecentContactsDBAdapter  recentContactDBAdapter=TataImService.getRecentContactsDBAdapter();
		// Recent contacts are keyed by the real account, so the name is converted before the
		// lookup.
		String buddyName=TataUtils.parseAccountToReal(userInfo.getName());
		TataRecentContactsDBAdapter.RecentContactBuddy recentBuddy=recentContactDBAdapter.getBuddyByName(buddyName);
		// A friend who has no recent-contact row is left unchanged.
		if (recentBuddy != null) {
			String buddyAlias="";
			// An empty remark falls back to the friend's own alias, so the recent-contacts list
			// never shows a blank name.
			if ("".equals(newRemark)) {
				buddyAlias=userInfo.getAlias();
			}else {
				buddyAlias=newRemark;
			}
			recentBuddy.buddy.setAlias(buddyAlias);
			recentContactDBAdapter.updateBuddy(recentBuddy);
		}

	}

	//==========================================================
	// Fields
	//==========================================================
	private ServiceConnection mImConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in the AIDL interface; remote calls through it can throw
			// RemoteException.
			mImService = ITataImService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so the null checks in the save and delete paths catch a lost service.
			mImService = null;
		}

	};

}
