/*
 * Lets the user change their account password. The confirm button validates three input fields,
 * then sends the account name with the old and new passwords as URL-encoded query parameters over
 * a TataHttpRequestThread. The listener parses a numeric result code from the reply and shows the
 * matching error text. On 0, it stores the new password in TataConfig and the newest login record,
 * then returns to the settings screen. mNotChangingPsw is false while a request is pending, which
 * stops the back key from leaving and makes onResume restore the progress dialog.
 */
package com.beldetix.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetix.R;
import com.beldetix.commons.TataUtils;
import com.beldetix.db.TataDBAdapter;
import com.beldetix.models.TataLoginRecord;
import com.beldetix.service.TataHttpRequestThread;
import com.beldetix.tools.TataConfig;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.widgets.TataActivityTitleBar;

import java.net.URL;
import java.net.URLEncoder;

public class TataChangePasswordActivity extends TataBaseActivity { 
   
    /**
     * Resolved by its simple name to return to the more-settings screen.
     */
    private static final Class<TataMoreSettingActivity> TATA_MORE_SETTINGS_ACTION = TataMoreSettingActivity.class;
   
    private EditText currentPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private TextView errorInfo;

    private TataActivityTitleBar mTitleBar;
    private ProgressDialog mProgressDialog = null;
    /**
     * True when no request is pending; it turns false when a request starts and true again on any
     * reply or error.
     */
    private boolean mNotChangingPsw = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because the title bar from the layout takes the place of
        // the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_password_layout);
        currentPassword = (EditText)findViewById(R.id.currentPassword);
        newPassword = (EditText)findViewById(R.id.newPassword);
        confirmPassword = (EditText)findViewById(R.id.confirmPassword);
        errorInfo = (TextView)findViewById(R.id.errorInfo);
        
        mTitleBar = (TataActivityTitleBar) findViewById(R.id.titleBar);
        mTitleBar.getLeftButton().setText(getString(R.string.set_more_setting_title)); 
        mTitleBar.getRightButton().setText(getString(R.string.dialog_sure_button_string));
        mTitleBar.getRightButton().setBackgroundResource(R.drawable.tata_mainapplication_btn);
        mTitleBar.getTitleDescription().setText(getString(R.string.change_password));        
        
        mTitleBar.getLeftButton().setOnClickListener(mLeftButtonOnClickListener); 
        mTitleBar.getRightButton().setOnClickListener(mRightButtonOnClickListener); 


    }
    
    @Override
    protected void onClickLeftButton(){
        super.onClickLeftButton();
        backToParentActivity(); 
    }
    
    @Override
    protected void onClickRightButton(){
        super.onClickLeftButton();

        // Only proceeds when checkNetwork returns true. The keyboard and any progress dialog are
        // then closed before validation.
        if(this.checkNetwork()){
            hidenSoftKeyBoard();
            changePassword();          
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isIntercept = false;
        // While a request is pending, the back key goes to the base handling instead of leaving
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mNotChangingPsw) {
            // 返回按钮处理的事件
            backToParentActivity();
            isIntercept = true;
        }else{
            isIntercept = super.onKeyDown(keyCode, event);
           }
        return isIntercept;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A request still running when the screen was paused gets its progress dialog back,
        // because onPause dismissed it.
        if(!mNotChangingPsw){
            this.startProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.endProgress();
        hidenSoftKeyBoard();
    }
    
    private void hidenSoftKeyBoard() {
        // Also dismisses the progress dialog, so any progress shown before this call is hidden.
        this.endProgress();
        TataUtils.hidenSoftInput(mContext, currentPassword, newPassword, confirmPassword);
    }
    
    private void changePassword() {
        if(getNetworkStatus()){
            String oldStr = currentPassword.getText().toString();
            String newStr = newPassword.getText().toString();
            String confirmStr = confirmPassword.getText().toString();
            // Checks run in order and only the first failure is shown: a blank field after
            // trimming, new equal to old, new failing isTataPsw, then a confirmation mismatch. For
            // example, old "abc" and new "abc" report new_old_differ even if the confirmation
            // differs.
            if(oldStr.trim().equals("") || newStr.trim().equals("") || confirmStr.trim().equals("")){
                errorInfo.setVisibility(View.VISIBLE);
                errorInfo.setText(getString(R.string.every_editor_not_blak));
            }
            else if(oldStr.equals(newStr)){
                errorInfo.setVisibility(View.VISIBLE);
                errorInfo.setText(getString(R.string.new_old_differ));
            }
            else if(!TataUtils.isTataPsw(this.newPassword.getText().toString())){
                errorInfo.setVisibility(View.VISIBLE);
                errorInfo.setText(getString(R.string.password_rule_notify));
            } else if(!newStr.equals(confirmStr)){
                errorInfo.setVisibility(View.VISIBLE);
                errorInfo.setText(getString(R.string.new_psw_not_equals));
            }
            else {
                errorInfo.setVisibility(View.GONE);
                // Each value is URL-encoded as UTF-8; if building the request fails, progress is
                // dismissed and nothing is sent.
                try {
                    URL updatePswUrl = new URL("http://im.example:8112/user/changepasswd.php?id="+
                            URLEncoder.encode(TataConfig.getTataUserInfo().getName(), "UTF-8")
                            +"&old="+URLEncoder.encode(oldStr, "UTF-8")
                            +"&new="+URLEncoder.encode(newStr, "UTF-8"));                
                    changePasswordRequest(updatePswUrl);
                } catch (Exception e) {
                    this.endProgress();
                }
            }
        }
    }
    
    private void changePasswordRequest(URL  url) {
       startProgress();
       TataHttpRequestThread httpThread = new TataHttpRequestThread(url.toString(), mChangePasswordListener);
       httpThread.starRequest();
        // Marks a request as pending until one of the listener callbacks resets the flag.
        mNotChangingPsw = false;
        
    }

    private TataHttpRequestThread.TataHttpRequestListener mChangePasswordListener = new TataHttpRequestThread.TataHttpRequestListener() {

        @Override
        protected void onHttpRequestSucess(String httpString) {
            mNotChangingPsw = true ;

            String requestResult = httpString;
            // Strips the html tags and takes the text between the first and second colon, so
            // "<html>result:-2</html>" gives "-2". A reply without a colon throws and ends in the
            // catch with the unknown-error toast.
            try {
                // the response looks like "<html>key:code</html>"
                requestResult = requestResult.replace("<html>", "")
                        .replace("</html>", "").split(":")[1].trim();
                if ("".equals(requestResult)) {
                    Toast.makeText(mContext, getString(R.string.unknow_error),
                            Toast.LENGTH_SHORT).show();
                    endProgress();
                    return;
                }
                // Non-numeric text throws here and also ends in the catch, while codes not listed
                // reach default and show nothing.
                int result = Integer.valueOf(requestResult);
                switch (result) {
                case -1:
                    errorInfo.setVisibility(View.VISIBLE);
                    errorInfo.setText(getString(R.string.remote_account_not_allowed));
                    break;
                case -2:
                    errorInfo.setVisibility(View.VISIBLE);
                    errorInfo.setText(getString(R.string.old_psw_error));
                    break;
                case -3:
                    errorInfo.setVisibility(View.VISIBLE);
                    errorInfo.setText(getString(R.string.remote_account_not_exist));
                    break;
                case -5:
                    errorInfo.setVisibility(View.VISIBLE);
                    errorInfo.setText(getString(R.string.remote_other_error));
                    break;
                case 0:
                    Toast.makeText(mContext, getString(R.string.update_psw_success),
                            Toast.LENGTH_SHORT).show();
                    // Read again from the field, which still holds the value that was sent.
                    updateLocalPassword(newPassword.getText().toString());
                    backToParentActivity();
                    break;
                default:
                    break;
                }

            } catch (Exception ex) {
                Toast.makeText(mContext, getString(R.string.unknow_error),
                        Toast.LENGTH_SHORT).show();
            } finally {
                // Dismisses progress for every outcome, including the early return above.
                endProgress();
            }
        }

        @Override
        protected void onHttpRequestError() {
            mNotChangingPsw = true ;
            endProgress();
            Toast.makeText(mContext, getString(R.string.remote_other_error),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onHttpRequestExecpiton() {
            // Failures during the request are reported exactly like error replies.
            onHttpRequestError();
        }

    };

    /**
     * Updates the in-memory user info first, then the newest saved login record if one exists.
     * Database errors are swallowed and the adapter is always closed.
     */
    private void updateLocalPassword(String newPassword) {
        TataConfig.getTataUserInfo().setPassword(newPassword);
        TataDBAdapter db = new TataDBAdapter(mContext);
        try{
            db.open();
            TataLoginRecord record = db.getLastRecord() ;
            if(record!=null){
                record.setPassword(newPassword);
                db.updateLoginRecord(record);
            }
        }catch(Exception ex){}finally{
            db.close();
        }
        
    }

    private DialogInterface.OnKeyListener mProgressDialogKeyDown = new DialogInterface.OnKeyListener(){

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes back only when no request is pending; during a request, back falls through
            // to the dialog, which was created cancelable.
            return (keyCode == KeyEvent.KEYCODE_BACK && mNotChangingPsw);
        }

    };
    
    private void startProgress(){
        // Created once and reused, so later calls only show it again and reattach the key
        // listener.
        if(mProgressDialog==null){
            mProgressDialog = ProgressDialog.show(
                    mContext, "", 
                    mContext.getString(R.string.progress_modify_psw), true, true);
        }
        mProgressDialog.show();
        mProgressDialog.setOnKeyListener(mProgressDialogKeyDown);
    }

    private void endProgress(){
        if(mProgressDialog!=null){
            mProgressDialog.dismiss();
        }
    }
   
    private void backToParentActivity(){
        tataStartActivity(TATA_MORE_SETTINGS_ACTION.getSimpleName());

    }
}
