/*
 * Shows the signed-in user's friends as an expandable list fed by the friend database, with
 * search, an online-only filter and per-status avatars. The constructor hands the database adapter
 * to the base list through initAbstractList. Overrides of the base list supply each row's text,
 * icon and click handling. Typing in the search frame swaps the list for matching accounts, and
 * picking a match or a row sends a switch message that opens the compose screen with a
 * TataUserInfo attached. The IM service is bound in onResume and unbound in onPause. A receiver
 * registered in onCreate and removed in onDestroy refreshes the list when a buddy list update is
 * broadcast.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataFriendDBAdapter;
import com.beldetix.models.TataSipMessage;
import com.beldetix.models.TataUserInfo;
import com.beldetix.service.ITataImService;
import com.beldetix.service.TataImService;
import com.beldetix.ui.base.TataBaseListActivity;
import com.beldetix.utils.Log;
import com.beldetix.utils.TataPreferencesWrapper;
import com.beldetix.widgets.TataSearchFrame;

import java.util.List;

public class TataFriendBuddyListActivity extends TataBaseListActivity {
	private static final boolean SHOW_LAST_ICON = true;// 表示本窗口buddylist最后一列是否显示图标
	/**
	 * Only the simple names of these classes are used, as the target key passed to
	 * sendSwitchMessageToMangager.
	 */
	private static final Class<TataFriendManagementActivity> TATA_FRIEND_MANAGEMENT_ACTION = TataFriendManagementActivity.class;
	private static final Class<TataComposeMessageActivity> TATA_COMPOSE_ACTIVITY_ACTION = TataComposeMessageActivity.class;

	// 只显示在线，和所有好友
	private static final int SHOW_ONLINE = Menu.FIRST + 1;
	private static final int SHOW_OFFLINE = Menu.FIRST + 2;

	/**
	 * Static and public, so the value outlives this instance. onResume reloads it from
	 * preferences, and the menu handlers save it under friendlist_isonline.
	 */
	public static boolean mShowOnLine = false;
	private ExpandableListView mMessageListView;
	/**
	 * The search frame of this screen's layout, set in onCreate.
	 */
	private TataSearchFrame mSearchFrame = null;
	private TataFriendDBAdapter mFriendDBAdapter;
	/**
	 * Static holder for the latest search matches. searchFriends resets it to null first, so a
	 * search with no matches leaves null rather than the previous results.
	 */
	private static String[] mAutoString = null;
	private TataPreferencesWrapper mPreferenceWrapper;
	private ITataImService mImService;
	/**
	 * Replaced by the parent in onCreate when one exists; onResume binds and onPause unbinds
	 * through it, so both calls use the same context.
	 */
	private Activity contextToBindTo = this;
	public TataFriendBuddyListActivity() {
		super();
		// The adapter is taken at construction, before onCreate, and handed to the base list;
		// onResume fetches it again into the field.
		mFriendDBAdapter = TataImService.getFriendDBAdapter();
		initAbstractList(mFriendDBAdapter, null, null, getClass().getName(),
				SHOW_LAST_ICON);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("TataList", "onCreate friendlist ");
		super.onCreate(savedInstanceState);
		if (getParent() != null) {
			contextToBindTo = getParent();
		}
		enablePopWindow(false);
		enableTitleBar(false);
		mSearchFrame = (TataSearchFrame) findViewById(R.id.searchFrame);
		mSearchFrame.setSearchEditWatcher(searchTextWatcher);
		mSearchFrame.setListItemOnclickListener(researchResultItemClick);
		mMessageListView = getExpandableListView();

		// 注冊广播
		IntentFilter intf = new IntentFilter();
		// 表示更新好友列表
		intf.addAction("com.beldetix.service.UPDATE_BUDDYLIST_RECEIVED");
		// Registered with the app broadcast permission, so only senders holding it reach
		// mBuddyListReceiver; onDestroy unregisters it, and the two calls must stay paired.
		registerReceiver(mBuddyListReceiver, intf, TataContants.APP_BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TataList", "Resume FriendBuddylist ");
		// 服务绑定
		contextToBindTo
				.bindService(new Intent(contextToBindTo, TataImService.class),
						mImConnection, BIND_AUTO_CREATE);
		mFriendDBAdapter = TataImService.getFriendDBAdapter();
		mPreferenceWrapper = TataPreferencesWrapper
				.getPreWrapper(contextToBindTo);
		// Reloaded on every resume, so a mode saved elsewhere is in place before the next menu is
		// prepared.
		mShowOnLine = mPreferenceWrapper.getOpenFriendList_IsOnline();
	}

	protected void showAlterDialog(String info) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.tata_warning)
				.setMessage(info)
				.setPositiveButton(R.string.dialog_sure_button_string,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Confirming the dialog passes 0 to the service's network status
								// setter before closing it.
								TataImService
										.setNetworkStatus(0);
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	protected void onPause() {
		Log.d("TataList", "onPause friendlist ");
		super.onPause();
		TataUtils.hidenSoftInput(mContext,
				mSearchFrame.getSearchEdit());
		// Unbinds whether or not a connection was made yet. mImService is cleared so the next
		// onResume binds afresh.
		Log.d("friendbuddylist", ">>>>>>>>>>>>>>>>>unbindservice<<<<<<<<<<<<");
		contextToBindTo.unbindService(mImConnection);
		mImService = null;
	}

	// 搜索edit文字改变的事件监听
	/*
	 * 对输入的帐号作筛选，然后把筛选出来的帐号显示在下拉列表提供用户选择
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text hides the drop-down and brings the friend list back. Any other text runs
			// a database search and shows the drop-down in place of the list, even when nothing
			// matched and mAutoString is null.
			if (("").equals(s.toString())) {
				mSearchFrame.hidSearchWidget();
				mMessageListView.setVisibility(View.VISIBLE);
			} else {
				searchFriends(s.toString());
				// 有搜索结果就有下拉列表，没有就没有下拉列表
				mSearchFrame.setAutoStrings(mAutoString);
				mSearchFrame.showSearchWidget();
				// 显示搜索结果是隐藏好友列表
				mMessageListView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 点击搜索栏下拉列表事件
	 */
	private AdapterView.OnItemClickListener researchResultItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			if (checkNetwork()) {
				try {
					String friendAccount = ((TextView) view).getText()
							.toString();
					// Takes the text between the last "(" and the last ")", e.g. "Bob(alice)"
					// gives "alice"; text without them makes substring throw, and the empty catch
					// absorbs it, so the click does nothing.
					friendAccount = friendAccount.substring(
							friendAccount.lastIndexOf("(") + 1,
							friendAccount.lastIndexOf(")"));
					TataUserInfo tataUserInfo = mFriendDBAdapter
							.getUserByName(TataUtils
									.parseAccountToReal(friendAccount));
					// Nothing opens when the account is not in the friend database.
					if (tataUserInfo != null) {
						Intent composeIntent = new Intent();
						composeIntent
								.putExtra(
										TataSipMessage.FIELD_FROM,
										TataUtils
												.parseAccountToReal(friendAccount));
						composeIntent.putExtra("tata_user_info",
								tataUserInfo);
						sendSwitchMessageToMangager(
								TATA_COMPOSE_ACTIVITY_ACTION
										.getSimpleName(), composeIntent);
					}
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back during an active search closes the search, restores the list and consumes the key;
		// otherwise the base class decides.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSearchFrame.isSearch()) {
			mSearchFrame.disableSearch();
			mMessageListView.setVisibility(View.VISIBLE);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		Log.d("TataList", "onDestory friendlist ");
		super.onDestroy();
		unregisterReceiver(mBuddyListReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare, and only the entry that switches to the other mode
		// is shown: with mShowOnLine true, item 1 (show all) is visible and item 0 (online only)
		// is hidden.
		menu.clear();
		menu.add(0, SHOW_ONLINE, 0, getString(R.string.app_menu_dis_online))
				.setIcon(R.drawable.tata_commons_menu_online);
		menu.add(0, SHOW_OFFLINE, 0, getString(R.string.app_menu_dis_all))
				.setIcon(R.drawable.tata_commons_menu_all);
		if (mShowOnLine) {
			menu.getItem(1).setVisible(true);
			menu.getItem(0).setVisible(false);
		} else {
			menu.getItem(1).setVisible(false);
			menu.getItem(0).setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case SHOW_ONLINE:
			mShowOnLine = true;
			// Saves the choice before refreshing, so the next onResume reads the same mode back.
			mPreferenceWrapper.setPreferenceBooleanValue(
					"friendlist_isonline",
					mShowOnLine);
			updateListAdapter();
			ret = true;
			break;
		case SHOW_OFFLINE:
			mShowOnLine = false;
			mPreferenceWrapper.setPreferenceBooleanValue(
					"friendlist_isonline",
					mShowOnLine);
			updateListAdapter();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	private void updateList(Intent intent) {
		updateListAdapter();
	}

	@Override
	public String getNameData(Cursor cur) {
		// The label wins; a null or empty label falls back to the display form of the account
		// name.
		String sign = mFriendDBAdapter.getLabel(cur);
		if (sign == null || "".equals(sign)) {
			sign = TataUtils.parseAccountForDiaplay(mFriendDBAdapter
					.getName(cur));
		}
		return sign;
	}

	@Override
	public String getDescriptionData(Cursor cur) {
		// Uses the remark first, then the alias when the remark is null or empty.
		String remark = mFriendDBAdapter.getRemark(cur);
		if (remark == null || "".equals(remark)) {
			remark = mFriendDBAdapter.getAlias(cur);
		}
		return remark;
	}

	@Override
	public Drawable getLastIconDrawable(Cursor cursor) {
		return null;
	}

	@Override
	public void clickItemAction(Cursor cursor) {
		String receiver = mFriendDBAdapter.getName(cursor);
		Intent messageIntent = new Intent();
		messageIntent.putExtra(TataSipMessage.FIELD_FROM, receiver);
		TataUserInfo tataUserInfo = getUserInfo(cursor);
		messageIntent.putExtra("tata_user_info", tataUserInfo);
		// Unlike the search path, this intent carries the raw name from the cursor and also sets
		// tata_back_view to the buddy list action.
		messageIntent.putExtra("tata_back_view",
				TataContants.BUDDY_LIST_ACTION);
		sendSwitchMessageToMangager(TATA_COMPOSE_ACTIVITY_ACTION
				.getSimpleName(), messageIntent);
	}

	@Override
	public int getMessageNumber(Cursor cursor) {
		return 0;
	}

	@Override
	public CharSequence getCallTime(Cursor cursor) {
		return "";
	}

	@Override
	public String getTime(Cursor cursor) {
		return null;
	}

	@Override
	public Bitmap getIconData(Cursor cursor) {
		// Status, icon path and gender all come from the same cursor row, and together they pick
		// the avatar in drawIcon.
		int status = mFriendDBAdapter.getFriendStatus(cursor);
		String filePath = mFriendDBAdapter.getIconData(cursor);
		int gender = mFriendDBAdapter.getGender(cursor);
		return drawIcon(status, filePath, gender);
	}

	/**
	 * 按照状态画出图标
	 * 
	 * @param status
	 *            2 灰色头像；-1 普通头像；1 加离开图标；0 加忙碌图标
	 */
	private Bitmap drawIcon(int status, String filePath, int gender) {
		Bitmap touXiang = null;
		Bitmap icon = null;
		// No icon path falls back to the gender default from getBitMapByDrawable. With a path,
		// offline passes true and online passes false to filePath2Bitmap, the same split
		// getBitMapByDrawable makes for bitmapGray, and away or busy overlays the matching badge
		// with drawBitmap. Any other status with a path returns null.
		if (filePath == null || "".equals(filePath)) {
			touXiang = getBitMapByDrawable(status, gender);
		} else {
			if (TataContants.STATUS_OFFLINE == status) {

				touXiang = TataUtils.filePath2Bitmap(
						filePath, true);
			} else if (TataContants.STATUS_ONLINE == status) {
				touXiang = TataUtils.filePath2Bitmap(
						filePath, false);
			} else if (TataContants.STATUS_AWAY == status) {
				touXiang = TataUtils.filePath2Bitmap(
						filePath, false);
				icon = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.tata_commons_leave)).getBitmap();
				touXiang = TataUtils.drawBitmap(touXiang,
						icon);
			} else if (TataContants.STATUS_BUSY == status) {
				touXiang = TataUtils.filePath2Bitmap(
						filePath, false);
				icon = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.tata_commons_busy)).getBitmap();
				touXiang = TataUtils.drawBitmap(touXiang,
						icon);
			}
		}
		return touXiang;

	}

	/**
	 * 按照状态画出默认头像图标
	 */
	private Bitmap getBitMapByDrawable(int status, int gender) {
		Bitmap touXiang = null;
		Bitmap icon = null;
		// Any gender value other than USER_SEX_MALE picks the girl head.
		int bitmap = gender == TataContants.USER_SEX_MALE ? R.drawable.tata_commons_head_boy
				: R.drawable.tata_friendbuddylist_head_girl;
		touXiang = ((BitmapDrawable) getResources().getDrawable(bitmap))
				.getBitmap();
		// Unlike drawIcon, an unmatched status here still returns the plain default head rather
		// than null.
		if (TataContants.STATUS_OFFLINE == status) {
			touXiang = TataUtils.bitmapGray(touXiang, true);
		} else if (TataContants.STATUS_ONLINE == status) {
			touXiang = TataUtils
					.bitmapGray(touXiang, false);
		} else if (TataContants.STATUS_AWAY == status) {
			icon = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.tata_commons_leave)).getBitmap();
			touXiang = TataUtils.drawBitmap(touXiang, icon);
		} else if (TataContants.STATUS_BUSY == status) {
			icon = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.tata_commons_busy)).getBitmap();
			touXiang = TataUtils.drawBitmap(touXiang, icon);
		}
		return touXiang;
	}

	/**
	 * 按输入搜索好友帐号
	 */
	private String[] searchFriends(String searchText) {
		mAutoString = null;
		// Copies the matching accounts into the static array; a null or empty result leaves it
		// null.
		List<String> mContacts = mFriendDBAdapter
				.findAccountBySearch(searchText);
		if (mContacts != null && mContacts.size() > 0) {
			mAutoString = new String[mContacts.size()];
			for (int i = 0; i < mContacts.size(); i++) {
				mAutoString[i] = mContacts.get(i);
			}
		}
		return mAutoString;
	}

	/**
	 * 打开好友管理界面
	 * 
	 * @param nameText
	 */
	@Override
	public void managementFriend(String nameText) {
		Intent intent = new Intent();
		intent.putExtra(TataSipMessage.FIELD_FROM, nameText);
		// The switch message and the service's current operated user are set only when the account
		// resolves to a stored user; history_activity carries this class.
		TataUserInfo tatUserInfo = mFriendDBAdapter.getUserByName(TataUtils
				.parseAccountToReal(nameText));
		if (tatUserInfo != null) {
			intent.putExtra("tata_user_info", tatUserInfo);
			intent.putExtra("history_activity", this.getClass());
			sendSwitchMessageToMangager(TATA_FRIEND_MANAGEMENT_ACTION
					.getSimpleName(), intent);
			TataImService.setmCurrentOperatUser(tatUserInfo);
		}
	}

	/**
	 * Builds the user object for the compose screen from the row's name, remark, alias, label
	 * (stored as sign), icon path, protocol, gender and status.
	 */
	private TataUserInfo getUserInfo(Cursor cursor) {
		String receiver = mFriendDBAdapter.getName(cursor);
		String remark = mFriendDBAdapter.getRemark(cursor);
		String alias = mFriendDBAdapter.getAlias(cursor);
		String label = mFriendDBAdapter.getLabel(cursor);
		String iconPath = mFriendDBAdapter.getIconData(cursor);
		String protocol = mFriendDBAdapter.getProtocol(cursor);
		int gender = mFriendDBAdapter.getGender(cursor);
		int status = mFriendDBAdapter.getSatus(cursor);
		TataUserInfo tataUserInfo = new TataUserInfo();
		tataUserInfo.setStatus(status);
		tataUserInfo.setName(receiver);
		tataUserInfo.setRemark(remark);
		tataUserInfo.setAlias(alias);
		tataUserInfo.setSign(label);
		tataUserInfo.setIconPath(iconPath);
		tataUserInfo.setProtocol(protocol);
		tataUserInfo.setGender(gender);
		return tataUserInfo;
	}

	private ServiceConnection mImConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. We are communicating with our
			// service through an IDL interface, so get a client-side
			// representation of that from the raw service object.
			Log.d("friendbuddylist", "============>come int bind<==========");
			// asInterface gives the AIDL proxy for the binder; onPause clears it again.
			mImService = ITataImService.Stub.asInterface(service);
			Log.d(
					"friendbuddylist",
					"serviceconnected & service is : "
							+ mImService);
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * 接收好友列表更新广播
	 */

	private BroadcastReceiver mBuddyListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than the buddy list update is ignored; a match rebuilds the list
			// adapter through updateList.
			if ("com.beldetix.service.UPDATE_BUDDYLIST_RECEIVED"
					.equalsIgnoreCase(intent.getAction())) {
					updateList(intent);
			}

		}
	};
}
