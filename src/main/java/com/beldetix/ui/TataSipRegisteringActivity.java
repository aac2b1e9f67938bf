/*
 * Runs the SIP sign-in screen. onCreate takes the name and password from the launching intent,
 * rewrites the stored account with them, registers a receiver for registration-change broadcasts
 * and shows a progress dialog. onResume binds the SIP and IM services, and the SIP connection asks
 * the service to re-add all accounts. Each later broadcast makes onRegistrations read the
 * account's state. A 200 with a positive expiry records the login with its password, starts IM and
 * moves on; a 401, any other final code, or BACK on the dialog records it without the password and
 * returns to the login screen. Every exit path unregisters the receiver.
 */
package com.beldetix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataDBAdapter;
import com.beldetix.models.Account;
import com.beldetix.models.AccountInfo;
import com.beldetix.models.TataLoginRecord;
import com.beldetix.models.TataUserInfo;
import com.beldetix.service.ITataImService;
import com.beldetix.service.ITataSipService;
import com.beldetix.service.TataImService;
import com.beldetix.service.TataSipService;
import com.beldetix.tools.TataConfig;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.utils.TataPreferencesWrapper;
import com.beldetix.widgets.TataActivityTitleBar;

import java.util.List;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_cred_data_type;
import org.pjsip.pjsua.pjsip_cred_info;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

/**
 * 注册Sip的类
 */
public class TataSipRegisteringActivity extends TataBaseActivity
{
	/**
	 * These screens are passed to tataStartActivity by their simple class names, not as classes.
	 */
	private static final Class<?> TATA_FRIENDBUDDY_ACTION = TataFriendBuddyListActivity.class;
	private static final Class<?> TATA_USER_GUID_ACTION = TataUserGuidActivity.class;
	private static final Class<?> TATA_LOGIN_ACTION = TataLoginActivity.class;

	private TataPreferencesWrapper mPreferenceWrapper = null;
	private TataDBAdapter db;

	/**
	 * This is the single account row this screen writes. onCreate sets it before the receiver
	 * exists, so onRegistrations can always read its id.
	 */
	private Account mAccount;

	private ITataSipService mSipService;
	private ITataImService mImService;

	private ProgressDialog mProgressDialogEx;
	private BroadcastReceiver mRegistrationStatusReceiver;

	private EditText mUserNameEdit;
	private EditText mPasswordEdit;
	private String mUserName;
	private String mPassword;

	/**
	 * This is the parent activity when the screen is hosted inside another one, else this
	 * activity; the dialog is shown and the services are bound and unbound through it.
	 */
	private Activity mContext;

	private ServiceConnection mImConnection = new ServiceConnection()
	{

		public void onServiceConnected(ComponentName className,
				IBinder service)
		{
			// onRegistrations checks this for null and sends a relogin broadcast instead while it
			// is unset.
			mImService = ITataImService.Stub.asInterface(service);

		};

		public void onServiceDisconnected(ComponentName arg0)
		{
			mImService = null;
		};

	};

	private ServiceConnection mSipConnection = new ServiceConnection()
	{

		public void onServiceConnected(ComponentName className,
				IBinder service)
		{
			mSipService = ITataSipService.Stub.asInterface(service);

			try
			{
				// Runs on every bind. The account rewritten in onCreate is already in the database
				// here, since onCreate comes before onResume.
				mSipService.reAddAllAccounts();
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		};

		public void onServiceDisconnected(ComponentName arg0)
		{
			// Cleared so that onRegistrations returns early until the service binds again.
			mSipService = null;
		};

	};

	/**
	 * Comes from the "login_info" extra and may be null, in which case updateLastLoginRecorder
	 * writes no history row.
	 */
	private TataLoginRecord mLastLoginRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (getParent() != null)
		{
			mContext = getParent();
		} else
		{
			mContext = this;
		}

		setContentView(R.layout.login_ui_layout);
		// Both values come only from the launching intent; either is null if its extra is absent,
		// and buildNewAccount uses them as they are.
		mUserName = getIntent().getStringExtra("account.name");
		mPassword = getIntent().getStringExtra("account.password");

		mUserNameEdit = (EditText) findViewById(R.id.numberInput);
		mPasswordEdit = (EditText) findViewById(R.id.passwordInput);

		mUserNameEdit.setText(mUserName);
		mPasswordEdit.setText(mPassword);

		CheckBox remberPswBox = (CheckBox) findViewById(R.id.toRemberPsw);
		remberPswBox.setChecked(true);
		CheckBox autoCheckBox = (CheckBox) findViewById(R.id.autoLogin);
		autoCheckBox.setChecked(true);

		// Both boxes are forced checked, then hidden, so this screen takes no choice from them.
		remberPswBox.setVisibility(View.INVISIBLE);
		autoCheckBox.setVisibility(View.INVISIBLE);

		TataActivityTitleBar titleBar = (TataActivityTitleBar) findViewById(R.id.titleBar);
		titleBar.getLeftButton().setVisibility(View.INVISIBLE);

		titleBar.getRightButton().setText(getString(R.string.login_button));
		titleBar.getTitleDescription().setText(getString(R.string.login_titile));
		titleBar.getRightButton().setBackgroundResource(
				R.drawable.tata_mainapplication_btn);
		// Runs before the receiver is registered and before onResume binds the services, so the
		// rewritten account is stored before any status is polled.
		setAccountInfomationToDB();

		mRegistrationStatusReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				log("onReceive");
				onRegistrations();
			}
		};
		// Only senders holding the app's broadcast permission reach this receiver. Every broadcast
		// just triggers a fresh poll of the account state.
		registerReceiver(mRegistrationStatusReceiver, new IntentFilter(
				"com.beldetix.service.REGISTRATION_CHANGED"), TataContants.APP_BROADCAST_PERMISSION, null);
		// The dialog stays up until onRegistrations reaches a final outcome or BACK is pressed on
		// it.
		showProcessBarEx(getString(R.string.im_logining));
	}

	@Override
	protected void onDestroy()
	{
		log("onDestory");
		unregistRegistReceiver();
		super.onDestroy();
	}

	/**
	 * Nulling the field after unregistering lets the four exit paths and onDestroy all call this
	 * without unregistering twice.
	 */
	private void unregistRegistReceiver()
	{
		if (mRegistrationStatusReceiver != null)
		{
			unregisterReceiver(mRegistrationStatusReceiver);
			mRegistrationStatusReceiver = null;
		}
	}

	protected void showProcessBarEx(String text)
	{
		if (null == mProgressDialogEx)
		{
			// Indeterminate and not cancelable, so BACK is seen only by the key listener below.
			mProgressDialogEx = ProgressDialog.show(mContext, "", text, true,
					false);
			mProgressDialogEx.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						hideProcessBarEx();
						// Failures, including a service not yet bound, are ignored so that
						// cancelling always returns to the login screen; each is logged off apart.
						try
						{
							mSipService.logOffSip();
						} catch (Exception e)
						{
						}
						try
						{
							mImService.logOffIm();
						} catch (Exception e)
						{
						}
						// The login did not finish, so it is recorded without the password.
						updateLastLoginRecorder(false);
						Intent canceledIntent = new Intent();
						canceledIntent.putExtra("canceled_login_sip", true);
						tataStartActivity(TATA_LOGIN_ACTION.getSimpleName(),
								canceledIntent);
						unregistRegistReceiver();
					}
					// Returning false leaves the key event unconsumed.
					return false;
				}
			});
		} else
		{
			// Only reached while a dialog still exists; after hideProcessBarEx nulls it, the next
			// call builds a new one.
			mProgressDialogEx.show();
		}
	}

	//把账号信息存入数据库
	private void setAccountInfomationToDB()
	{
		// getExtras() is called unchecked, so the activity must be started with extras.
		mLastLoginRecord = (TataLoginRecord) getIntent().getExtras().get(
				"login_info");
		if (db == null)
		{
			db = new TataDBAdapter(this);
		}

		db.open();
		// 30856 is the same id that buildNewAccount assigns and onRegistrations queries, so only
		// one row is kept. An existing row is deleted and reinserted with the current credentials
		// rather than edited.
		mAccount = db.getAccount(30856L);
		List<Account> accounList = db.getListAccounts();
		if (mAccount == null)
		{
			mAccount = new Account();
			mAccount = buildNewAccount(mAccount);
			db.insertAccount(mAccount);
		} else
		{
			// The list is only logged; nothing else reads it.
			log("List<Account> accounList.size()" + accounList.size());
			db.deleteAccount(mAccount);
			mAccount = buildNewAccount(mAccount);
			db.insertAccount(mAccount);
		}

		db.close();

	}

	protected void hideProcessBarEx()
	{
		if (mProgressDialogEx != null)
		{
			// The field is nulled so that the next showProcessBarEx builds a fresh dialog.
			mProgressDialogEx.dismiss();
			mProgressDialogEx = null;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Unbinding must use the same context that bound in onResume, connected yet or not.
		mContext.unbindService(mSipConnection);
		// Cleared here because unbindService does not call onServiceDisconnected.
		mSipService = null;

		mContext.unbindService(mImConnection);
		mImService = null;

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Binding on each resume and unbinding on each pause holds the services only while the
		// screen is in front. BIND_AUTO_CREATE creates a service that is not yet running.
		Intent sipServiceIntent = new Intent(mContext, TataSipService.class);
		Intent imServiceIntent = new Intent(mContext, TataImService.class);

		mContext.bindService(sipServiceIntent, mSipConnection,
				Context.BIND_AUTO_CREATE);
		mContext.bindService(imServiceIntent, mImConnection,
				Context.BIND_AUTO_CREATE);

	}

	/**
	 * Publishes the account and a new user info to TataConfig, then rewrites the login history so
	 * that the current user's record replaces the previous last one. For example, if "a" was last
	 * and "b" already has a row, "a" is demoted and b's row is overwritten in place. If "b" has no
	 * row, "a" is demoted and a new row for "b" is inserted.
	 */
	private void updateLastLoginRecorder(boolean sipok)
	{
		TataConfig.loginAccountInfo = mAccount;
		TataConfig.setTataUserInfo(new TataUserInfo());
		TataConfig.getTataUserInfo().setName(mUserName);

		//如果注册成功缓存密码
		if (sipok)
		{
			TataConfig.getTataUserInfo().setPassword(mPassword);
		} else
		{
			TataConfig.getTataUserInfo().setPassword("");
		}

		TataConfig.getTataUserInfo().setAlias(mUserName);
		if (db == null)
		{
			db = new TataDBAdapter(this);
		}
		db.open();
		// With no record extra, only TataConfig is updated.
		if (mLastLoginRecord != null)
		{
			//针对登录过的账号
			TataLoginRecord storedRecord = db.getLoginRecordByName(mLastLoginRecord
					.getUserName());
			if (storedRecord == null)
			{
				// This name has no row yet, so the previous last record, if any, is demoted and a
				// new row is inserted.
				storedRecord = db.getLastRecord();
				if (storedRecord != null)
				{
					storedRecord.setLastRecord(TataContants.LOGIN_NOT_LAST_RECORD);
					if (!sipok)
					{
						// On failure the demoted record also loses its saved password.
						storedRecord.setPassword("");
					}
					db.updateLoginRecord(storedRecord);
				}
				if (!sipok)
				{
					mLastLoginRecord.setPassword("");
				}
				db.insertRecord(mLastLoginRecord);
			} else
			{
				TataLoginRecord lastLoginRecord = db.getLastRecord();
				// The previous last record is demoted only when it belongs to another user. When
				// it is the same user, it is overwritten below anyway.
				if (lastLoginRecord != null
						&& !lastLoginRecord.getUserName().equals(
								storedRecord.getUserName()))
				{
					lastLoginRecord.setLastRecord(TataContants.LOGIN_NOT_LAST_RECORD);
					if (!sipok)
					{
						lastLoginRecord.setPassword("");
					}
					db.updateLoginRecord(lastLoginRecord);
				}
				if (!sipok)
				{
					mLastLoginRecord.setPassword("");
				}
				// Reusing the stored id makes the update overwrite that row instead of adding a
				// second row for the same name.
				mLastLoginRecord.setId(storedRecord.getId());

				db.updateLoginRecord(mLastLoginRecord);
			}
		}
		db.close();
	}

	protected void onRegistrations()
	{
		log("onRegistrations" + mAccount.id);
		// Broadcasts that arrive before the service binds are dropped; a later broadcast must
		// trigger the poll again.
		if (mSipService == null)
		{
			return;
		}

		AccountInfo accountInfo = null;

		try
		{
			// A RemoteException leaves accountInfo null, which is handled like a missing or
			// inactive account.
			accountInfo = mSipService.getAccountInfo(30856);
		} catch (RemoteException e)
		{
		}

		if (accountInfo == null || !accountInfo.isActive())
		{
			return;
		}

		String pjStat = accountInfo.getStatusText();
		log("pjStat : " + pjStat);

		if (accountInfo.getAddedStatus() != pjsuaConstants.PJ_SUCCESS)
		{
			return;
		}
		pjsip_status_code statusCode = accountInfo.getStatusCode();

		// Only a 200 with an expiry above zero counts as signed in. A 200 with expiry 0, or a 100
		// or 180 provisional code, changes nothing, and the dialog waits for the next broadcast.
		if (statusCode == pjsip_status_code.PJSIP_SC_OK)
		{
			log("Now mAccount " + mAccount.display_name + " has expires "
					+ accountInfo.getExpires());
			if (accountInfo.getExpires() > 0)
			{
				log("updateRegistrations : " + pjStat);
				updateLastLoginRecorder(true);
				//ims 数据的更新
				try
				{
					if (mImService != null)
					{
						mImService.addAllImAccount();
					} else
					{
						// The IM service is not bound yet: its relogin broadcast signs on instead
						sendBroadcast(new Intent("com.beldetix.service.relogin"));
					}
				} catch (RemoteException re)
				{
					re.printStackTrace();
				}
				TataSipService.SIP_OUT = false;
				hideProcessBarEx();
				mPreferenceWrapper = TataPreferencesWrapper
						.getPreWrapper(TataSipRegisteringActivity.this);
				// The user guide is shown after each successful sign-in until the preference
				// records it as read; after that, the buddy list is shown.
				if (!mPreferenceWrapper.getHasReadUserGuid())
				{

					tataStartActivity(TATA_USER_GUID_ACTION.getSimpleName());
				} else
				{
					tataStartActivity(TATA_FRIENDBUDDY_ACTION.getSimpleName());
				}
				unregistRegistReceiver();
			}
		} else if (statusCode == pjsip_status_code.PJSIP_SC_PROGRESS
				|| statusCode == pjsip_status_code.PJSIP_SC_TRYING)
		{

		} else if (statusCode == pjsip_status_code.PJSIP_SC_UNAUTHORIZED)
		{
			// A 401 means the server refused the credentials. The user goes back to the login
			// screen with the "canceled_login_sip" flag set.
			log("username or mPassword error");
			Toast.makeText(TataSipRegisteringActivity.this,
					getString(R.string.auth_faild), Toast.LENGTH_SHORT).show();

			updateLastLoginRecorder(false);
			hideProcessBarEx();
			Intent canceledIntent = new Intent();
			canceledIntent.putExtra("canceled_login_sip", true);
			tataStartActivity(TATA_LOGIN_ACTION.getSimpleName(),
					canceledIntent);
			unregistRegistReceiver();
		} else
		// other sip problem have not control
		{
			// Any other final code is reported as a network error and handled like the 401 case.
			log("network error");
			Toast.makeText(TataSipRegisteringActivity.this,
					getString(R.string.login_faild_network_error),
					Toast.LENGTH_SHORT).show();

			updateLastLoginRecorder(false);
			hideProcessBarEx();
			Intent canceledIntent = new Intent();
			canceledIntent.putExtra("canceled_login_sip", true);

			tataStartActivity(TATA_LOGIN_ACTION.getSimpleName(),
					canceledIntent);
			unregistRegistReceiver();
		}
	}

	public Account buildNewAccount(Account account)
	{
		// The id must match the one used by the database lookup and by getAccountInfo, or
		// onRegistrations would query a different account.
		account.id = 30856;
		account.display_name = "BeldeTix";
		account.cfg
				.setId(pjsua
						.pj_str_copy("<sip:" + TataUtils.parseAccountToReal(mUserName)
								+ ">"));

		pj_str_t regUri = pjsua.pj_str_copy("sip:voip.example");
		account.cfg.setReg_uri(regUri);
		account.cfg.setProxy_cnt(1);

		pj_str_t[] proxies = account.cfg.getProxy();
		proxies[0] = regUri;
		account.cfg.setProxy(proxies);

		pjsip_cred_info credentials = account.cfg.getCred_info();
		account.cfg.setCred_count(1);
		// In pjsip, the realm "*" lets this credential answer a challenge from any realm.
		credentials.setRealm(pjsua.pj_str_copy("*"));
		credentials.setUsername(getPjText(mUserName));
		// The password goes in as plain data, as the data type set below declares.
		credentials.setData(getPjText(mPassword));
		credentials.setScheme(pjsua.pj_str_copy("Digest"));
		credentials.setData_type(pjsip_cred_data_type.PJSIP_CRED_DATA_PLAIN_PASSWD
				.swigValue());

		// pjsip reads both values in seconds: the registration expiry requested and the keep-alive
		// interval.
		account.cfg.setReg_timeout(400);
		//keep alive
		account.cfg.setKa_interval(110);
		// With contact rewrite at 0, pjsua keeps the configured Contact rather than the address
		// the server reports back.
		account.cfg.setAllow_contact_rewrite(0);

		account.cfg.setProxy_cnt(0);
		return account;

	}

	protected pj_str_t getPjText(String text)
	{
		return pjsua.pj_str_copy(text);
	}

	/**
	 * Swallowing BACK and HOME keeps the user here until registration resolves. While the dialog
	 * is showing, BACK goes to the dialog's own listener, which cancels the sign-in.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//强制拦截返回键和HOME键
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			return true;
		} else if (KeyEvent.KEYCODE_HOME == keyCode)
		{
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onAttachedToWindow()
	{
		// The keyguard window type, so that HOME reaches onKeyDown. Hosted in the launcher's group,
		// this screen's window is never added itself, so only its attributes change.
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

}
