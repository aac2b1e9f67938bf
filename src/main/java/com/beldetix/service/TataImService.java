/*
 * Runs the instant-messaging engine as an Android background service. It loads a native library,
 * starts the static imserver calls with a TataImCallback, and drives the engine by calling
 * if_im_loop on a handler every 100 ms. Clients reach it through the ITataImService binder, whose
 * methods log and forward to synchronized instance methods; most of these return -1 until imSrv
 * has been set by imSrvStart. A registered receiver handles quit, relogin, network-change,
 * status-change and token-clearing broadcasts. Static fields hold state that other classes share:
 * per-account login status maps, the opened database adapters, the current user and assorted
 * screen bookkeeping.
 */
package com.beldetix.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.evravex.imserver.imserver;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.RemoteFriendDBAdapter;
import com.beldetix.db.TataDBAdapter;
import com.beldetix.db.TataFriendDBAdapter;
import com.beldetix.db.TataRecentContactsDBAdapter;
import com.beldetix.models.TataRemoteFriend;
import com.beldetix.models.TataSipMessage;
import com.beldetix.models.TataUserInfo;
import com.beldetix.tools.TataConfig;
import com.beldetix.utils.Log;
import com.beldetix.utils.TataPreferencesWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle: onCreate loads the native library, opens the adapters and registers the receiver;
 * onStart starts the engine on a worker thread; onDestroy stops everything and kills the process.
 */
public class TataImService extends Service {
	private static final String TAG = "TataImService";
	/**
	 * Engine state flag, 0 or 1: imSrvStart sets it to 1 and imSrvStop resets it to 0. While it is
	 * 0 the receiver ignores relogin and network-change broadcasts.
	 */
	private static int running = 0;
	/**
	 * Inside this class it is only ever set to false, by the stop and quit paths; other classes
	 * read it through getImLoginStatus.
	 */
	public static boolean IM_HAS_LOG_ON = false;
	private TataPreferencesWrapper pre;
	/**
	 * Created by imSrvStart, then cancelled and set back to null by imSrvStop, so each start gets
	 * a fresh timer.
	 */
	Timer timer = null;
	/**
	 * A new callback is built on every start and released on stop.
	 */
	public TataImCallback TataImReceiver = null;

	public static final String ACTION_UPDATE_MESSAGE_NUMBER_RECEIVED = "com.beldetix.service.UPDATE_MESSAGE_NUMBER_RECEIVED";
	public static final String ACTION_IM_MESSAGE_RECEIVED = "com.beldetix.service.MESSAGE_RECEIVED";
	public static final String ACTION_IM_ADD_REQUEST_RECEIVED = "com.beldetix.service.ADD_REQUEST_RECEIVED";
	public static final String ACTION_UPDATE_BUDDYLIST_RECEIVED = "com.beldetix.service.UPDATE_BUDDYLIST_RECEIVED";
	public static final String NEED_UPDATE_RECENT_CONTACTS = "recentContants";
	public static final String IM_CONTACT = "me";
	public static final String IM_MIME_TYPE = "text/plain";

	public static final int IM_SERVER_TIMER_ID = 1;
	public static final int IM_LINK_INTERNET_FAILED_ID = 2;
	public static final int IM_LINK_INTERNET_SUCCESSED_ID = 3;

	/**
	 * Values for mImAction. In this class only the quit broadcast assigns one, LOGOUT_ACTION.
	 */
	public static final int LOGIN_NOTHING = 0;
	public static final int LOGIN_ACTION = 1;
	public static final int LOGOUT_ACTION = 2;
	public static final int CHANGE_STATUS = 3;
	/**
	 * Keyed by the real account name. A value below TataContants.STATUS_OFFLINE means a logout is
	 * due; a missing value, or one at or above it, means a login is due. accountLogin stores
	 * STATUS_LOGINGING before calling the engine.
	 */
	public static Map<String,Integer> imRegisteStatus=new HashMap<String,Integer>();
	/**
	 * sendAD and changeStatus are emptied together with imRegisteStatus in clearCache.
	 * accountLogin sets changeStatus to true for the account.
	 */
	public static Map<String,Boolean> sendAD=new HashMap<String,Boolean>();
	public static Map<String,Boolean> changeStatus=new HashMap<String,Boolean>();
	private static int NETWORK_STATUS = 0;
	private static int mImAction = LOGIN_NOTHING;
    public static boolean mChangeStatusAuto = true;
	/**
	 * 5 * 1024 * 1024 = 5242880 bytes. checkLogSize deletes the log once it reaches this size.
	 */
	private static final int MEMORY_LOG_FILE_MAX_SIZE = 5 * 1024 * 1024;
	public static boolean RECORD_LOG = false;
	/**
	 * Created eagerly and reopened in onCreate. onDestroy sets it to null, and getFriendDBAdapter
	 * rebuilds it on demand.
	 */
	private static TataFriendDBAdapter friendDBAdapter = new TataFriendDBAdapter();

	private static TataRecentContactsDBAdapter mRecentDBAdapter = null;
	private static String mSelfPhone = null;
	private static String mSMSGatewayPhonePhone = null;
	private static String mSystemTips = "";
	/**
	 * resetSSID restores this default.
	 */
	private static String mSSID = "err ssid";
	private static String oldIPAddress = "0.0.0.0";
	private static Class<? extends Activity> mHistoryActivityRecord = null;
	/**
	 * Non-null only between imSrvStart and imSrvStop. The guarded methods use it to decide whether
	 * to reach the engine.
	 */
	static imserver imSrv = null;
	private static String mViewingRemoteFrom = null;
	private static Context mContext = null;
	private static boolean mNotifyQuit = false;
	/**
	 * Holds the last remote-friends response body, or "-1" after a failed request.
	 */
	private static String mRemoteFriendsJason = null;
    private static boolean mGettingRemoteFriends = false;
	private static String mCurMsgFrom = null;
	private static String mCurMissedCallFrom = null;
	private static TataUserInfo mCurrentOperatUser = null;
	private static TataUserInfo mBackTataUserInfo = null;
	private static int mBackViewId = 0;
	private static String mBackInfo = null;
	private static RemoteFriendDBAdapter mRemoteFriendDBAdapter = null;

	/**
	 * Searched for first in the app's files directory, then in the lib directory beside it (see
	 * getStackLibFile).
	 */
	private static final String STACK_FILE_NAME = "libtataim.so";

	protected TataDBAdapter msgLogDB;
    private static TataUserInfo mTataUserInfo = null;

    /**
     * Registered in onCreate for the six actions listed there; unregistered in onDestroy.
     */
    private BroadcastReceiver imServiceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The quit order matters. The flags are cleared first, then the account is logged out
			// while the engine is still running, then the engine is stopped, and finally stopSelf
			// leads to onDestroy.
			if ("com.beldetix.quit_app".equalsIgnoreCase(intent.getAction())) {
                mImAction = LOGOUT_ACTION;
				TataImService.setImLoginStatus(false);
				prepareQuit();
				imSrvStop();
				TataImService.this.stopSelf();
			} else if ("com.beldetix.service.relogin".equalsIgnoreCase(intent
					.getAction())) {
                // Relogin only makes sense with a running engine, and it is also skipped while
                // TataSipService.SIP_OUT is true.
                if(running==0)
                {
                    return;
                }
                if(TataSipService.SIP_OUT)
				{
					return;
				}
				reAddAllImAccount();
			} else if ("com.beldetix.network.has.changed"
					.equalsIgnoreCase(intent.getAction())) {

				// When the extra is missing, the default is STOP_SERVICE, so a bare broadcast logs
				// the account out.
				int changedResult = intent.getIntExtra(
						"com.beldetix.net.work.changed", TataContants.STOP_SERVICE);
				Log.i("tataimservice",
						"==========================>changedResult:"
								+ changedResult + "<===========================");
                if(running==0){
                    return;
                }
				// 3: network is unavailable
				if (changedResult == TataContants.STOP_SERVICE) {
                    logoutAllImAccount();
				}
			} else if ("com.beldetix.im.change.status".equalsIgnoreCase(intent
					.getAction())) {
				// A missing extra gives status -1. The engine is called with a null account and
				// protocol -1, the same call changeStatus(int) makes, and nothing is recorded in
				// imRegisteStatus.
				int status = intent.getIntExtra(
						"com.beldetix.im.change.status.extra", -1);
				imserver.if_im_set_status(null, -1, status);
			} else if ("beldetix_clear_token_from_server".equals(intent
					.getAction())) {
				clerTokenFromServer();
			}

			// This is a separate if rather than another else-if; the keep-alive action is only
			// logged.
			if ("com.beldetix.imserver.keep.alive".equalsIgnoreCase(intent
					.getAction())) {
                Log.e("TataImService", "TataImService recived alarm!");
            }
		}
	};

	private void Log(String msg) {
		Log.d(TAG, "------ " + msg + "------");
	}

	/**
	 * The token-clearing request only logs its outcome; none of its callbacks change any state.
	 */
	private TataHttpRequestThread.TataHttpRequestListener mClearTokenListener = new TataHttpRequestThread.TataHttpRequestListener() {

		@Override
		protected void onHttpRequestSucess(String content) {
			TataImService.this.Log("upload user agent Success");
		}

		@Override
		protected void onHttpRequestExecpiton() {
			TataImService.this.Log("upload user agent Execpiton");
		}

		@Override
		protected void onHttpRequestError() {
			TataImService.this.Log("upload user agent Error");
		}
	};

	/**
	 * Builds a GET query from the display form of the account name (URI-encoded), a fixed password
	 * and token value, and the device locale language. TataHttpRequestThread then sends it and
	 * reports to mClearTokenListener.
	 */
	private void clerTokenFromServer() {
		StringBuffer url = new StringBuffer("http://im.example:8112/insert_token.php?")
				.append("tata=")
				.append(Uri.encode(TataUtils.parseAccountForDiaplay(TataConfig.getTataUserInfo()
						.getName()))).append("&passwd=")
				.append("PASSWORD_PLACEHOLDER")
				.append("&token=")
				.append("androidToken").append("&lang=")
				.append(TataUtils.getDeviceLocaleLanguage());

		TataHttpRequestThread httpThread = new TataHttpRequestThread(url
				.toString(), mClearTokenListener);
		httpThread.starRequest();
	}
	/**
	 * Clears pending add requests, logs out only if the recorded status is below STATUS_OFFLINE,
	 * and then empties the whole status map either way. Any exception thrown while reading the
	 * current user is printed and swallowed.
	 */
	private void logoutAllImAccount(){
        imserver.if_im_account_add_request_clear();
		 try{
			String userName = TataUtils.parseAccountToReal(TataConfig.getTataUserInfo()
					.getName());
			if (imRegisteStatus.get(userName) != null && imRegisteStatus.get(userName)<TataContants.STATUS_OFFLINE) {
				Log.i("tataimservice",
						"==========================>logoutAllImAccount:logout< "
								+ userName);
				accountLogout(userName, TataContants.IM_PROTOCOL_BELDETIX);
			}
			imRegisteStatus.clear();
			 
		 }
		 catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs only when running == 1. The logout step empties imRegisteStatus, so addAllImAccount
	 * then finds no status for the account and always logs in again.
	 */
	private void reAddAllImAccount() {

        if (running!=1) {
             return;
        }
        TataDBAdapter db = new TataDBAdapter(TataImService.this);

        try {
            Log.i("imstatus", "===================>imstatus after log out:"+imRegisteStatus);
            // Drops the chat sessions tied to the old login before reconnecting.
            TataConfig.chatSessionList.clear();
            logoutAllImAccount();
            addAllImAccount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    /**
     * Clears pending add requests, then logs in the current user. The login is skipped when a
     * status below STATUS_OFFLINE is already recorded for the account.
     */
    private void addAllImAccount() {
        imserver.if_im_account_add_request_clear();

        String userName = TataUtils.parseAccountToReal(TataConfig.getTataUserInfo()
                .getName());
        Log.i("addallaccount","=========username:"+TataConfig.getTataUserInfo().getName()+"<=============");
        // The null check runs first, because comparing a missing Integer would throw while
        // unboxing.
        if ((imRegisteStatus.get(userName)==null) || imRegisteStatus.get(userName)>=TataContants.STATUS_OFFLINE) {
            Log.i("tataimservice",
                    "==========================>addAllImAccount:login< "
                            + userName);
            // Uses the stored password of the current user and the IM_PROTOCOL_BELDETIX protocol.
            // accountLogin returns -1 without effect if the engine is not started.
            accountLogin(userName, TataConfig.getTataUserInfo()
                    .getPassword(), TataContants.IM_PROTOCOL_BELDETIX);
        }
    }

    private void prepareQuit() {
        logoutAllImAccount();
    }

	/**
	 * Keeps the debug log bounded: for example, a file of 5242880 bytes or more is deleted here
	 * and starts again from empty.
	 */
	private void checkLogSize() {
		File logFile = new File("/sdcard/BeldeTix/"
				+ File.separator + "beldetix_android.log");

		if (logFile.exists()) {
			if (logFile.length() >= MEMORY_LOG_FILE_MAX_SIZE) {
				logFile.delete();
			}
		}
	}

	@Override
	public void onCreate() {
        // Set first so that getNotifyInstance and other static helpers have a Context during the
        // rest of startup.
        mContext = this;
		// The native library must be loaded before any imserver call. A load failure is only
		// logged, and the service keeps going.
		File stackFile = getStackLibFile(this);
		if (stackFile != null) {
			try {
				System.load(stackFile.getAbsolutePath());
			} catch (UnsatisfiedLinkError ex) {
				Log.e(TAG,
						"We have a problem with the current stack.... NOT YET Implemented",
						ex);

			}
		}

		checkLogSize();

		pre = TataPreferencesWrapper.getPreWrapper(this);
		// Turns debug logging on or off from the saved preference.
		RECORD_LOG = pre.openDebugLog();

		Log("service create");

		msgLogDB = new TataDBAdapter(this);

		// The adapter may have been set to null by onDestroy, so it is rebuilt before being
		// opened.
		if (friendDBAdapter == null) {
			friendDBAdapter = new TataFriendDBAdapter();
		}
		friendDBAdapter.open();

		if (mRecentDBAdapter == null) {
			mRecentDBAdapter = new TataRecentContactsDBAdapter(this);
		}

		mRecentDBAdapter.open();
		
		if (mRemoteFriendDBAdapter == null) {
			mRemoteFriendDBAdapter = new RemoteFriendDBAdapter(this);
		}
		mRemoteFriendDBAdapter.open();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.beldetix.quit_app");
		intentFilter.addAction("com.beldetix.network.has.changed");
		intentFilter.addAction("com.beldetix.im.change.status");
		intentFilter.addAction("com.beldetix.imserver.keep.alive");
		intentFilter.addAction("com.beldetix.service.relogin");
		intentFilter.addAction("beldetix_clear_token_from_server");
		// From API 33 the flag form is used. RECEIVER_NOT_EXPORTED keeps broadcasts from other
		// apps from reaching this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(imServiceReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(imServiceReceiver, intentFilter);
		}
	}

	/**
	 * Resolves STACK_FILE_NAME inside the app's private files directory, whether or not the file
	 * exists.
	 */
	public static File getGuessedStackLibFile(Context ctx) {
		return ctx.getFileStreamPath(STACK_FILE_NAME);
	}

	/**
	 * If the files directory is /data/data/pkg/files, the fallback is
	 * /data/data/pkg/lib/libtataim.so. Returns null when neither file exists, and onCreate then
	 * skips System.load.
	 */
	public static File getStackLibFile(Context ctx) {
		File standardOut = getGuessedStackLibFile(ctx);

		if (!standardOut.exists()) {
			// Fall back to the app's lib directory
			File alternateFile = new File(ctx.getFilesDir().getParent(), "lib"
					+ File.separator + STACK_FILE_NAME);
			Log.d(TAG, "Search for " + alternateFile.getAbsolutePath());
			if (alternateFile.exists()) {
				return alternateFile;
			}
			return null;
		}
		return standardOut;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log("service start id=" + startId);
		// imSrvStart is synchronized and calls native init, so it runs off the main thread. A
		// start that cannot get the monitor is logged and dropped.
		Thread t = new Thread() {
			public void run() {

				Log("onStart IM service because start asked");
				try {
					imSrvStart();
				} catch (IllegalMonitorStateException e) {
					Log("Not able to start IM service right now");
				}
			}
		};
		t.start();
	}

	@Override
	public boolean stopService(Intent name) {
		// Only clears the login flag before delegating.
		setImLoginStatus(false);
		return super.stopService(name);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log("service on bind");
		// Every bind returns the same stub; it forwards calls to this instance.
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.i("tataimservice", "==========>come in destroy<========");
		super.onDestroy();
		// Removes every notification of this app before teardown.
		getNotifyInstance().cancelNotify(TataContants.TATA_ALL, null);

		setImLoginStatus(false);
		Log("service on destroy");
		try {
			// Throws IllegalArgumentException if the receiver was never registered or is already
			// gone; that case is ignored.
			unregisterReceiver(imServiceReceiver);
			imServiceReceiver = null;
		} catch (IllegalArgumentException e) {
		}
		// The engine is stopped before clearCache, which marks all friends logged out and clears
		// the current user.
		imSrvStop();
		clearCache();

		if (friendDBAdapter != null) {
			friendDBAdapter.close();
			friendDBAdapter = null;
		}

		if (mRecentDBAdapter != null) {
			mRecentDBAdapter.close();
			mRecentDBAdapter = null;
		}
		if(mRemoteFriendDBAdapter!=null){
			mRemoteFriendDBAdapter.close();
			mRemoteFriendDBAdapter=null;
		}
		
		// Killing the process discards all the static state, so a later start begins from the
		// defaults.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onUnbind(Intent arg0) {
		Log("service on unbind");
		return super.onUnbind(arg0);
	}

	@Override
	public void onRebind(Intent arg0) {
		Log("service on rebind");
		super.onRebind(arg0);
	}

	/* IM service routine */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IM_SERVER_TIMER_ID:
				// Drops any queued duplicate ticks, so a slow loop call does not cause a backlog
				// of calls.
				removeMessages(msg.what);
				 imserver.if_im_loop();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Posts one engine tick. imSrvStart schedules a fresh wrapper around it for each start.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(IM_SERVER_TIMER_ID);
		}
	};

	/* TataImService stub implementation */

	private final ITataImService.Stub mBinder = new ITataImService.Stub() {
		@Override
		public void serverStart() throws RemoteException {
			Log("Tata IM Service Start");
			imSrvStart();
		}

		@Override
		public void serverStop() throws RemoteException {
			Log("Tata IM Service Stop");
			imSrvStop();
		}

		@Override
		public void addAllImAccount() throws RemoteException {
			Log("addAllImAccount");
            TataImService.this.addAllImAccount();
		}

		@Override
		public void accountLogin(String name, String passwd, int protocol)
				throws RemoteException {
			Log("Tata IM Service Login" + name + " " + protocol);
            TataImService.this.accountLogin(name, passwd, protocol);
		}

		@Override
		public int sendImMessage(String message, String to, String sender)
				throws RemoteException {
			Log("Tata IM Service send Im message to " + to + " :" + message);
			return TataImService.this.sendImMessage(message, to, sender);
		}

		@Override
		public int toggleShowOffline() throws RemoteException {
			Log("Tata IM Service toggleShowOffline");
			return TataImService.this.toggleShowOffline();
		}

		@Override
		public void forceStopService() throws RemoteException {
			Log("Tata IM Service forceStopService");
			TataImService.this.forceStopService();
		}
		
		@Override
		public void logOffIm() throws RemoteException {
			Log("Tata IM Service forceStopService");
			TataImService.this.logOffIm();
		}

		@Override
		public int addBuddy(String accountName, int type, String username,
                String alias, String group)
				throws RemoteException {
            int result = TataImService.this.addBuddy(accountName, type,
                    username, alias, group);
            Log("Tata IM Service addBuddy--" + accountName + ":" + username
					+ " result:" + result + " type:" + type);
			return result;
		}

		@Override
		public int removeBuddy(String accountname, int type, String username)
				throws RemoteException {
			Log("Tata IM Service removeBuddy");
            return TataImService.this.removeBuddy(accountname, type, username);
		}

		@Override
		public int authorizeAccount(String userName) throws RemoteException {
			Log("Tata IM Service authorizeAccount");
			return TataImService.this.authorizeAccount(userName);
		}

		@Override
		public int denyAccount(String userName) throws RemoteException {
			Log("Tata IM Service denyAccount");
			return TataImService.this.denyAccount(userName);
		}

		@Override
		public String getAccountDisplayName(String username, String protocol)
				throws RemoteException {
			Log("Tata IM Service getAccountDisplayName");
			return TataImService.this.getAccountDisplayName(username, protocol);
		}

		@Override
		public int accountLogout(String name, int protocol)
				throws RemoteException {
			Log("Tata IM Service accountLogout=name="+name+"==protocol:"+protocol);
			return TataImService.this.accountLogout(name, protocol);
		}

		@Override
		public int changeStatus(int status) throws RemoteException {
			Log("Tata IM Service changeStatus");
			return TataImService.this.changeStatus(status);
		}

		@Override
		public int changeImStatus(String userName, int type, int status)
                throws RemoteException {
            // This form records the status per account in imRegisteStatus, unlike
            // changeStatus(int).
            return TataImService.this.changeStatus(userName, type, status);
		}


		@Override
		public int setAccountAlias(String userName, String alias, int type)
				throws RemoteException {
            return TataImService.this.setAccountAlias(userName, alias, type);
		}
		
		@Override
		public int setBuddyAlias(String accountName, int type,
								 String userName, String alias)
				throws RemoteException {
            return TataImService.this.setBuddyAlias(accountName, type, userName, alias);
		}
		
		@Override
		public int setUserIcon(String accountName,int protocol,String fileName)
				throws RemoteException {
            return TataImService.this.setUserIcon(accountName, protocol, fileName);
		}

		@Override
		public int setUserSex(String accountname, int type, int sex)
				throws RemoteException {
			return TataImService.this.setUserSex(accountname, type, sex);
		}

		@Override
		public void getRemoteFriends() throws RemoteException {
			TataImService.this.getRemoteFriends();
		}

	};

	/**
	 * Only the first call while stopped has any effect. The callback is registered before
	 * if_im_init, and the timer fires at once and then every 100 ms, about ten ticks per second.
	 * running is set last. Always returns 0.
	 */
	synchronized int imSrvStart() {
		if (running == 0) {
			TataImReceiver = new TataImCallback();
			TataImReceiver.initService(this);
			imSrv = new imserver();
			imserver.if_im_set_callback(TataImReceiver);
			imserver.if_im_init();
			if (timer == null) {
				timer = new Timer();
				// a TimerTask is scheduled once only: each start (after a stop) schedules a new one
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						task.run();
					}
				}, 0, 100);
			}
			running = 1;
		}
		return 0;
	}

	/**
	 * True from the moment getRemoteFriends sends its request until either listener callback
	 * finishes.
	 */
	public static boolean ismGettingRemoteFriends() {
		return mGettingRemoteFriends;
	}

	/**
	 * Skips the failure marker "-1" and empty bodies. Otherwise it expects an object with a
	 * "friends" array whose entries each have string fields account, remark and totalfriends. A
	 * missing key throws JSONException, which ends the loop with earlier entries already stored.
	 */
	private void updateRemoteFriendAdapter(){
        JSONArray friends;

		try {
            if ("-1".equals(mRemoteFriendsJason)||"".equals(mRemoteFriendsJason))
            {
                return;
            }
            JSONObject objectRemoteFriends=new JSONObject(mRemoteFriendsJason);

			friends = objectRemoteFriends.getJSONArray("friends");
			
			for(int i=0;i<friends.length();i++){
				String account=friends.getJSONObject(i).getString("account");
				String remark=friends.getJSONObject(i).getString("remark");
				String total=friends.getJSONObject(i).getString("totalfriends");
				TataRemoteFriend friend=new TataRemoteFriend();
				friend.setAccount(account);
				friend.setFriend(remark);
				friend.setTotalfriends(total);
                // Example: an entry with totalfriends "0" and remark "" is stored with
                // totalfriends "-1". Any other pair is stored as received.
                if("0".equals(total)&&"".equals(remark)) {
                    friend.setTotalfriends("-1");
                }
				mRemoteFriendDBAdapter.updateBuddy(friend);
				
			}
			// The adapter's update is called only when at least one entry was written.
			if(friends.length()>0){
				mRemoteFriendDBAdapter.update();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    private TataHttpRequestThread.TataHttpRequestListener mGetRemoteFriendsListener = new TataHttpRequestThread.TataHttpRequestListener() {

        @Override
        protected void onHttpRequestSucess(String content) {
            // On both success and failure the body or marker is stored before parsing, the
            // "tata_get_remote_friends" broadcast is sent, and the busy flag is cleared last.
            mRemoteFriendsJason =content;
            updateRemoteFriendAdapter();
            sendBroadcast(new Intent("tata_get_remote_friends"));
            mGettingRemoteFriends = false;

        }

        @Override
        protected void onHttpRequestError() {
            // HTTP errors take the same path as exceptions and store "-1", which
            // updateRemoteFriendAdapter then ignores.
            onHttpRequestExecpiton();
        }

        @Override
        protected void onHttpRequestExecpiton() {
            mRemoteFriendsJason = "-1";
            updateRemoteFriendAdapter();
            sendBroadcast(new Intent("tata_get_remote_friends"));
            mGettingRemoteFriends = false;
        }
    };

    /**
     * Sends the current user's display name (URI-encoded) with a fixed password. The result
     * arrives asynchronously in mGetRemoteFriendsListener.
     */
    protected void getRemoteFriends() {

        StringBuffer url = new StringBuffer("http://im.example:8112/user/remote_friends.php")
                .append("?tata=")
                .append(Uri.encode(TataUtils.parseAccountForDiaplay(TataConfig.getTataUserInfo()
                        .getName()))).append("&passwd=")
                .append("PASSWORD_PLACEHOLDER");

        TataHttpRequestThread httpThread = new TataHttpRequestThread(url
                .toString(), mGetRemoteFriendsListener);
        httpThread.starRequest();

        // Set after the request thread has been started. The listener resets it when the request
        // completes.
        mGettingRemoteFriends = true;
    }
    /**
     * Logs out the current account and then clears all cached login state, including the current
     * user in TataConfig.
     */
    protected void logOffIm(){
    	
		accountLogout(
                TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName()), TataContants.IM_PROTOCOL_BELDETIX);
    	clearCache();
    }

	/**
	 * Marks every friend as logged out, empties the three status maps and removes the current user
	 * from TataConfig.
	 */
	private void clearCache() {
		if (friendDBAdapter != null) {
			friendDBAdapter.logOutAllIm();
		}
		imRegisteStatus.clear();
		changeStatus.clear();
		sendAD.clear();
		TataConfig.setTataUserInfo(null);
	}

	/**
	 * Follows the same order as the quit broadcast, except mImAction is left unchanged, and then
	 * asks ActivityManager to restart the package.
	 */
	protected void forceStopService() {
		setImLoginStatus(false);
		prepareQuit();
		imSrvStop();
		this.stopSelf();
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());
	}

	/**
	 * Passes the engine's result straight through and leaves imRegisteStatus unchanged.
	 */
	protected int accountLogout(String name, int type) {
		Log("TaTaImservice account logout:" + name + "protocol:" + type + "\n");

		return imserver.if_im_logout(name, type);
	}

	synchronized int changeStatus(int status) {
		Log("TaTaImservice change status to" + status + "\n");

		// A null account and protocol -1 are passed to the engine, and no per-account status is
		// recorded.
		return imserver.if_im_set_status(null, -1, status);
	}

	synchronized int changeStatus(String userName, int type, int status) {
		Log("TaTaImservice change status to" + status + "\n");
		// The status is recorded before the engine call, whether or not the call succeeds.
		imRegisteStatus.put(userName, status);
		return imserver.if_im_set_status(userName, type, status);
	}

	synchronized String getAccountDisplayName(String username, String protocol) {
		return imserver.if_im_get_account_display_name(username, protocol);
	}

	/**
	 * Each guarded method below returns -1 when the engine has not been started, and otherwise
	 * returns the engine's result.
	 */
	synchronized int denyAccount(String userName) {
		if (imSrv != null) {
			return imserver.if_im_deny_account(userName);
		}
		return -1;
	}

	synchronized int authorizeAccount(String userName) {
		if (imSrv != null) {
			Log("authorizeAccount==>>username is " + userName);
			return imserver.if_im_authorize_account(userName);
		}
		return -1;
	}

	synchronized int removeBuddy(String accountname, int type, String username) {
		if (imSrv != null) {
			return imserver.if_im_remove_buddy(accountname, type, username);
		}
		return -1;
	}

	synchronized int addBuddy(String accountname, int type, String username,
			String alias, String group) {
		if (imSrv != null) {
			return imserver.if_im_add_buddy(accountname, type, username, alias,
					group);
		}
		return -1;
	}

	synchronized int toggleShowOffline() {

		if (imSrv != null) {
			return imserver.if_im_toggle_show_offline_buddy();
		}
		return -1;
	}

	/**
	 * The outgoing message is stored, marked read, in the message database and in recent contacts
	 * before the engine sends it. The local record is written even when the send then fails. The
	 * database is opened and closed for each message.
	 */
	synchronized int sendImMessage(String message, String to, String sender) {
		if (imSrv == null) {
			return -1;
		}

		long currentTime = System.currentTimeMillis();
		TataSipMessage msg = new TataSipMessage(sender, to, IM_CONTACT,
				message, IM_MIME_TYPE, currentTime, 2);
		msg.setRead(true);

		msgLogDB.open();
		msgLogDB.insertMessage(msg);
		msgLogDB.close();

		// The recent-contacts entry takes its timestamp from the same currentTime as the stored
		// message, formatted in the device's default time zone.
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStamp = dfs.format(new Date(currentTime));

		mRecentDBAdapter.addFriendToRecentContact(sender, to, message,
				timeStamp, 0);

		return imserver.if_im_send_message(message, to);
	}

	/**
	 * Before the engine call, the account is marked STATUS_LOGINGING and its changeStatus entry is
	 * set to true. The engine receives the name with "/BeldeTix" added, so "user1" becomes
	 * "user1/BeldeTix".
	 */
	synchronized int accountLogin(String name, String passwd, int protocol) {
		if (imSrv == null) {
			return -1;
		} else {
			imRegisteStatus.put(name, TataContants.STATUS_LOGINGING);
			changeStatus.put(name, true);
			return imserver.if_im_login(name + "/BeldeTix", passwd, protocol);
		}
	}

	synchronized int setAccountAlias(String accountname, String alias, int type) {
		if (imSrv == null) {
			return -1;
		}
		// The engine call takes one more argument, fixed here at 0.
		return imserver.if_im_set_account_alias(accountname, type, alias, 0);
	}
	
	/**
	 * These three setters call the engine without checking imSrv.
	 */
	synchronized int setBuddyAlias(String accountName, int type, String userName, String alias){
		return imserver.if_im_set_buddy_alias(accountName, type, userName, alias);
	}
	
	synchronized int setUserIcon(String accountName, int type, String fileName){
		return imserver.if_im_account_set_head(accountName, type, fileName);
	}

	synchronized int setUserSex(String accountname, int type, int sex){
		return imserver.if_im_account_set_gender(accountname, type, sex);
	}

	/**
	 * Does nothing when the engine is not running. The timer is cancelled before if_im_exit so
	 * that no new ticks are scheduled. After that, imSrv and running are reset and the callback is
	 * stopped and released. Always returns 0.
	 */
	synchronized int imSrvStop() {
		if (running != 0) {

            timer.cancel();
            timer.purge();
            timer = null;

			Log("im Ser Stop imSrv.if_im_exit\n");
			imserver.if_im_exit();

			imSrv = null;
			running = 0;
			setImLoginStatus(false);
			if (TataImReceiver != null) {
				TataImReceiver.stopService();
			}
			TataImReceiver = null;
		}
		return 0;
	}

	public static String getSystemTips() {
		return mSystemTips;
	}

	/**
	 * Null or empty text is ignored, so the previous tip stays.
	 */
	public static void setSystemTips(String systemTips) {
		if (systemTips != null && !"".equals(systemTips)) {
			mSystemTips = systemTips;
		}
	}

	/**
	 * Rebuilds the adapter if onDestroy released it, and calls open on every request.
	 */
	public static TataFriendDBAdapter getFriendDBAdapter() {
		if (friendDBAdapter == null) {
			friendDBAdapter = new TataFriendDBAdapter();
		}

		friendDBAdapter.open();

		return friendDBAdapter;
	}

	/**
	 * Null before onCreate has run and after onDestroy.
	 */
	public static TataRecentContactsDBAdapter getRecentContactsDBAdapter() {
		return mRecentDBAdapter;
	}

	public static RemoteFriendDBAdapter getRemoteFriendDBAdapter() {
		return mRemoteFriendDBAdapter;
	}

    /**
     * Created on first access, so this never returns null unless setTataUserInfo stored null.
     */
    public static TataUserInfo getTataUserInfo() {
        if (mTataUserInfo == null) {
            mTataUserInfo = new TataUserInfo();
        }

        return mTataUserInfo;
    }
    /**
     * Depends on mContext, which is assigned at the start of onCreate.
     */
    public static TataNotifications getNotifyInstance() {
		return TataNotifications.getInstance(mContext);
	}

	public static String getSSID() {
		return mSSID;
	}

	public static void setSSID(String ssid) {
		mSSID = ssid;
	}

	public static void resetSSID() {
		mSSID = "err ssid";
	}

	public static String getOldIpAddress() {
		return oldIPAddress;
	}

	public static void setOldIpAddress(String ip) {
		oldIPAddress = ip;
	}

	public static void setTataUserInfo(TataUserInfo userInfo) {
		mTataUserInfo = userInfo;
	}

	public static String getSelfPhone() {
		return mSelfPhone;
	}

	/**
	 * A null phone is ignored, so the previous value stays. setSMSGatewayPhone behaves the same
	 * way.
	 */
	public static void setSelfPhone(String phone) {
		if (phone != null) {
			mSelfPhone = phone;
		}
	}

	public static String getSMSGatewayPhone() {
		return mSMSGatewayPhonePhone;
	}

	public static void setSMSGatewayPhone(String phone) {
		if (phone != null) {
			mSMSGatewayPhonePhone = phone;
		}
	}

	public static boolean getImLoginStatus() {
		return IM_HAS_LOG_ON;
	}

	public static void setImLoginStatus(boolean on_off) {
		IM_HAS_LOG_ON = on_off;
	}

	public static void setViewingRemoteFrom(String remoteFrom) {
		mViewingRemoteFrom = remoteFrom;
	}

	public static String getViewingRemoteFrom() {
		return mViewingRemoteFrom;
	}

	public static void setHistoryActivityRecord(
			Class<? extends Activity> histActivityRecord) {
		mHistoryActivityRecord = histActivityRecord;
	}

	public static Class<? extends Activity> getHistoryActivityRecord() {
		return mHistoryActivityRecord;
	}

	public static void setNotifyQuit(boolean notifyQuit) {
		mNotifyQuit = notifyQuit;
	}

	public static boolean getNotifyQuit() {
		return mNotifyQuit;
	}

	public static void setCurMsgFrom(String curMsgFrom) {
		mCurMsgFrom = curMsgFrom;
	}

	public static String getCurMsgFrom() {
		return mCurMsgFrom;
	}

	public static void setCurMissedCallFrom(String curMissedCallFrom) {
		mCurMissedCallFrom = curMissedCallFrom;
	}

	public static String getCurMissedCallFrom() {
		return mCurMissedCallFrom;
	}

	public static void setNetworkStatus(int status) {
		NETWORK_STATUS = status;
	}

	public static int getNetworkStatus() {
		return NETWORK_STATUS;
	}

	public static TataUserInfo getmCurrentOperatUser() {
		return mCurrentOperatUser;
	}

	public static void setmCurrentOperatUser(TataUserInfo mCurrentOperatUser) {
		TataImService.mCurrentOperatUser = mCurrentOperatUser;
	}

	/**
	 * Stores the three values together; they are read back through the three getters below.
	 */
	public static void setBackInfo(TataUserInfo backTataUserInfo, int backViewId, String backInfo) {
		TataImService.mBackTataUserInfo = backTataUserInfo;
		TataImService.mBackViewId = backViewId;
		TataImService.mBackInfo = backInfo;
	}
	public static TataUserInfo getBackUserInfo() {
		return mBackTataUserInfo;
	}
	public static int getBackViewId() {
		return mBackViewId;
	}
	public static String getBackInfo() {
		return mBackInfo;
	}

	public static int getImAction(){
		return mImAction;
	}
	/**
	 * Returns null until the first remote-friends request completes, then the response body, or
	 * "-1" after a failure.
	 */
	public static String getRemoteFriendsStr() {
		return mRemoteFriendsJason;
	}

}
