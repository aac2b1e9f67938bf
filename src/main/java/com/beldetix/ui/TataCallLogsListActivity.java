/*
 * Shows the stored SIP call history as a list, filling each row through the base list activity's
 * callbacks. The description shows the contact's remark, alias or display number, the name column
 * shows the call date, the time column shows the duration, and the trailing icon shows the call
 * direction. The constructor hands the call log adapter to the base class. onResume opens the
 * adapter, binds the IM and SIP services and refreshes the list, while onPause unbinds both and
 * clears the service fields. Tapping a row redials through the bound SIP service, and the title
 * bar returns to the dialer or clears all records after confirmation.
 */
package com.beldetix.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataCalllogDBAdapter;
import com.beldetix.db.TataFriendDBAdapter;
import com.beldetix.models.TataListMenu;
import com.beldetix.models.TataUserInfo;
import com.beldetix.service.ITataImService;
import com.beldetix.service.ITataSipService;
import com.beldetix.service.TataImService;
import com.beldetix.service.TataSipService;
import com.beldetix.ui.base.TataBaseListActivity;
import com.beldetix.utils.Log;
import com.beldetix.utils.TataSipUri;
import com.beldetix.widgets.TataActivityTitleBar;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class TataCallLogsListActivity extends TataBaseListActivity {

    /**
     * Passed to the base list so each row gets a trailing icon, which getLastIconDrawable supplies
     * from the call type.
     */
    private static final boolean SHOW_LAST_ICON = true;
    /**
     * Resolved by its simple name in backToParentActivity to return to the dialer screen.
     */
    private static final Class <TataDialerActivity> TATA_DIALER_ACTION = TataDialerActivity.class;
    /**
     * Kept so onPause can dismiss a clear-history confirmation that is still showing.
     */
    private AlertDialog alterDialog;

    /**
     * Handed to the base list as the class name in initAbstractList.
     */
    String className = "com.beldetix.ui.TataCallLogsListActivity";
    /**
     * Created during field initialisation so the constructor can already hand it to the base list;
     * it is opened later, in onResume or deleteAllRecord.
     */
    TataCalllogDBAdapter calllogDBAdapter = new TataCalllogDBAdapter(this);
    /**
     * Taken from the IM service in onCreate and used by getIconData to look up the caller's
     * status, avatar and gender.
     */
    TataFriendDBAdapter mFriendDBAdapter;

    private TataActivityTitleBar mTitleBar;

    /**
     * Runs before onCreate, so the base list is configured with the adapter and menu before any
     * view exists.
     */
    public TataCallLogsListActivity() {
        ArrayList <TataListMenu> logMenu = initMenuLists();
        this.initAbstractList(calllogDBAdapter, null, logMenu, className, SHOW_LAST_ICON);
    }
    
    /**
     * Always returns null, so the base list receives no menu entries.
     */
    private ArrayList<TataListMenu> initMenuLists(){
        ArrayList <TataListMenu> menu = null;
        return menu;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Call history uses neither the pop-up window nor the search bar of the base list.
        enablePopWindow(false);
        enableSearchBar(false);
        
        mFriendDBAdapter = TataImService.getFriendDBAdapter();
     
        mTitleBar = (TataActivityTitleBar) findViewById(R.id.titleBar);
        mTitleBar.getLeftButton().setText(getString(R.string.left_back_button));
        mTitleBar.getRightButton().setText(getString(R.string.clear_hitory));
        mTitleBar.getTitleDescription().setText(getString(R.string.set_call_log_title));        
        
        mTitleBar.getLeftButton().setOnClickListener(mLeftButtonOnClickListener);
        mTitleBar.getRightButton().setOnClickListener(mRightButtonOnClickListener);
    }
    
    /**
     * Sets the stored unread count for the name to zero and broadcasts the update action so
     * listeners can refresh their counters.
     */
    private void updateMessageNumber(String name){
        TataImService.getRecentContactsDBAdapter().setMessageNumberByName(name, 0);
        Intent mIntent = new Intent("com.beldetix.service.UPDATE_MESSAGE_NUMBER_RECEIVED");
        mContext.sendBroadcast(mIntent);
    }
    
    private void backToParentActivity(){
        tataStartActivity(TATA_DIALER_ACTION.getSimpleName());
    }
    
    @Override
    protected void onClickLeftButton(){
        backToParentActivity();
    }
    
    @Override
    protected void onClickRightButton(){
        clearCallLogsDialog();
    }

    /**
     * Only the positive button clears the history; the negative button just closes the dialog.
     */
    private void clearCallLogsDialog() {
        alterDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.tata_warning)
        .setMessage(getString(R.string.clear_clllogs_message))
        .setPositiveButton(R.string.dialog_sure_button_string, sureListener)
        .setNegativeButton(R.string.dialog_cancel_button_string, null)
        .show();    
    }
    
    private DialogInterface.OnClickListener sureListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            deleteAllRecord(null);
        }
    };
    
    /**
     * Ignores the cursor and removes every call log, opening the adapter first if it is closed,
     * then refreshes the list. It returns 0 in every case, including when the adapter is null.
     */
    public Integer deleteAllRecord(Cursor cursor) {
        if (calllogDBAdapter == null) {
            return Integer.valueOf(0);
        }
        if (!calllogDBAdapter.isOpend()) {
            calllogDBAdapter.open();
        }

        calllogDBAdapter.deleteAllCallLogs();
        updateListAdapter();
        return Integer.valueOf(0);
    }
    
    /**
     * A call is placed only when the SIP service reports it is logged on; otherwise a long toast
     * reports the lost connection.
     */
    public void placeCallLogCall(Cursor cursor) {
        if(!TataSipService.getSipHasLogOn()){
            Toast.makeText(this, getString(R.string.lose_connect_with_server), Toast.LENGTH_LONG).show();
        }else{
            String number = calllogDBAdapter.getCallNumber(cursor);
  
            try{
                // call through the SIP service directly
                Matcher m= TataUtils.getSipMatcher(number);
                // The number must match the SIP pattern with non-empty groups 2 and 3, and only
                // group 2 is passed to makeCall. If the SIP service is not bound yet, the tap does
                // nothing.
                if(m.matches()&&!TextUtils.isEmpty(m.group(2))&&!TextUtils.isEmpty(m.group(3))){
                    if(mSipService!=null){
                        mSipService.makeCall(m.group(2), 30856);
                    }
                }    
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public Bitmap getIconData(Cursor cursor){
        String remotName = calllogDBAdapter.getCallNumber(cursor);
        remotName = TataSipUri.getCanonicalSipUri(remotName);
        
        TataUserInfo tataUserInfo = mFriendDBAdapter.getUserByName(TataUtils.parseAccountToReal(remotName));

        if(tataUserInfo != null){
            
        return drawIcon(tataUserInfo.getStatus(), tataUserInfo.getIconPath(), tataUserInfo.getGender());
        }
        // Callers not found among friends get the default male head in its offline form.
        return drawIcon(TataContants.STATUS_OFFLINE, "", TataContants.USER_SEX_MALE);
    }

    // draws the contact head with a marker for its online status
    protected Bitmap drawIcon(int status, String iconPath, int gender){
      // Without an icon path the built-in head is used. With one, offline and online load the file
      // with the gray flag true or false, and away and busy overlay the leave or busy marker on
      // the loaded image. Any other status leaves the result null.
      Bitmap mMergedBitmap = null;
      if(iconPath == null || "".equals(iconPath)){
          mMergedBitmap = getBitMapByDrawable(status,gender);
      }else if(TataContants.STATUS_OFFLINE == status)
      {
              mMergedBitmap = TataUtils.filePath2Bitmap(iconPath, true);
          
      }else if(TataContants.STATUS_ONLINE == status)
      {
              mMergedBitmap = TataUtils.filePath2Bitmap(iconPath, false);
          
      }else if(TataContants.STATUS_AWAY ==status)
      {
              mMergedBitmap = TataUtils.filePath2Bitmap(iconPath, false);
              Bitmap localBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.tata_commons_leave)).getBitmap();
              mMergedBitmap = TataUtils.drawBitmap(mMergedBitmap, localBitmap);
          
      }else if(TataContants.STATUS_BUSY==status)
      {
              mMergedBitmap = TataUtils.filePath2Bitmap(iconPath, false);
              Bitmap localBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.tata_commons_busy)).getBitmap();
              mMergedBitmap = TataUtils.drawBitmap(mMergedBitmap, localBitmap);
         
      }
      return mMergedBitmap;
    }    
    
    /**
     * Uses the boy head for USER_SEX_MALE and the girl head for any other gender value, then
     * applies the same status treatment as drawIcon.
     */
    private Bitmap getBitMapByDrawable(int status,int gender){
        Bitmap mMergedBitmap;
        mMergedBitmap = ((BitmapDrawable)getResources().getDrawable
                (gender == TataContants.USER_SEX_MALE ?
                        R.drawable.tata_commons_head_boy :
                            R.drawable.tata_friendbuddylist_head_girl)
                            ).getBitmap();     

        if(TataContants.STATUS_OFFLINE == status){
            
            mMergedBitmap = TataUtils.bitmapGray(mMergedBitmap, true);
            
        }else if(TataContants.STATUS_ONLINE == status){
        
            mMergedBitmap = TataUtils.bitmapGray(mMergedBitmap, false);
        
        }else if(TataContants.STATUS_AWAY ==status){
            Bitmap localBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.tata_commons_leave)).getBitmap();
            
            mMergedBitmap = TataUtils.drawBitmap(mMergedBitmap, localBitmap);

        }else if(status == TataContants.STATUS_BUSY){
            Bitmap localBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.tata_commons_busy)).getBitmap();
            mMergedBitmap = TataUtils.drawBitmap(mMergedBitmap, localBitmap);
        }
        return mMergedBitmap;
    }

    @Override
    public int getMessageNumber(Cursor cursor) {
        // Call log rows never show an unread badge.
        return 0;
    }

    @Override
    public String getTime(Cursor cursor) {
        // The time column shows the call duration, not the time of day.
        return getCallTime(cursor).toString();
    }

    @Override
    public String getNameData(Cursor cursor) {
        // The name column shows when the call happened, formatted with weekday, date, year and
        // time. Start and end are the same instant, so a single moment is printed.
        long date = calllogDBAdapter.getCallDate(cursor);
        CharSequence date1=android.text.format.DateUtils.formatDateRange(this,
                date, date,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
        return (String) date1;

    }

    @Override
    public String getDescriptionData(Cursor cursor) {
        // Rendering a row also resets the unread count for its number, and getTataUserInfoByName
        // does it again, so each row sends two broadcasts.
        String number = TataSipUri.getCanonicalSipUri(calllogDBAdapter.getCallNumber(cursor));
        TataUserInfo user = getTataUserInfoByName(number);
        updateMessageNumber(number);
        // A friend's non-empty remark wins over the alias, and numbers with no friend entry are
        // shown in display form.
        return user!=null?(user.getRemark()!=null
                &&!user.getRemark().equalsIgnoreCase("")?user.getRemark():user.getAlias())
                :TataUtils.parseAccountForDiaplay(number) ;
    }

    private TataUserInfo getTataUserInfoByName(String callNumber) {
        updateMessageNumber(callNumber);
        // Fetches the friend adapter again from the IM service instead of using the field set in
        // onCreate.
        TataFriendDBAdapter mFriendDBAdapter = TataImService.getFriendDBAdapter();
        return mFriendDBAdapter.getUserByName(callNumber);
    }

    @Override
    public Drawable getLastIconDrawable(Cursor cursor) {
        // Incoming calls and unknown types share one icon, while outgoing and missed calls each
        // have their own.
        int type = calllogDBAdapter.getCallType(cursor);
        Drawable drawable;
        switch (type) {
        case CallLog.Calls.INCOMING_TYPE:
            drawable = this.getResources().getDrawable(R.drawable.tata_dialer_calls);
            break;
        case CallLog.Calls.OUTGOING_TYPE:
            drawable = this.getResources().getDrawable(R.drawable.tata_dialer_exhale);
            break;
        case CallLog.Calls.MISSED_TYPE:
            drawable = this.getResources().getDrawable(R.drawable.tata_dialer_missed);
            break;
        default:
            drawable = this.getResources().getDrawable(R.drawable.tata_dialer_calls);
        }

        return drawable;
    }

    @Override
    public CharSequence getCallTime(Cursor cursor) {
        long duration = calllogDBAdapter.getCallDuration(cursor);
        return formatDuration(duration);
    }
    
    /**
     * Splits a duration in seconds into whole minutes and the remainder, which fill the duration
     * format string. For example, 135 gives 2 and 15, while anything under 60 keeps minutes at 0.
     */
    private String formatDuration(long duration) {
        long minutes = 0;
        long seconds = 0;
        if (duration >= 60) {
            minutes = duration / 60;
            duration -= minutes * 60;
        }
        seconds = duration;
        return getString(R.string.callDetailsDurationFormat, minutes, seconds);
    }
    
    @Override
    public void managementFriend(String name) {
    }
    @Override
    public void clickItemAction(Cursor cursor) {
        // Tapping a row redials that call's number.
        placeCallLogCall(cursor);

    }
    @Override
    protected void onPause() {
        Log.d("TataList", "pause calllog");
        super.onPause();
        // Both services are bound again in onResume. The fields are cleared here directly rather
        // than waiting for onServiceDisconnected.
        mContext.unbindService(mImConnection);
        mImService = null;

        mContext.unbindService(mSipConnection);
        mSipService = null;

        if (alterDialog != null) {
            alterDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        Log.d("TataList", "Resume calllog");
        super.onResume();
        // Reopens the adapter if it is closed before the list is refreshed below.
        if((calllogDBAdapter != null) && (!calllogDBAdapter.isOpend())){
            calllogDBAdapter.open();
        }
        mContext.bindService(new Intent(mContext, TataImService.class), mImConnection, BIND_AUTO_CREATE);

        mContext.bindService(new Intent(mContext, TataSipService.class), mSipConnection, BIND_AUTO_CREATE);

        updateListAdapter();
        // Opening the history clears every pending missed-call notification.
        TataImService.getNotifyInstance().cancelNotify(TataContants.TATA_SIP_MISS_ALL,null);
    }
    

    // sip Service onbind
    private ServiceConnection mSipConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // Stores the SIP interface used by placeCallLogCall; until this runs, mSipService
            // stays null and row taps place no call.
            mSipService = ITataSipService.Stub.asInterface(arg1);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mSipService = null;
        }
    };

    // IM Service onbind
    private ServiceConnection mImConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // The IM interface is stored here, but no method in this class calls it.
            mImService = ITataImService.Stub.asInterface(arg1);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mImService = null;
        }

    };

    private ITataImService mImService;
    private ITataSipService mSipService;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isIntercept = false;
        // Back always returns to the dialer instead of finishing, and other keys keep the base
        // behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回按钮处理的事件
            backToParentActivity();
            isIntercept = true;
        }else{
            isIntercept = super.onKeyDown(keyCode, event);
           }
        return isIntercept;
    }
    

    
}
