/*
 * Shows the app's version name and a title bar whose left button leads back to either the login
 * screen or the more-settings screen. The back target comes from the "tata_back_view" intent extra
 * and is also passed to TataImService.setBackInfo. The left button, the back key and any released
 * touch not taken by a child view all call backToParentActivity, which starts the target screen
 * with the "canceled_login_sip" extra set to true.
 */
package com.beldetix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.service.TataImService;
import com.beldetix.ui.base.TataBaseActivity;
import com.beldetix.widgets.TataActivityTitleBar;

/**
 * This class is used to be the introduction interface to module applications.
 * 
 * 
 */
public class TataAboutActivity extends TataBaseActivity {


    private static final Class<TataLoginActivity> TATA_LOGIN_ACTION = TataLoginActivity.class;
    private static final Class<TataMoreSettingActivity> TATA_MORE_SETTINGS_ACTION = TataMoreSettingActivity.class;

    private TataActivityTitleBar mTitleBar;
    private String backActionName;
    /**
     * Static, so the value is shared across instances and keeps the last one read until the next
     * onCreate overwrites it.
     */
    private static int mBackView = 0;
    private String leftButtontring;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        TextView versionName = (TextView) this.findViewById(R.id.versionId);

        versionName.setText(TataMainApplication.getmVersionName());

        // 4: back to the more-settings screen by default
        mBackView = this.getIntent().getIntExtra("tata_back_view", TataContants.MORE_SETTING_ACTION);

        // Only the back view is passed to the service; the other two arguments are null.
        TataImService.setBackInfo(null, mBackView, null);

        //初始化左键
        initLeftButtonActionAndString();

        //初始化标题工具条
        mTitleBar = (TataActivityTitleBar) findViewById(R.id.titleBar);
        mTitleBar.getLeftButton().setBackgroundResource(R.drawable.tata_mainapplication_return_btn);
        mTitleBar.getLeftButton().setText(leftButtontring);
        mTitleBar.getLeftButton().setOnClickListener(mLeftButtonOnClickListener);
        mTitleBar.getRightButton().setVisibility(View.INVISIBLE);
        mTitleBar.getTitleDescription().setText(getString(R.string.about_msg));

    }

    /**
     * Must run before the title bar is set up, because the left button's text comes from
     * leftButtontring.
     */
    private void initLeftButtonActionAndString() {
        // Any value other than the login and more-settings constants leaves backActionName and
        // leftButtontring null.
        switch (mBackView) {
            case TataContants.LOGIN_ACTION:
                backActionName = TATA_LOGIN_ACTION.getSimpleName();
                leftButtontring = getString(R.string.to_login);
                break;
            case TataContants.MORE_SETTING_ACTION:
                backActionName = TATA_MORE_SETTINGS_ACTION.getSimpleName();
                leftButtontring = getString(R.string.to_more_setting);
                break;
            default:
                break;
        }
    }
    
    @Override
	protected void onClickLeftButton() {
    	
    	this.backToParentActivity();
    	
	}

    /**
     * Returns true, so every touch the layout does not handle is consumed; the ACTION_UP that ends
     * a tap navigates back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {

           this.backToParentActivity();

        }

        return true;

    }

    /**
     * Back is always consumed here and never reaches the superclass, so this screen is left only
     * through backToParentActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                this.backToParentActivity();

                result = true;

                break;

            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;

    }

    void backToParentActivity() {
        Intent parentIntent = new Intent();
        parentIntent.putExtra("canceled_login_sip", true);
        // Navigation goes by the target's simple name, as chosen in initLeftButtonActionAndString.
        this.tataStartActivity(backActionName, parentIntent);
    }

}
