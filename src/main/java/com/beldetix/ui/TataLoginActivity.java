/*
 * Drives the login screen: it restores the last saved account into the form, gates every login on
 * the user-agreement flag and on a one-time server version check, and hands the credentials to the
 * registering activity. onCreate starts the version request and the first-run setup. onResume
 * reloads the saved record and calls preCheckLogin, which logs in automatically when the saved
 * record asked for it. The static enableLogin stays false until the version reply is handled or
 * the update dialog is answered, so login() does nothing before then. A reply announcing a newer
 * version opens a dialog that installs a cached package, opens a browser download, or broadcasts a
 * quit request.
 */
package com.beldetix.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataDBAdapter;
import com.beldetix.models.TataLoginRecord;
import com.beldetix.service.TataCheckFileService;
import com.beldetix.service.TataDeviceStateReceiver;
import com.beldetix.service.TataHttpRequestThread;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.utils.Log;
import com.beldetix.utils.MD5;
import com.beldetix.utils.TataCompatibility;
import com.beldetix.utils.TataPreferencesWrapper;
import com.beldetix.widgets.TataActivityTitleBar;

import java.io.File;
import java.io.IOException;

public class TataLoginActivity extends TataBaseActivity implements View.OnClickListener {
    private String TAG = "TataLoginActivity";
    /**
     * Menu id for the clear-account item that onPrepareOptionsMenu adds.
     */
    private static final int CLEAR_ACCOUNT = Menu.FIRST + 1;

    /**
     * States held in mAutoLoginAction: NONE until getUserLoginInfo finds a saved auto-login
     * record, NEED_TODO until login() hands off, then DONE so that later resumes do not log in
     * again.
     */
    private static final int LOGIN_ACTION_NONE = 0;
    private static final int LOGIN_ACTION_NEED_TODO = 1;
    private static final int LOGIN_ACTION_DONE = 2;

    /**
     * Target activities are launched by their simple class name through tataStartActivity.
     */
    private static final Class<TataSipRegisteringActivity> TATA_REGISTERING_ACTION = TataSipRegisteringActivity.class;
    private static final Class<TataAboutActivity> TATA_ABOUT_ACTION = TataAboutActivity.class;
    private static final Class<TataApplayAccountActivity> TATA_APPLY_ACCOUNT_ACTION = TataApplayAccountActivity.class;
    private static final Class<TataAgreementActivity> TATA_USER_AGREEMENT_ACTION = TataAgreementActivity.class;

    private ImageButton mAboutButton;
    private EditText mUserNameEdit;
    private EditText mPasswordEdit;
    private CheckBox mRemberPswBox;
    private CheckBox mAutoCheckBox;
    private Button applayAccountButton;
    /**
     * True when the screen is opened after a successful account application; onResume then skips
     * loading the saved record, so the new number filled in by checkStartFromApplyAccount is kept.
     */
    private boolean mFromApplySuccess;
    private int mAutoLoginAction;
    private TataActivityTitleBar mTitleBar;
    private Button mLoginButton;
    private TataDBAdapter db;
    private SharedPreferences prefs;
    private TataPreferencesWrapper pre;
    private static String mLocalVersion = null; // 本地软件版本
    public static String mServerVersion = null; // 服务器软件版本
    /**
     * Parsed from the version reply: 0 lets the user skip the update and go on to log in, while 1
     * makes declining or backing out broadcast a quit request.
     */
    public static int force = 0; // 服务器端控制强制升级
    public static String mFeatures = null; // 服务器端版本新特性说明
    private static String textOnCenterMessage = ""; // 存放新版本内容说明，供打开升级对话框时使用
    private Dialog dialog;
    /**
     * Download address and expected MD5 from the version reply, both read by checkAndDownloadFile.
     */
    private static String mDownloadFileUri = null;
    /**
     * Static, so the version request is sent at most once per process, even if the activity is
     * created again.
     */
    private static boolean updateReques = false;
    /**
     * Static gate read by login(); it is set true once the version check finishes or the update
     * dialog is answered, and nothing in this class sets it back to false.
     */
    private static boolean enableLogin = false;
    private static String mMD5Value = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_ui_layout);
        Log.i("login","====================>>come in login create<<========================");
        // check the server for a newer version
        updateHttpRequest();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        pre = TataPreferencesWrapper.getPreWrapper(mContext);

        mUserNameEdit = (EditText) findViewById(R.id.numberInput);
        mPasswordEdit = (EditText) findViewById(R.id.passwordInput);
        mRemberPswBox = (CheckBox) findViewById(R.id.toRemberPsw);
        // Both boxes start checked and are then hidden, and nothing in this class unchecks them,
        // so every record built by login() carries remember-password and auto-login.
        mRemberPswBox.setChecked(true);
        mAutoCheckBox = (CheckBox) findViewById(R.id.autoLogin);
        mAutoCheckBox.setChecked(true);
        mAboutButton = (ImageButton) findViewById(R.id.aboutId);
        applayAccountButton = (Button) findViewById(R.id.applayAccount);
        mLoginButton = (Button) findViewById(R.id.loginButton);
        applayAccountButton.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mAboutButton.setOnClickListener(this);
        mAutoCheckBox.setOnClickListener(this);

        // 去掉记住密码和自动登录按钮
        mRemberPswBox.setVisibility(View.INVISIBLE);
        mAutoCheckBox.setVisibility(View.INVISIBLE);
        
        mTitleBar = (TataActivityTitleBar) findViewById(R.id.titleBar);
        mTitleBar.getLeftButton().setVisibility(View.INVISIBLE);
        mTitleBar.getRightButton().setText(getString(R.string.login_button));
        mTitleBar.getTitleDescription().setText(getString(R.string.login_titile));
        mTitleBar.getRightButton().setBackgroundResource(
                R.drawable.tata_mainapplication_btn);
        mTitleBar.setRightOnClickListener(mRightButtonOnClickListener);
        // Registered before the form is filled, so any later change to the user name clears the
        // password; code that restores both fields must set the name first.
        mUserNameEdit.addTextChangedListener(mUserNameTextWatcher);
        // Reads extras from the launching intent, so it must run after the views are bound.
        checkStartFromApplyAccount(getIntent());
       
       
        // The directory also serves as a first-run marker; see makeDirectoryInOS.
        makeDirectoryInOS(); // 在数据盘创建目录
        uploadUserAgent();
        // The agreement dialog appears on every create until the user has accepted it.
        if(!pre.getHasReadUserAgreement()){
        	alertUserAgreement();
        }
    }
    
    @Override
    protected void onResume() {
    	Log.i("login","====================>>come in onResume<<========================");
        super.onResume();
        if (!mFromApplySuccess) {
            getUserLoginInfo();
        }
        // Runs on every resume, so coming back to this screen re-enables a form that a successful
        // login() left disabled.
        preCheckLogin();
    }
    
    
    /**
     * Logs in automatically when the saved record asked for it, unless the launching intent
     * carries not_need_auto_login or canceled_login_sip, or the agreement has not been read. The
     * form is re-enabled in either case. Returns false if anything throws, and the widgets then
     * keep their current state.
     */
    private boolean preCheckLogin(){
    	try {
    		if (!this.getIntent().getBooleanExtra("not_need_auto_login", false)&&pre.getHasReadUserAgreement()) {
				if(mAutoLoginAction==LOGIN_ACTION_NEED_TODO
						&&!this.getIntent().getBooleanExtra("canceled_login_sip", false)){
					login();
				}
			}
    		enableWidgets();
    		return true;
		} catch (Exception e) {
			return false;
		}
    	
    }
    
    //是否已经同意协议
    private void alertUserAgreement() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
        View layout = inflater.inflate(R.layout.user_agreement_dialog, null); 
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			final AlertDialog dialog  = builder.create();
			dialog.setIcon(android.R.drawable.ic_menu_more);
			Button acceptButton = (Button) layout.findViewById(R.id.sureAddfriendButton);
			dialog.setTitle(getString(R.string.user_nust_agree));
		
			dialog.show();
			TextView userAgreement = (TextView)layout.findViewById(R.id.userAgreementLink);
			userAgreement.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					tataStartActivity(TATA_USER_AGREEMENT_ACTION.getSimpleName());
					
				}
			});
			acceptButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					pre.setPreferenceBooleanValue("has_read_user_agreement", true);
				}
			});
	}

    @Override
    protected void onRestart() {
    	Log.i("login","====================>>restart login<<========================");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("login","====================>>restart login<<========================");
    }

    @Override
    protected void onDestroy() {
    	Log.i("login","====================>>destroy login<<========================");
        super.onDestroy();
    }

    /**
     * Loads the most recent stored login record into the form. The record is read before the table
     * is emptied, so swapping those calls would always find nothing. A remember-password value of
     * 0 means the password is kept, matching what login() stores. The name is set before the
     * password because the text watcher clears the password on every name change.
     */
    private void getUserLoginInfo() {
        log("db is " + db);
        if (db == null) {
            db = new TataDBAdapter(mContext);
        }
        db.open();
        TataLoginRecord loginRecord = db.getLastRecord();
        db.deleteAllAccount(); // 只允许存储一个账号
        db.close();
        if (loginRecord == null) {
            mUserNameEdit.setText("");
            mPasswordEdit.setText("");
        } else if (loginRecord.getRemberPsw() == 0) {
            mUserNameEdit.setText(loginRecord.getUserName());
            mPasswordEdit.setText(loginRecord.getPassword());
            mRemberPswBox.setChecked(true);
            if (TataContants.LOGIN_AUTO_LOGIN.equals(loginRecord.getAutoLogin())) {
                mAutoCheckBox.setChecked(true);
                // A login_error extra suppresses auto-login. The NONE check keeps a DONE state
                // from being turned back into NEED_TODO.
                if (!this.getIntent().getBooleanExtra("login_error", false)) {
                    // 被踢后不需要登陆,在此处代码作用是，如果上次非被踢下线且自动登陆就自动执行登陆动作。
                    if (mAutoLoginAction == LOGIN_ACTION_NONE) {
                        mAutoLoginAction = LOGIN_ACTION_NEED_TODO;
                    }
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt each time it opens, so the single item is never added
        // twice.
        menu.clear();
        MenuItem clearAccount =  menu.add(0, CLEAR_ACCOUNT, 0,
                getString(R.string.app_menu_clear_account));
        clearAccount.setIcon(R.drawable.tata_commons_menu_clear);

        return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = true;
        switch (item.getItemId()) {
        case CLEAR_ACCOUNT: {
        	clearAccount();
            break;
        }
        default:
            isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }
    
    // 清除上一次登录账号
    private void clearAccount() {
        String userName = mUserNameEdit.getText().toString();
        if ("".equals(userName.trim())) {
        } else {
            if (db == null) {
                db = new TataDBAdapter(mContext);
            }
            db.open();
            TataLoginRecord loginRecord = db.getLoginRecordByName(userName);
            if (loginRecord != null) {
                db.deleteLoginRecordById(loginRecord.getId());
            }
            db.close();
            mUserNameEdit.setText("");
            mPasswordEdit.setText("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TataUtils.hidenSoftInput(mContext,mUserNameEdit,mPasswordEdit);
        // Closed and dropped here, so the next getUserLoginInfo or clearAccount creates and opens
        // a fresh adapter.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    TextWatcher mUserNameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        // Any edit to the user name, including a programmatic setText, wipes the password, so a
        // password is never left beside a different account.
        @Override
        public void afterTextChanged(Editable s) {
            mPasswordEdit.setText("");
        }

    };

    /**
     * Runs initWork and creates the shortcut only when the im directory is absent, which happens
     * on first run or after app data is cleared. The shortcut check runs every time.
     */
    private void makeDirectoryInOS() {
        File file = new File(getFilesDir().getAbsoluteFile() + "/im");
        if (!file.exists()) {
            boolean flag = file.mkdirs();
            initWork();
            Log.d("-------makdir----", flag + "");
            createShortLauncher();
        }
        checkShortLuncher();
    }

    /**
     * 检查照的快捷图标是否需要替换
     */
    private void checkShortLuncher(){
        PackageManager pkManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pkManager.getPackageInfo(getPackageName(), 0);
            if (packageInfo.versionCode >= 2 && !pre.getChangeShortLuncher()) {
                removeShortLuncher();
                createShortLauncher();
                pre.setPreferenceBooleanValue("has_change_short_luncher", true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     *去除快捷方式
     */
    private void removeShortLuncher(){
        // The launcher matches the shortcut to remove by its name and target intent, so these must
        // equal those of the installed shortcut.
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");    
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));  
        ComponentName comp = new ComponentName(getPackageName(),
                 getPackageName()+ ".ui.Login");    
        intent.putExtra("android.intent.extra.shortcut.INTENT",   
            new Intent().setComponent(comp).setAction("android.intent.action.MAIN"));   
        sendBroadcast(intent);
    }
    
    /**
     *建立快捷方式
     */
    private void createShortLauncher() {
        // The duplicate extra set to false asks the launcher not to add a second icon with the
        // same name. The component name is relative to the package because it starts with a dot.
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);
        ComponentName comp = new ComponentName(mContext.getPackageName(),
                "." + mContext.getLocalClassName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                new Intent(Intent.ACTION_MAIN).setComponent(comp));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(mContext, R.drawable.beldetix_icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        sendBroadcast(shortcut);
    }

    /**
     * First-run defaults: turns alarm and shock on, turns debug logging and the online-friends
     * filter off, and applies the network preferences. TataCompatibility first-run parameters are
     * applied once, guarded by has_already_setup.
     */
    private void initWork() {

        pre.setPreferenceBooleanValue("open_alarm", true);
        pre.setPreferenceBooleanValue("open_shock", true);
        pre.setPreferenceBooleanValue("open_debug_log", false);
        pre.setPreferenceBooleanValue("friendlist_isonline", false);
        applyPrefast();
        if (!pre.hasAlreadySetup()) {
            pre.setPreferenceBooleanValue("has_already_setup", true);
            TataCompatibility.setFirstRunParameters(pre);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.loginButton:
            // Login is blocked until the agreement has been accepted; the dialog is shown instead.
            if(!prefs.getBoolean("has_read_user_agreement", false)){
            	alertUserAgreement();
            }else{
            	login();
            }
            break;
        case R.id.applayAccount:
            applayNewAccount();
            break;
        case R.id.autoLogin:
            // Auto-login needs a saved password, so turning it on also turns on remember-password.
            if (mAutoCheckBox.isChecked()) {
                mRemberPswBox.setChecked(true);
            }
            break;
        case R.id.aboutId: {
			Intent intent = new Intent();
			intent.putExtra("tata_back_view", TataContants.LOGIN_ACTION);// 从登录界面到关于是3
			tataStartActivity(TATA_ABOUT_ACTION.getSimpleName(), intent);
            break;
             }
        }
    }

    private void applayNewAccount() {
        tataStartActivity(TATA_APPLY_ACCOUNT_ACTION.getSimpleName());
    }

    /**
     * Reads applay_success_redirect; when it is set, puts the new account number in the name field
     * and leaves the password empty.
     */
    private void checkStartFromApplyAccount(Intent intent) {
        mFromApplySuccess = intent.getBooleanExtra("applay_success_redirect",
                false);
        if (mFromApplySuccess) {
            String num = intent.getStringExtra("applay_new_account");
            mUserNameEdit.setText(num);
            mPasswordEdit.setText("");
        }
    }

    /**
     * Locks the input while a login is being checked and handed off.
     */
    private void disableWidgets() {
        mUserNameEdit.setEnabled(false);
        mPasswordEdit.setEnabled(false);
        applayAccountButton.setEnabled(false);
        mLoginButton.setEnabled(false);
        mRemberPswBox.setEnabled(false);
        mAutoCheckBox.setEnabled(false);
    }

    private void enableWidgets() {
        mUserNameEdit.setEnabled(true);
        mPasswordEdit.setEnabled(true);
        applayAccountButton.setEnabled(true);
        mLoginButton.setEnabled(true);
        mRemberPswBox.setEnabled(true);
        mAutoCheckBox.setEnabled(true);
    }

    /**
     * Does nothing until enableLogin is set. It disables the form, then re-enables it on each
     * early exit: an empty name, an empty password, getNetworkStatus returning false, or no
     * internet (shown with a toast). On success it passes the record and the credentials to the
     * registering activity and marks auto-login DONE. The form stays disabled until the next
     * resume.
     */
    private void login() {
    	if(enableLogin){
    		if(!pre.getHasReadUserAgreement()){
                alertUserAgreement();
                return;
            }
    		disableWidgets();
             
            String userName = mUserNameEdit.getText().toString().trim();
            String password=mPasswordEdit.getText().toString().trim();
            if ("".equals(userName)) {
                enableWidgets();
            } else if("".equals(password)){
            	enableWidgets();
        	} else {
            	if (!this.getNetworkStatus()){
                    enableWidgets();
                } else if(!TataDeviceStateReceiver.isConnectInternet(mContext)){
                    Toast.makeText(this,
                                getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        enableWidgets();
                }else{
                    TataLoginRecord loginRecord = new TataLoginRecord();
                    loginRecord.setUserName(userName);
                    loginRecord.setPassword(password);
                    loginRecord.setAutoLogin(mAutoCheckBox.isChecked() ? TataContants.LOGIN_AUTO_LOGIN
                            : TataContants.LOGIN_JUST_REMBER_PSW);
                    loginRecord.setLastRecord(TataContants.LOGIN_LAST_RECORD);
                    // Inverted flag: 0 means remember the password and 1 means do not, matching
                    // getUserLoginInfo.
                    loginRecord.setRemberPsw(mRemberPswBox.isChecked() ? 0
                            : 1);
                    Intent intent = new Intent();
                    intent.putExtra("login_info", loginRecord);
                    intent.putExtra("account.name", userName);
                    intent.putExtra("account.password", password);
                    tataStartActivity(TATA_REGISTERING_ACTION.getSimpleName(),
                            intent);
                    mAutoLoginAction = LOGIN_ACTION_DONE;
                }
            }
		}
    	
    }

    /**
     * Allows wifi and other connections for incoming and outgoing use, and disallows 3G, GPRS and
     * EDGE. It keeps the wifi lock on and turns off native dialer integration. commit writes the
     * values synchronously.
     */
    public void applyPrefast() {

        SharedPreferences.Editor edt = prefs.edit();
        edt.putBoolean("integrate_with_native_dialer", false);
        edt.putBoolean("use_3g_in", false);
        edt.putBoolean("use_3g_out", false);
        edt.putBoolean("use_gprs_in", false);
        edt.putBoolean("use_gprs_out", false);
        edt.putBoolean("use_edge_in", false);
        edt.putBoolean("use_edge_out", false);
        edt.putBoolean("use_wifi_in", true);
        edt.putBoolean("use_wifi_out", true);
        edt.putBoolean("use_other_in", true);
        edt.putBoolean("use_other_out", true);
        edt.putBoolean("lock_wifi", true);
        edt.commit();
    }
    /**上报用户使用信息
     * 
     */
    private void uploadUserAgent(){
    	// The version name is appended with its dots removed; for example, 1.2.3 becomes 123.
    	StringBuffer url = new StringBuffer("http://www.appvendor.example/download/into.php?from=").append("00").append("03");
    	url.append(TataMainApplication.getmVersionName().replace(".", ""));
    	TataHttpRequestThread httpThread = new TataHttpRequestThread(url.toString(), mUploadUserAgentListener);
		httpThread.starRequest();
    }
    
    /**
     * The result of the usage report is only logged and has no effect on login.
     */
    private TataHttpRequestThread.TataHttpRequestListener mUploadUserAgentListener = new TataHttpRequestThread.TataHttpRequestListener() {
		
		@Override
		protected void onHttpRequestSucess(String content) {
			log("upload user agent Success");
		}
		
		@Override
		protected void onHttpRequestExecpiton() {
			log("upload user agent Execpiton");
		}
		
		@Override
		protected void onHttpRequestError() {
			log("upload user agent Error");
		}
	};
    
	

    @Override
    protected void onClickRightButton() {
        login();
    }
    
    // 版本比较
    public boolean isLastVersion(String serverVersion) {
    	mLocalVersion = TataMainApplication.getmVersionName(); // 本地软件版本
        int result = compareVersions(serverVersion, mLocalVersion);
        textOnCenterMessage = getString(R.string.new_version_need_update);
        textOnCenterMessage = String.format(textOnCenterMessage,mLocalVersion,serverVersion,mFeatures);

        if (result == 0 || result < 0) {
        	isNewestVersionOnPhone = true;
            return true;
        } else {
        	isNewestVersionOnPhone = false;
            return false;
        }
    }
    
    // Compares part by part, numbers as numbers, so 1.0.10 is newer than 1.0.2
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].trim() : "0", q = i < y.length ? y[i].trim() : "0";
            int r = p.matches("\\d+") && q.matches("\\d+") ? Long.valueOf(p).compareTo(Long.valueOf(q)) : p.compareToIgnoreCase(q);
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    /**
     * Set by isLastVersion and read after showUpdateDialog to decide whether login may go ahead at
     * once.
     */
    private boolean isNewestVersionOnPhone = false;
 

	/**
	 * Sends the version check at most once per process; the reply is handled by
	 * updateHttpRequestListener.
	 */
	public void updateHttpRequest() {
	    Log.d(TAG,"==========come in updateHttpRequest");
	    if(!updateReques){
	    updateReques = true;
        if (mContext != null) {
            StringBuffer mCheckVersionUri = new StringBuffer("http://update.appvendor.example/get_newversion.php?platform=android");
            TataHttpRequestThread httpThread = new TataHttpRequestThread(mCheckVersionUri.toString(), updateHttpRequestListener);
            httpThread.starRequest();
        }
	    }
    }
	
	//根据版本不同，升级强制性不同
	private void showUpdateDialog(final int force) {
		if (!isLastVersion(mServerVersion)) {
			dialog = new AlertDialog.Builder(mContext)
			.setTitle(R.string.update_titile).setMessage(textOnCenterMessage)
			.setPositiveButton(R.string.update_positive_string,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					try {
						// checkAndDownloadFile returns true when it opened the browser download,
						// and the file-check service is then started. When it installs a verified
						// package instead, it returns false and handles a forced quit itself.
						if (checkAndDownloadFile()) {
							startService(new Intent(mContext,
									TataCheckFileService.class));

							if (force == 0) {
								preCheckLogin();
							}else if (1 == force) {
								logoutAccount();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton((force == 0) ? R.string.update_negative_string_noforce : R.string.update_negative_string_force,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int whichButton) {
					// An optional update can be skipped: login is unlocked and the auto-login
					// check runs. A forced update quits instead.
					if (force == 0) {
						enableLogin=true;
						dialog.dismiss();
						preCheckLogin();
					} else if (1 == force) {
						logoutAccount();
					}
				}
			})
			/* 本事件实现强制退出的功能 */
			.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					// Any key press on the dialog unlocks login. Back is consumed, so it never
					// simply dismisses a forced update.
					enableLogin=true;
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK: {
						if (force == 1) {
							logoutAccount();
						}
						if (force == 0) {
							dialog.dismiss();
							preCheckLogin();
						}
						return true;
					}
					default:
						return false;
					}

				}
			}).create();
			dialog.show();
		}
	}

	// 向退出act发送action为quit_app的intent
	private void logoutAccount() {
		Intent finalQuitIntent = new Intent();
		finalQuitIntent.setAction("com.beldetix.quit_app");
		sendBroadcast(finalQuitIntent);
	}

	/**
	 * Check file,if exists ,check MD5, if MD5 checked, install this file;
	 * otherwise open the download address in the browser.
	 * @return true if the download was started in the browser
	 * */
	private boolean checkAndDownloadFile() {
        enableLogin=true;
		File installFile = new File(TataContants.NEW_APK_INSTALLER);

		/* is this installer file exists ? */
		if (installFile.exists()) {
			try {
				/* if MD5 checks failed ,delete it. */
				if (MD5.checkMD5(mMD5Value, installFile)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(installFile),"application/vnd.android.package-archive");
					startActivity(intent);
					if (force == 1) {
						logoutAccount();
					}
					return false;
				} else {
					installFile.delete();
				}
			} catch (IOException e) {
                e.printStackTrace();
			}
		}
		Uri uri = Uri.parse(mDownloadFileUri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setAction(Intent.ACTION_VIEW);
        // Sends the download to the stock browser activity by class name.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		startActivity(intent);

		return true;
	}

	/** 版本号更新http请求后的回调 */
	TataHttpRequestThread.TataHttpRequestListener updateHttpRequestListener = new TataHttpRequestThread.TataHttpRequestListener() {

		@Override
		protected void onHttpRequestSucess(String content) {
            if (content == null || content.equals("")) {
                return;
            }
            // "</br>"-separated "key:value" lines: force, version, download url, MD5; feature lines from index 5
            String[] lines = content.split("</br>");
            try {
            // Example: a first line of force:1 splits into force and 1, so force becomes 1.
            String[] forceParts = lines[0].split(":");
            force = Integer.valueOf(forceParts[1].trim());
            String[] versionParts = lines[1].split(":");
            mServerVersion = versionParts[1].trim();
            String[] urlParts = lines[2].split(":");
            mDownloadFileUri = new StringBuilder(urlParts[1]).append(":")
                    .append(urlParts[2]).toString().trim();
            String[] md5Parts = lines[3].split(":");
            mMD5Value = md5Parts[1].trim();
            } catch (RuntimeException e) {
                // an error page or a reply short of fields: as when the request fails
                onHttpRequestExecpiton();
                return;
            }
            // The expected MD5 is also kept in preferences.
            pre.setVersionMD5Value("version_md5_value", mMD5Value);
            // Index 4 is skipped. Each feature line from index 5 on is appended and followed by a
            // newline, and the first one is also preceded by a newline.
            for (int i = 5; i < lines.length; i++) {
                if (mFeatures == null) {
                    mFeatures = "\n" + lines[i].trim();
                } else {
                    mFeatures += lines[i].trim();
                }
                mFeatures.trim();
                mFeatures += "\n";
            }
            // When an update is available, login stays locked until the dialog is answered.
            // Otherwise it is unlocked here and auto-login is checked.
            showUpdateDialog(force);
            if (isNewestVersionOnPhone) {
                enableLogin=true;
                preCheckLogin();
            }
		}

		@Override
		protected void onHttpRequestError() {
		    // A failed request is treated like an exception: login is unlocked without any update
		    // prompt.
		    onHttpRequestExecpiton();
		}

		@Override
		protected void onHttpRequestExecpiton() {
			enableLogin=true;
			preCheckLogin();  
		}
		
	};
}
