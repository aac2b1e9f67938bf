/*
 * Hosts child activities inside one window as an ActivityGroup: loadActivityView starts a class
 * through the local activity manager and swaps its decor view into mContentLayout, skipping the
 * reload when that class is already shown. Before each switch it reports the outgoing child's
 * class to TataImService as the history record. Options-menu callbacks and key presses go to the
 * current child first; an unhandled back key sends the app to the home screen, except on the login
 * screen. onCreate also installs the crash handler as the default handler for uncaught exceptions.
 */
package com.beldetix.tools;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.beldetix.service.TataImService;
import com.beldetix.ui.TataComposeMessageActivity;
import com.beldetix.ui.TataLoginActivity;
import com.beldetix.utils.Log;

public class TataActivityBaseManager extends ActivityGroup {

	private final static String THIS_FILE = TataActivityBaseManager.class.getSimpleName();
	
	/**
	 * Compared case-insensitively in onKeyDown with the current child's simple name, so back is
	 * left unhandled while the login screen is shown.
	 */
	private static final String LOGIN_QUIT_STRING= TataLoginActivity.class.getSimpleName();
	
	/**
	 * Simple name of the class last passed to loadActivityView; it is also the id that the child
	 * is started under.
	 */
	protected String mInstanceName = "";
	/**
	 * Container for the child's decor view; it must be assigned before loadActivityView, which
	 * does nothing while it is null.
	 */
	protected FrameLayout mContentLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, so uncaught exceptions from the rest of the group's
		// lifetime reach the crash handler.
		setExceptionHandler();
	}
	
	
	protected void LOG(String content){
		
		Log.d(THIS_FILE, content);
		
	}
	
	protected void loadActivityView(Class cls){
		
		// Convenience overload: builds a plain intent for the class and passes it to the
		// two-argument version.
		Intent intent = new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loadActivityView(cls, intent);
		
	}
	
	protected void loadActivityView(Class cls , Intent intent) {

		LOG(String.valueOf(System.currentTimeMillis()));
		
		Window window = null;
		
		if(mContentLayout == null){
			
			return;
		
		}

		// Set before the checks below, so it is updated even when the call returns without
		// switching.
		mInstanceName = cls.getSimpleName();
		
		if(mInstanceName != null){
			
			// With no child running yet, no history is recorded and the class is simply started.
			if( getLocalActivityManager().getCurrentActivity() != null ) {
				
				Activity currentHistoryActivity = getLocalActivityManager().getCurrentActivity() ;
				
				// Example: TataAboutActivity is shown and TataLoginActivity is requested; the
				// names differ, so TataAboutActivity is recorded as history and the login screen
				// is started.
				if(!mInstanceName.equals(currentHistoryActivity.getClass().getSimpleName())){
					
					TataImService.setHistoryActivityRecord(getLocalActivityManager().getCurrentActivity().getClass());
					
				}else {
					
					// Requesting the screen that is already shown is ignored, except for the
					// compose-message screen, which is recorded and loaded again.
					if(mInstanceName.equals(currentHistoryActivity.getClass().getSimpleName()) && mInstanceName.equals(TataComposeMessageActivity.class.getSimpleName())) {
						
						TataImService.setHistoryActivityRecord(getLocalActivityManager().getCurrentActivity().getClass());
						
					}else {
						
						return ;
						
					}
					
				}
				
			}
			
			//控制本地activity的启动参数
			
			//start activity
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// The class's simple name is the id in the local activity manager, so each class has
			// one slot in the group.
			window = getLocalActivityManager().startActivity(mInstanceName, intent );
			
			View decorView = window.getDecorView();
			
			// Removes the previous child's view, so the layout only ever holds the window just
			// started, sized to fill it.
			mContentLayout.removeAllViews();
			
			mContentLayout.addView(decorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
		}
	
	}
	
	
	@Override
	protected void onDestroy() {
		
		LOG("Enter onDestroy");
		
		super.onDestroy();
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// The menu callbacks below all forward to the current child; with no child they return
		// true without adding items.
		Activity act = getLocalActivityManager().getCurrentActivity() ;
		if (act != null) return act.onPrepareOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		Activity act = getLocalActivityManager().getCurrentActivity() ;
		if (act != null) return act.onCreateOptionsMenu(menu);
		return true;
		
	}

	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		Activity act = getLocalActivityManager().getCurrentActivity() ;
		if (act != null) return act.onMenuItemSelected(featureId, item);
		return true;
		
	}

	/**
	 * Lets the current child activity handle the key first; back leaves to the home screen
	 * unless the login screen is shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result ;
		
		LOG("onKeyDown activitybase manager keydown");
			
		// Reads the current child's class name before dispatch, so a child activity must be
		// running when a key arrives.
		String current_activity_str = getLocalActivityManager().getCurrentActivity().getClass().getSimpleName();
			
		// A key the child consumes goes no further.
		if( getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event) ){
				
			result = true;
		
		}else{				
				
			switch(keyCode){
					
				case KeyEvent.KEYCODE_BACK:	
					
					if(LOGIN_QUIT_STRING.equalsIgnoreCase(current_activity_str)){
						
						result = false;
					
					}else {
						
						// Moves the task behind the home screen instead of finishing the group, so
						// the child activities stay alive.
						pressHomeKey();
						
						result = true;
						
					}
						
				break;
					
				default:
						
					// Keys other than back that the child ignores go to the default ActivityGroup
					// handling.
					result = super.onKeyDown(keyCode, event);
						
				}
				//end switch
			}
			
		return result;
		
	}
	
	
	//按下Home键
	private void pressHomeKey() {
	
		// A MAIN intent in the HOME category opens the launcher, just as the home key does.
		Intent mHomeIntent= new Intent(Intent.ACTION_MAIN);
		mHomeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(mHomeIntent);
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		LOG("onKeyDown activitybase manager onActivityResult");
		
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	protected void setExceptionHandler(){
		
		TataCrashHandler crashHandler = TataCrashHandler.getInstance();
	
		// The handler is initialised with this activity before it is set as the default handler
		// for every thread.
		crashHandler.init(this);
		
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		
	}
	
	
}
