/*
 * Receives events from the native IM layer through the overridden if_im_callback methods and turns
 * each one into database writes, changes to the shared user info and account status map,
 * notifications and broadcast intents. Most handlers read static state kept in TataImService
 * (imRegisteStatus, the login flag, imSrv, the contact being viewed) and use the two adapters
 * fetched in the constructor. initService must run before any callback that broadcasts or opens
 * the database, because those calls go through the service field. initService also starts a
 * background HandlerThread with a WorkerHandler, and stopService stops that thread and clears both
 * fields.
 */
package com.beldetix.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evravex.imserver.TaTaMessageFlags;
import com.evravex.imserver.if_im_callback;
import com.evravex.imserver.tata_buddy;
import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataDBAdapter;
import com.beldetix.db.TataFriendDBAdapter;
import com.beldetix.db.TataRecentContactsDBAdapter;
import com.beldetix.models.TataBuddy;
import com.beldetix.models.TataRecentContact;
import com.beldetix.models.TataSipMessage;
import com.beldetix.tools.TataConfig;
import com.beldetix.utils.Log;
import com.beldetix.utils.TataCompatibility;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TataImCallback extends if_im_callback {

	private static final String TAG="androidBlistCallback";
	
	/**
	 * Set only by initService. Every callback that sends a broadcast or builds a TataDBAdapter
	 * dereferences it.
	 */
	private TataImService service;
	private HandlerThread handlerThread; 
	private WorkerHandler msgHandler;
	
	/**
	 * The what code that WorkerHandler.handleMessage recognises; that handler only logs it.
	 */
	private static final int ON_BUDDYLIST_UPDATE=1;
		
	/**
	 * Static, so each new instance replaces both adapters for every instance with whatever
	 * TataImService returns at construction time.
	 */
	private static TataFriendDBAdapter mFriendDBAdapter;
	private static TataRecentContactsDBAdapter mRecentContactsDBAdapter;
	
	private void Log(String l) {
		Log.d(TAG,"------ "+l+"------");
	}
 

	public TataImCallback() {
		super();
		mFriendDBAdapter = TataImService.getFriendDBAdapter();
		mRecentContactsDBAdapter=TataImService.getRecentContactsDBAdapter();
	}

	@Override
	public void update_blist(tata_buddy buddy) {
		TataBuddy android_buddy=new TataBuddy(buddy);
		boolean updateRecentContacts=false;
		//update DataBase
		if (mFriendDBAdapter.updateBuddy(android_buddy)) {			
			Log.d("----androidcallback----","=============>"+buddy.getName()+":"+buddy.getAlias()+"<===========");
			if (updateRecentContactBuddyByRemoteData(buddy))
				updateRecentContacts=true;

			Intent intent = new Intent(
					"com.beldetix.service.UPDATE_BUDDYLIST_RECEIVED");
			intent.putExtra("recentContants", updateRecentContacts);
			service.sendBroadcast(intent);
		}
	}

	private boolean updateRecentContactBuddyByRemoteData(tata_buddy buddy) {
		return mRecentContactsDBAdapter.updateRecentContactBuddyByRemoteData(buddy);	
	}
	
	private void addFriendToRecentContact(String myaccount,String friendaccount,String subject,
			String lastMsgDate){

		mRecentContactsDBAdapter.addFriendToRecentContact(myaccount,
				friendaccount,subject,lastMsgDate,true);
	}
	
	private void sendUpdateMessageNumber(){
		Intent intent=new Intent("com.beldetix.service.UPDATE_MESSAGE_NUMBER_RECEIVED");
		service.sendBroadcast(intent);
	}
	
	@Override
	public void recv_message(String from, String to, String alias,
			String message, TaTaMessageFlags flags, int mtime) {
		Log("receive message:"+from+"--->"+to+"("+alias+"):"+message);
		// Keep only the part before "/BeldeTix" in the recipient and before the first "/" in the
		// sender. A value without the separator is kept whole.
		String[] tos=to.split("/BeldeTix");
		to=tos[0];
		String[] tempfrom=from.split("/");
		from=tempfrom[0];		
		// One timestamp is used for both the stored message and lastMsgDate, so the recent-contact
		// date matches the saved row.
		long now=System.currentTimeMillis();
		// direction 1: incoming message
		TataSipMessage sipMessage = new TataSipMessage(from, to, alias, message,
				"text/plain", now, 1);
		// A fresh adapter is opened for each message and closed right after the insert.
		TataDBAdapter database = new TataDBAdapter(service);
		database.open();
		database.insertMessage(sipMessage);
		database.close();
		
		Date msgDate = new Date(now);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String lastMsgDate=f.format(msgDate);
		
		Intent intent = new Intent("com.beldetix.service.MESSAGE_RECEIVED");
		// setPackage limits delivery of this intent to the app's own package.
		intent.setPackage(service.getPackageName());
		intent.putExtra(TataSipMessage.FIELD_FROM, sipMessage.getFrom());
		intent.putExtra(TataSipMessage.FIELD_BODY, sipMessage.getBody());
		service.sendBroadcast(intent);
		
		// The unread counter and the recent-contact entry are updated only when the sender differs
		// from the conversation currently on screen. The notification below is shown in every
		// case.
		if (!(from.equals(TataImService.getViewingRemoteFrom()))) {
			//update display only if android_user doesn't view a conversation
			sendUpdateMessageNumber();
			addFriendToRecentContact(to,from,message,
					lastMsgDate);						
		}				
		
		TataImService.getNotifyInstance().showNotify(TataContants.TATA_MSG,null,null,sipMessage);						
	}


	@Override
	public void notify_account_status_changed(String account, int type,
			int status) {
		// Status changes are applied only while the login flag is set. Any exception is logged
		// together with both shared objects and then swallowed, so the native caller always
		// returns normally.
		if(TataImService.getImLoginStatus()){
			try {
				TataImService.imRegisteStatus.put(account, status);
				TataConfig.getTataUserInfo().setStatus(status); 	
				TataImService.getNotifyInstance().showNotify(TataContants.TATA_ALL,null,null,null);
			} catch (Exception e) {
				Log.i("callback_change_status","============>>TataConfig.getTataUserInfo():"+TataConfig.getTataUserInfo());
				Log.i("callback_change_status","============>>TataImService.imRegisteStatus:"+TataImService.imRegisteStatus);
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void notify_account_alias_changed(String account,
			int type, String alias, int gender){
		// The resource suffix is stripped before the compare, so only events for the local user's
		// own account change the profile.
		String accountName=account.split("/BeldeTix")[0];
		if(accountName.equals(TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName()))){
			TataConfig.getTataUserInfo().setAlias(alias);
			TataConfig.getTataUserInfo().setGender(gender);
			TataImService.getNotifyInstance().showNotify(TataContants.TATA_ALL,null,null,null);
		}
	}
	

	@Override
	public void notify_account_signed_on(String username, String alias,
			int sex, String icon_path, String user_info, String protocol, int on) {
		Log("notify_account_signed_on"+username+"("+alias+")::"+protocol+":"+on);
		Log("userInfo ===>"+user_info);
		// During a logout this event is only logged.
		if(TataImService.getImAction()==TataImService.LOGOUT_ACTION){
			Log("userInfo ===>===>===>");
		}else{
			if (username==null)
				return;
			String[] accounts=username.split("/BeldeTix");
			String account=accounts[0];
			Log(icon_path);
			
			// Example values of on: 1 marks the account online, sets the login flag, changes the
			// service status and broadcasts the token-clear intent. Then the profile is copied and
			// friend info is loaded. -1 copies the profile with OFFLINE status and loads friend
			// info, but the block at 195 then skips it. Any other value, such as 2, skips this
			// block and only shows the notification below when imSrv is set.
			if (on==1||on==-1){
				if (on==1){
					TataImService.imRegisteStatus.put(account, TataContants.STATUS_ONLINE);
					TataImService.setImLoginStatus(true);
					service.changeStatus(TataContants.STATUS_ONLINE);	
					
					//send intent message to clear imManager token
					Intent intent=new Intent("beldetix_clear_token_from_server");
					service.sendBroadcast(intent);	
				}
					
				// The profile fields are copied only when an alias came with the event and the
				// account is the local user.
				if (alias!=null){
					if (account.equals(TataUtils.parseAccountToReal(TataConfig.getTataUserInfo().getName()))){
						TataConfig.getTataUserInfo().setAlias(alias);
						TataConfig.getTataUserInfo().setGender(sex);
						TataConfig.getTataUserInfo().setIconPath((icon_path==null)?"":icon_path);
						if (on==1)
						   TataConfig.getTataUserInfo().setStatus(TataContants.STATUS_ONLINE); 					
						else
						   TataConfig.getTataUserInfo().setStatus(TataContants.STATUS_OFFLINE);
								
					}
				}			
				mRecentContactsDBAdapter.loadFriendInfoFromDB(account);					
			}
					
			if (on!=-1) {
				if (TataImService.imSrv!=null) {
					if (on == 0){
						TataImService.setImLoginStatus(false);
						// An empty protocol leaves buddy statuses unchanged and sends no
						// buddy-list broadcast.
						if (!"".equals(protocol)) {
							mFriendDBAdapter.refreashBuddyStatus(TataContants.STATUS_OFFLINE);
							mRecentContactsDBAdapter.refreashBuddyStatus(TataContants.STATUS_OFFLINE);
							//send intent message
							Intent intent = new Intent(
									"com.beldetix.service.UPDATE_BUDDYLIST_RECEIVED");
							service.sendBroadcast(intent);
						}
					
						// The new status depends on the status stored before. A sign-off while the
						// account was still logging in, or had already failed, becomes
						// LOGIN_FAILD; any other earlier status becomes OFFLINE. If the lookup
						// throws, the status falls back to LOGIN_FAILD.
						int status;
						try {
							status = TataImService.imRegisteStatus.get(account);
							if (status ==TataContants.STATUS_LOGINGING || status ==TataContants.STATUS_LOGIN_FAILD)
								status = TataContants.STATUS_LOGIN_FAILD;
							else 
								status = TataContants.STATUS_OFFLINE;
						} catch (Exception e) {
							status = TataContants.STATUS_LOGIN_FAILD;
						}
						TataImService.imRegisteStatus.put(account, status);	
						TataConfig.getTataUserInfo().setStatus(status);
					}
					TataImService.getNotifyInstance().showNotify(TataContants.TATA_ALL,null,null,null);
				} 
				
			}		
						
		}
	}

	@Override
	public void add_buddy_successed(String name,String alias, String group) {
		Log("add_buddy_successed"+name+"("+alias+"):"+alias+":"+group);
		
		// The recent-contact text is the alias followed by a fixed literal.
		String recentMessage=alias+"\u521a\u548c\u4f60\u6210\u4e3a\u597d\u53cb\u54e6\uff01";
		
		TataRecentContact.addRecentRecord(name,service,recentMessage,alias);
	}
	
	@Override
	public void notify_granted_account(String account, int type, String username){
		Log("android im call back " + account + "username" + username);
		// The display form of the username is used both as the message prefix, before the resource
		// string, and as the record alias.
		String recentMessage=TataUtils.parseAccountForDiaplay(username)
				+service.getResources().getString(R.string.add_buddy_success);
		TataRecentContact.addRecentRecord(username,service,recentMessage,TataUtils.parseAccountForDiaplay(username));
		sendUpdateMessageNumber();
    }

	@Override
	public void remove_buddy_successed(String account, String username) {
		Log("remove_buddy_successed + account : " + account+ "-----username:"+username);
		
		// Both the friend table and the recent-contact status are cleared. Then one broadcast
		// refreshes the buddy list and another refreshes the message count.
		if (TataImService.imSrv != null) {
			mFriendDBAdapter.removeBuddy(username);
			TataRecentContactsDBAdapter recentAdapter=TataImService.getRecentContactsDBAdapter();
			recentAdapter.removeRecentContactBuddyStatus(username);
			
			//send intent message
			Intent intent = new Intent(
					"com.beldetix.service.UPDATE_BUDDYLIST_RECEIVED");
			service.sendBroadcast(intent);
			sendUpdateMessageNumber();
		}
	}
	
	@Override
	public void notify_add_account(String name,
			int type, String alias, String message,int onlist) {
		Log("notify_add_account"+name+"("+alias+"):"+message);
		// With onlist 0, the requester is stored as an offline buddy through update_blist, which
		// broadcasts only if the database reports a change. The add-request broadcast below is
		// sent for every value of onlist.
		if(0==onlist) // add it to the buddy list directly
		{
			tata_buddy buddy=new tata_buddy();
			buddy.setName(name);
			buddy.setStatus(TataContants.STATUS_OFFLINE);
			update_blist(buddy);
		}
		
		Intent intent = new Intent("com.beldetix.service.ADD_REQUEST_RECEIVED");
		intent.setPackage(service.getPackageName());
		intent.putExtra("account.name", name);
		intent.putExtra("account.alias", alias);
		intent.putExtra("message_body", message);
		service.sendBroadcast(intent);
	}

	@Override
	public void notify_denied_account(String account,
			int type, String username) {
		Log("notify denied one buddy: " + account +"-username:"+username);	
				
		// Only the friend table changes here, and only the message-count broadcast is sent, with
		// no buddy-list refresh.
		if (TataImService.imSrv != null) {
			mFriendDBAdapter.removeBuddy(username);		
			sendUpdateMessageNumber();	
		}		 		
	}

	@Override
	public void debug_info(String string) {
		Log.d("libtataim.so",string);
	}

	/**
	 * The thread and the handler are each created only when absent, so a repeat call replaces only
	 * the service. After stopService both are null again, so the next call creates new ones.
	 */
	public void initService(TataImService srv) {
		service = srv;
		if (handlerThread == null) {
			handlerThread = new HandlerThread("TataImAsyncWorker");
			handlerThread.start();
		}

		if (msgHandler == null) {
			msgHandler = new WorkerHandler(handlerThread.getLooper());
		}
	}

	public void stopService() {
		if (handlerThread != null) {

			boolean jointhread = true;

			// When TataCompatibility.isCompatible(5) holds, quit is called through reflection, and
			// success skips the join. Otherwise, or if reflection throws, the code waits at most
			// 500 ms for the thread to end.
			if (TataCompatibility.isCompatible(5)) {
				try {
					Method quitMethod = handlerThread.getClass().getDeclaredMethod("quit");
					quitMethod.invoke(handlerThread);
					jointhread = false;

				} catch (Exception e) {
					Log("Something is wrong with api level declared use fallback method");
				}

			}

			if (jointhread){
				if (handlerThread.isAlive()){
					try {
						handlerThread.join(500);
					} catch (Exception e) {
						Log("Can t finish handler thread....");
					}
				}

			}
			handlerThread = null;
		}
		msgHandler = null;
	}

	/**
	 * Runs on the background looper created in initService.
	 */
	private class WorkerHandler extends Handler {

		public WorkerHandler(Looper looper) {
			super(looper);
			Log("Create async worker !!!");
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case ON_BUDDYLIST_UPDATE:
				Log("enter on buddylist update message in TataImAsyncWorker !!!");
				break;

			default:
				break;
			}
		}

	}
	
}
