/*
 * Hosts the app's main tabbed screen: it registers five tabs, the pages shown inside them and a
 * list of standalone screens, then opens on the login screen and switches pages in response to
 * broadcasts and notification intents. On creation it clears a local data folder. It schedules a
 * phone book upload check every minute and a tips request every ten minutes, queries an SMS
 * gateway number once, and arms a repeating alarm that restarts the SIP service. The SIP and IM
 * services are started in onStart and stopped in onDestroy or finish. Timer ticks are posted to a
 * Handler so the uploads and requests run on the main thread, while static fields expose the live
 * instance, whether the screen is in front, and the cached version name.
 */
package com.beldetix.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataRecentContactsDBAdapter;
import com.beldetix.models.CallInfo;
import com.beldetix.models.TataBindPhone;
import com.beldetix.models.TataPhoneBookUpload;
import com.beldetix.models.TataSingleClassAttribute;
import com.beldetix.models.TataSipMessage;
import com.beldetix.service.TataHttpRequestThread;
import com.beldetix.service.TataImService;
import com.beldetix.service.TataSipService;
import com.beldetix.tools.TataClassAttribute;
import com.beldetix.tools.TataConfig;
import com.beldetix.tools.TataTabAttribute;
import com.beldetix.ui.base.TataActivityManager;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.utils.Log;
import com.beldetix.widgets.TataAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TataMainApplication extends TataActivityManager {

    private final static String THIS_FILE = TataMainApplication.class
            .getSimpleName();
    /**
     * Tab count passed to initTabsAndMenuNumber; it matches the five tab indices 0 to 4 below.
     */
    private static final int APP_MAX_TAB_NUMS = 5;
    private static final int SESSION_TAB = 0;
    private static final int BUDDY_TAB = 1;
    private static final int DIAR_TAB = 2;
    private static final int PERSONAL_TAB = 3;
    private static final int MORE_TAB = 4;

    /**
     * Menu button count passed to initTabsAndMenuNumber alongside the tab count.
     */
    private static final int APP_MAX_MENU_NUMS = 3;


    /**
     * Message codes handled by mMsgHandler; the two timers post these from their background
     * threads.
     */
    protected static final int PROCESS_UPLOAD_PHONE_BOOK_TIMER_ACTION = 0;
    private static final int PROCESS_GET_AD_INFO_TIMER_ACTION = 1;

    /**
     * 1 * 60 * 1000 = 60,000 ms, used as both the first delay and the period of the phone book
     * upload timer.
     */
    private static final int PHONEBOOK_UPLOAD_PERIOD_EXPIRED = 1 * 60 * 1000;

    /**
     * 10 * 60 * 1000 = 600,000 ms, the period of the tips timer, whose first run is immediate.
     */
    private static final int AD_INFO_EXPIRES = 10 * 60 * 1000;

    private Timer mUploadPhoneBookTimer;
    private Timer mGetAdInfoTimer;

    private ProgressDialog mProgressDialog;
    private Intent mSipServiceIntent;
    private Intent mImServiceIntent;

    /**
     * Counts upload ticks that found no bound phone number; onUpLoadPhoneBookEvent cancels the
     * upload timer once this reaches 3.
     */
    private int mQueryBindPhoneNumber = 0;

    /**
     * Standalone screens, looked up by simple class name in loadOtherActivity; filled once by
     * addAllClassToTaTaApplication.
     */
    private List<TataSingleClassAttribute> mSingleClassList = new ArrayList<TataSingleClassAttribute>();

    private PendingIntent sipPendingIntent = null;
    private PendingIntent imPendingIntent = null;
    private AlarmManager alarmManager = null;

    /**
     * Set true in onResume and false in onStop, so it reads false while the screen is hidden;
     * exposed through hasFront.
     */
    public static boolean mAppHasFront = true;

    private static Context mContext;
    private static String mVersionName = "";
    /**
     * Lazily created by getMainApplication, then replaced in onCreate by the running activity.
     */
    private static TataMainApplication mManager = null;

    public static TataActivityManager getInstance() {
        return getMainApplication();
    }

    @Override
    protected void LOG(String content) {
        Log.d(THIS_FILE, content);
    }

    /**
     * Returns the stored instance, creating one only if none exists yet; once onCreate has run,
     * this is the live activity.
     */
    public static TataMainApplication getMainApplication() {
        if (mManager == null) {
            mManager = new TataMainApplication();
        }
        return mManager;
    }

    private void addClassToTaTaApplication(TataSingleClassAttribute classAttrib) {
        mSingleClassList.add(classAttrib);
    }

    /**
     * The two flags of each entry are read back in loadOtherActivity through isNeedTab and
     * isNeedMenu to decide whether the tab bar and menu bar are shown for that screen.
     */
    private void addAllClassToTaTaApplication() {

        addClassToTaTaApplication(new TataSingleClassAttribute(TataAboutActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataLoginActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataSipRegisteringActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataApplayAccountActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataBaseActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataFriendManagementActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataComposeMessageActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataMessageHistoryActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataCallLogsListActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataChangeSexActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataPersonInfoActivity.class, true, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataChangeStatusActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataChangePasswordActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataInCallActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataAgreementActivity.class, false, false));
        addClassToTaTaApplication(new TataSingleClassAttribute(TataUserGuidActivity.class, false, false));

    }

    /**
     * onCreate calls this before super.onCreate, so the tabs, tab pages and standalone screens are
     * all registered before the base class creates itself.
     */
    private void setupTataApplicationData() {

        initTabsAndMenuNumber(APP_MAX_TAB_NUMS, APP_MAX_MENU_NUMS);

        // Tabs are tagged by their label string; updateMessageNotify later finds the recent
        // contacts tab through the same string.
        addTabToManager(new TataTabAttribute(getString(R.string.tab_recent_contacts), SESSION_TAB, R.drawable.tata_mainapplication_session_down, R.drawable.tata_mainapplication_session));
        addTabToManager(new TataTabAttribute(getString(R.string.tab_friend_buddy), BUDDY_TAB, R.drawable.tata_mainapplication_buddy_down, R.drawable.tata_mainapplication_buddy));
        addTabToManager(new TataTabAttribute(getString(R.string.tab_keyboard), DIAR_TAB, R.drawable.tata_mainapplication_keyboard_down, R.drawable.tata_mainapplication_keyboard));
        addTabToManager(new TataTabAttribute(getString(R.string.tab_person_show), PERSONAL_TAB, R.drawable.tata_mainapplication_personinfo_down, R.drawable.tata_mainapplication_personinfo));
        addTabToManager(new TataTabAttribute(getString(R.string.tab_moew_setting), MORE_TAB, R.drawable.tata_mainapplication_more_down, R.drawable.tata_mainapplication_more));

        // Each page is bound to a tab and to a position in that tab's sub bar; the buddy tab
        // carries three pages at positions 0, 1 and 2, the others one page each.
        addNewClassToMangager(new TataClassAttribute(getString(R.string.tab_recent_contacts), TataRecentContactsActvity.class, SESSION_TAB, 0, R.drawable.tata_mainapplication_tableft, R.drawable.tata_mainapplication_tableft_down, false, true));
        addNewClassToMangager(new TataClassAttribute(getString(R.string.title_button_friends), TataFriendBuddyListActivity.class, BUDDY_TAB, 0, R.drawable.tata_mainapplication_tableft, R.drawable.tata_mainapplication_tableft_down, true, false));
        addNewClassToMangager(new TataClassAttribute(getString(R.string.title_button_maybe_recognize), TataRemoteFriendActvity.class, BUDDY_TAB, 1, R.drawable.tata_mainapplication_tabmid, R.drawable.tata_mainapplication_tabmid_down, true, true));
        addNewClassToMangager(new TataClassAttribute(getString(R.string.title_button_find_friend), TataFindFriendActivity.class, BUDDY_TAB, 2, R.drawable.tata_mainapplication_tabright, R.drawable.tata_mainapplication_tabright_down, true, true));
        addNewClassToMangager(new TataClassAttribute(getString(R.string.title_button_dialer), TataDialerActivity.class, DIAR_TAB, 0, R.drawable.tata_mainapplication_tableft, R.drawable.tata_mainapplication_tableft_down, false, true));
        addNewClassToMangager(new TataClassAttribute(getString(R.string.title_button_personinfo), TataPersonInfoActivity.class, PERSONAL_TAB, 2, R.drawable.tata_mainapplication_tabright, R.drawable.tata_mainapplication_tabright_down, false, true));
        addNewClassToMangager(new TataClassAttribute(getString(R.string.title_button_settings), TataMoreSettingActivity.class, MORE_TAB, 0, R.drawable.tata_mainapplication_tableft, R.drawable.tata_mainapplication_tableft_down, false, true));

        // The buddy tab is the one selected first.
        setDefaultTab(BUDDY_TAB);

        addAllClassToTaTaApplication();

    }

    /**
     * Removes one file under the IM files folder; a missing file is skipped without error.
     */
    private void deleteImFile(String name) {
        String url = "/data/data/com.beldetix/files/im/" + name;
        File file = new File(url);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Empties the folder, then removes the folder itself; any exception is printed and swallowed
     * so callers such as onCreate carry on.
     */
    public void deleteFolder(String folderPath) {
        try {
            deleteAllFile(folderPath);
            java.io.File myFilePath = new java.io.File(folderPath);
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursive: plain files are deleted directly, while subfolders are emptied and then removed.
     * A missing path or a non-folder returns unchanged. For example, with a/x.txt and a/d/y, x.txt
     * is deleted, then a/d is emptied and removed, while a itself is left for the caller to
     * remove.
     */
    public void deleteAllFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }

        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                deleteAllFile(path + "/" + tempList[i]);
                deleteFolder(path + "/" + tempList[i]);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // Forces the window out of fullscreen so the status bar stays visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        LOG("Enter OnCreate");

        setupTataApplicationData();

        super.onCreate(savedInstanceState);
        mContext = this;
        // The folder is wiped on every launch of this screen.
        deleteFolder("/data/data/com.beldetix/files/pidgin");
        // Lets getMainApplication and getInstance return this running activity rather than a
        // separately built instance.
        mManager = this;
        IntentFilter filter = new IntentFilter("tata_app_switch_activity");
        filter.addAction("com.beldetix.service.UPDATE_MESSAGE_NUMBER_RECEIVED");
        filter.addAction("com.beldetix.service.ADD_REQUEST_RECEIVED");
        filter.addAction("com.beldetix.quit_app");

        // With a broadcast permission given, only senders holding
        // TataContants.APP_BROADCAST_PERMISSION reach mMessageReceiver; it is unregistered in
        // onDestroy.
        registerReceiver(mMessageReceiver, filter, TataContants.APP_BROADCAST_PERMISSION, null);

        // The login screen is entered first; it is found by simple name in mSingleClassList.
        loadOtherActivity(TataLoginActivity.class.getSimpleName());


        // The first upload attempt comes after one minute, then every minute until
        // onUpLoadPhoneBookEvent cancels the timer.
        startUploadPeroidTimer(PHONEBOOK_UPLOAD_PERIOD_EXPIRED);

        querySMSGateWayPhoneNumber();

        // Tips are fetched at once and then every ten minutes until onDestroy.
        startGetAdInfoTimer();

        // Periodic keep-alive starts of the SIP service
        Intent enableIntent = new Intent(getApplicationContext(), TataSipService.class);
        enableIntent.setAction("com.beldetix.sipserver.keep.alive");
        // FLAG_UPDATE_CURRENT with the fixed request code yields the same PendingIntent on each
        // launch, so setRepeating replaces the earlier alarm instead of adding a second one.
        sipPendingIntent = PendingIntent.getService(getApplicationContext(), TataContants.TATA_SIP_KEEP_ALIVE_ID, enableIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            if (sipPendingIntent != null) {
                // First fires 5 seconds from now, then every 10 seconds, waking the device; each
                // firing starts TataSipService with the keep-alive action. finish cancels it.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 5000L, 10000L,
                        sipPendingIntent);
            }
            if (imPendingIntent != null) {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 5000L,
                        250000L, imPendingIntent);
            }
        }

    }

    private boolean loadOtherActivity(String className) {
        return loadOtherActivity(className, null);
    }

    /**
     * Linear search by simple class name. When nothing matches, it returns false and leaves the UI
     * untouched. On a match, it shows or hides the tab and menu bars from the entry's flags. A
     * given intent is retargeted to the found class so its extras reach that screen, and all views
     * are then refreshed.
     */
    private boolean loadOtherActivity(String className, Intent intent) {

        boolean findActivity = true;

        TataSingleClassAttribute singleClass = null;

        int i;
        for (i = 0; i < mSingleClassList.size(); i++) {
            singleClass = mSingleClassList.get(i);
            if (singleClass.getActivity().getSimpleName().equals(className))
                break;
        }

        // i equals the size only when the loop ran to the end without a break, meaning no match.
        if (i >= mSingleClassList.size()) {
            findActivity = false;
        } else {
            boolean showTitle = singleClass.isNeedTab();
            boolean showButton = singleClass.isNeedMenu();

            enableTabBarLayout(showTitle);

            setMenuButtonBarVisible(showButton ? View.VISIBLE : View.GONE);
            if (intent != null) {
                intent.setClass(this, singleClass.getActivity());
                loadActivityView(singleClass.getActivity(), intent);
            } else {
                loadActivityView(singleClass.getActivity());
            }
            updateAllViews();
        }

        return findActivity;
    }

    public void onStart() {
        LOG("main applcation onstart");

        super.onStart();

        // Runs on every onStart; starting an already running service delivers a new start request
        // rather than creating a second instance.
        startSipService();
        startImService();

    }

    public void onPause() {
        LOG("Enter OnPause");
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
        // Marks the app as not in front while the screen is hidden.
        mAppHasFront = false;
        LOG("========================enter onstop===============================");
    }

    public void onResume() {
        LOG("Enter OnResume");
        super.onResume();
        // Marks the app as in front again once the screen is visible.
        mAppHasFront = true;
    }

    protected void onRestart() {
        LOG("Enter OnRestart");
        super.onRestart();
    }

    /**
     * Teardown mirrors onCreate and onStart: services stopped, receiver unregistered, both timers
     * cancelled.
     */
    protected void onDestroy() {
        super.onDestroy();

        LOG("Enter OnDestroy");
        stopSipService();
        stopImService();

        unregisterReceiver(mMessageReceiver);
        stopGetAdInfoTimer();
        endUploadPhoneBookTimer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOG("main applcation onNewIntent");
        String action = intent.getAction();

        // Only these three notification actions switch pages; any other new intent is ignored.
        if ("tata_app_miss_call_notify".equals(action) || "tata_app_message_notify".equals(action) || "tata_incall_task".equals(action)) {
            switchApplicationActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (alarmManager != null) {
            if (sipPendingIntent != null) {
                alarmManager.cancel(sipPendingIntent);
            }
            if (imPendingIntent != null) {
                alarmManager.cancel(imPendingIntent);
            }
            stopSipService();
            stopImService();

            TataImService.getNotifyInstance().cancelNotify(TataContants.TATA_ALL, null);
        }
    }

    /**
     * Handles the four actions registered in onCreate. A switch request carrying
     * tata_quit_app=true only opens the quit confirmation, whereas the quit_app action, which that
     * dialog sends, actually finishes.
     */
    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("tata_app_switch_activity".equalsIgnoreCase(intent.getAction())) {
                if (intent.getBooleanExtra("tata_quit_app", false)) {
                    onBackPressed();
                } else {
                    switchApplicationActivity(intent);
                }
            } else if ("com.beldetix.quit_app".equals(intent.getAction())) {

                finish();

            } else if ("com.beldetix.service.UPDATE_MESSAGE_NUMBER_RECEIVED".equalsIgnoreCase(intent.getAction())) {

                updateMessageNotify(intent);

            } else if ("com.beldetix.service.ADD_REQUEST_RECEIVED".equalsIgnoreCase(intent.getAction())) {

                showAddAccount(intent);

            }
        }

    };

    /**
     * Resets the unread count for the sender named in the intent, then sets the recent contacts
     * tab badge to the total the adapter reports afterwards. It switches to the sender's page only
     * when a name was given. A negative total leaves both the badge and the page unchanged, and so
     * does a missing adapter.
     */
    private void updateMessageNotify(Intent intent) {

        String name = intent.getStringExtra(TataSipMessage.FIELD_FROM);

        TataRecentContactsDBAdapter dbAdapter = TataImService.getRecentContactsDBAdapter();

        if (dbAdapter != null) {
            if (name != null) {
                dbAdapter.setMessageNumberByName(name, 0);
            }


            int totalNumber = dbAdapter.getTotalMessageNumber();
            if (totalNumber >= 0) {
                setTabNumberByTag(getString(R.string.tab_recent_contacts), totalNumber);

                if (name != null) {
                    switchApplicationActivity(intent);
                }
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void showAddAccount(Intent intent) {
        new TataAlertDialog.Builder(this).setIntent(intent).show();

    }

    /**
     * Expects the intent extras to carry activityName. If that name is not a standalone screen but
     * getIndexByName finds it as a tab page, the tab and menu bars are shown and the page is
     * switched to directly.
     */
    private void switchApplicationActivity(Intent intent) {
        String className = intent.getExtras().getString("activityName");
        if (!loadOtherActivity(className, intent)) {
            int postion = getIndexByName(className);
            if (postion != -1) {
                enableTabBarLayout(true);
                setMenuButtonBarVisible(View.VISIBLE);
                directSwitchActivity(className);
                updateAllViews();
            } else {
                loadOtherActivity(className, intent);
            }
        }
    }

    private void startSipService() {

        mSipServiceIntent = new Intent(this, TataSipService.class);
        startService(mSipServiceIntent);
    }

    private void startImService() {
        mImServiceIntent = new Intent(this, TataImService.class);
        startService(mImServiceIntent);
    }

    /**
     * Clearing the intent makes repeated calls, such as finish followed by onDestroy, skip
     * stopService.
     */
    private void stopSipService() {
        if (mSipServiceIntent != null) {
            stopService(mSipServiceIntent);
        }
        mSipServiceIntent = null;
    }

    private void stopImService() {
        if (mImServiceIntent != null) {
            stopService(mImServiceIntent);
        }
        mImServiceIntent = null;
    }

    /**
     * Asks for confirmation before quitting. Cancel does nothing, while the positive button
     * broadcasts quit_app, which mMessageReceiver turns into finish.
     */
    public void onBackPressed() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("com.beldetix.quit_app");
                sendBroadcast(intent);
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)

                .setMessage(getString(R.string.disconnect_and_incoming_explaination))
                .setPositiveButton(R.string.dialog_sure_button_string,
                        listener)
                .setNegativeButton(R.string.dialog_cancel_button_string, null)
                .show();

    }

    /**
     * The back key is offered to the base class first, and the quit dialog appears only if the
     * base class did not consume it. Back always returns true, so the system never applies its
     * default back handling here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LOG("onKeyDown Enter BACK Key");
            if (!super.onKeyDown(keyCode, event)) {
                onBackPressed();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Reuses the existing dialog if one is held; otherwise it creates an indeterminate,
     * non-cancelable one.
     */
    public void showLoginDialog() {

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.main_progress_text), true, false);
        } else {
            mProgressDialog.show();
        }
    }

    /**
     * Drops the reference after dismissing, so the next showLoginDialog builds a fresh dialog.
     */
    public void hideLoginDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Each call creates a new Timer, and the first tick comes after loopRunPeriod ms.
     */
    public void startUploadPeroidTimer(long loopRunPeriod) {
        mUploadPhoneBookTimer = new Timer();
        mUploadPhoneBookTimer.schedule(new upLoadPhoneBookTask(), loopRunPeriod, loopRunPeriod);
    }

    /**
     * Runs on the Timer thread, so it only posts a message; the Handler, created on the activity's
     * thread, does the actual work.
     */
    private class upLoadPhoneBookTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = PROCESS_UPLOAD_PHONE_BOOK_TIMER_ACTION;
            mMsgHandler.sendMessage(message);
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, so the reference is cleared.
     */
    private void endUploadPhoneBookTimer() {
        if (mUploadPhoneBookTimer != null) {
            mUploadPhoneBookTimer.cancel();
            mUploadPhoneBookTimer = null;
        }
    }


    /**
     * A SIP call in progress counts as busy. With no SIP call, the phone's own call state decides,
     * and any state other than idle counts as busy. If the SIP state receiver is absent, it
     * reports no call without checking the phone.
     */
    private boolean getAnyCallInProcess() {

        boolean isActiveCallInProcess = false;

        if (TataSipService.getUAStateReceiver() == null) {
            isActiveCallInProcess = false;
        } else {
            CallInfo currentActiveCall = TataSipService.getUAStateReceiver().getActiveCallInProgress();

            if (currentActiveCall != null) {
                isActiveCallInProcess = true;
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                isActiveCallInProcess = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            }
        }

        return isActiveCallInProcess;
    }


    /**
     * Uses the phone number cached by the IM service. When that is null, it asks TataBindPhone to
     * query for tataNumber and then reads the cache again, returning null if it is still empty.
     */
    private String getBindedPhoneNumber(String tataNumber) {
        String bindedNumber = TataImService.getSelfPhone();

        if (bindedNumber == null) {
            TataBindPhone bindPhone = TataBindPhone.getInstance(this);
            bindPhone.queryBindedPhone(tataNumber);
            bindedNumber = TataImService.getSelfPhone();
        }

        return bindedNumber;
    }

    private Handler mMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROCESS_UPLOAD_PHONE_BOOK_TIMER_ACTION:
                    onUpLoadPhoneBookEvent();
                    break;
                case PROCESS_GET_AD_INFO_TIMER_ACTION:
                    getAdInfoRequest();
                    break;
            }
        }
    };

    /**
     * Acts only while IM is logged in and no call is active; ticks that fail these checks are not
     * counted. A missing phone number counts as a failure, so at one tick per minute the third
     * failed tick, after three minutes, cancels the timer. A found number starts one upload and
     * cancels the timer too.
     */
    private void onUpLoadPhoneBookEvent() {
        if (TataImService.getImLoginStatus() && !getAnyCallInProcess()) {
            String myPhone = getBindedPhoneNumber(TataConfig.getTataUserInfo().getName());
            if (myPhone == null) {
                mQueryBindPhoneNumber++;
                if (mQueryBindPhoneNumber >= 3) {
                    endUploadPhoneBookTimer();
                }
            } else {
                TataPhoneBookUpload uploadPhoneBook = TataPhoneBookUpload.getInstance(this);
                uploadPhoneBook.startUpload();
                endUploadPhoneBookTimer();
            }
        }
    }

    /**
     * A delay of 0 makes the first request run immediately.
     */
    private void startGetAdInfoTimer() {
        long loopRunPeriod = AD_INFO_EXPIRES;
        mGetAdInfoTimer = new Timer();
        mGetAdInfoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = PROCESS_GET_AD_INFO_TIMER_ACTION;
                mMsgHandler.sendMessage(message);
            }
        }, 0, loopRunPeriod);
    }

    private void stopGetAdInfoTimer() {
        if (mGetAdInfoTimer != null) {
            mGetAdInfoTimer.purge();
            mGetAdInfoTimer.cancel();
        }
    }

    /**
     * Looks up the current user's status by real account name. When automatic status change is
     * enabled and that status is away, it broadcasts a request to switch to online.
     */
    protected void changeIMStatus() {
        Log.d("TataMainApplication", "enter TataMainApplication changeIMStatus\n");
        if (TataImService.imRegisteStatus != null && !TataImService.imRegisteStatus.isEmpty()
                && TataImService.imRegisteStatus.size() > 0
                && TataConfig.getTataUserInfo() != null) {
            String name = TataUtils.parseAccountToReal(TataConfig.getTataUserInfo()
                     .getName());
            if (name != null) {
                int status = TataImService.imRegisteStatus.get(name);
                if (TataImService.mChangeStatusAuto == true) {

                    if (status == TataContants.STATUS_AWAY) {
                        TataImService.mChangeStatusAuto = true;
                        Intent wintent = new Intent(
                                "com.beldetix.im.change.status");
                        wintent.putExtra("com.beldetix.im.change.status.extra", TataContants.STATUS_ONLINE);
                        sendBroadcast(wintent);
                    }
                }

            }
        }
    }

    public static final boolean hasFront() {
        return mAppHasFront;
    }

    /**
     * Sends a GET with fixed query parameters and the device language; mGetAdInfoListener stores
     * the response as the system tips.
     */
    private void getAdInfoRequest() {
        Log.d("sendSystemTipsRequest", "current time:" + new SimpleDateFormat("yyyy-MM-dd MM:hh:ss").format(new Date()));
        StringBuffer sb = new StringBuffer("http://service.example:8112/service/get_tips.php");
        sb.append("?passwd=");
        sb.append("PASSWORD_PLACEHOLDER");
        sb.append("&lang=");
        sb.append(TataUtils.getDeviceLocaleLanguage());
        TataHttpRequestThread httpThread = new TataHttpRequestThread(sb.toString(), mGetAdInfoListener);
        httpThread.starRequest();
    }

    /**
     * Sent once from onCreate; mGwPhoneHttpListener handles the reply.
     */
    private void querySMSGateWayPhoneNumber() {
        StringBuffer sb = new StringBuffer("http://service.example/query_gw.php");
        TataHttpRequestThread httpThread = new TataHttpRequestThread(sb.toString(), mGwPhoneHttpListener);
        httpThread.starRequest();
    }

    private TataHttpRequestThread.TataHttpRequestListener mGetAdInfoListener = new TataHttpRequestThread.TataHttpRequestListener() {
        @Override
        protected void onHttpRequestSucess(final String response) {
            // The response body is stored as is.
            TataImService.setSystemTips(response);
            TataMainApplication.this.LOG("sysmtem tips = " + response);
        }
    };

    private TataHttpRequestThread.TataHttpRequestListener mGwPhoneHttpListener = new TataHttpRequestThread.TataHttpRequestListener() {
        @Override
        protected void onHttpRequestSucess(final String response) {
            TataMainApplication.this.LOG("onHttpRequestSucess for query sms gate way");
            // The literal response "error" means no number, and the previously stored gateway
            // phone is kept.
            if (!response.equals("error")) {
                TataMainApplication.this.LOG("SMS GW Phone number is " + response);
                TataImService.setSMSGatewayPhone(response);
            }
        }
    };

    /**
     * Returns "" until onCreate has set mContext. The first successful lookup is cached for later
     * calls, while a failed lookup leaves "" so the next call tries again.
     */
    public static String getmVersionName() {
        if (mContext == null) {
            return "";
        }
        if ("".equals(mVersionName)) {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packInfo;
            try {
                packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                if (packInfo != null) {
                    mVersionName = packInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mVersionName;
    }
}
