/*
 * Watches a downloaded installer file and opens the system package installer once the file's MD5
 * matches the value kept in preferences. onCreate schedules a timer task that first runs after 20
 * s and then repeats every 20 s. Each run hashes the file and records the hash through
 * isDownloading. It then compares the hash with the stored MD5. On a match it starts installAPK,
 * cancels the timer and ends its own task.
 */
package com.beldetix.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.beldetix.commons.TataContants;
import com.beldetix.utils.MD5;
import com.beldetix.utils.TataPreferencesWrapper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class TataCheckFileService extends Service 
{
	private final static String TAG = "TataDownloadService";
	private TimerTask checkFilesTimerTask; 
	private Timer checkFilesTimer;
	private TataPreferencesWrapper pre;
	private static String mMD5Value="";
	/**
	 * History of the last four file hashes, newest in slot 0; it is static, so it outlives a
	 * single service instance.
	 */
	private static  String[] md5Temp = new String[]{"", "", "", ""};	

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		// pre must be assigned before checkAndInstall, because the timer task reads it.
		pre = TataPreferencesWrapper.getPreWrapper(this);
		checkAndInstall();
	}

	@Override
	public void onStart(Intent intent, int startid){
		Log.d(TAG,"onStart");
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if (null != checkFilesTimerTask) {
			checkFilesTimerTask.cancel();
		}
		if (null != checkFilesTimer) {
			checkFilesTimer.cancel();
		}
		stopSelf();
		Log.d(TAG,"onDestroy:come out");
	}

	private void checkAndInstall() {
		checkFilesTimerTask = new TimerTask() {
			@Override
			public void run() {
				String md5 = MD5.calculateMD5(new File(TataContants.NEW_APK_INSTALLER));

				// This cancels the timer, but the current run still goes on to the hash comparison
				// below.
				if(!isDownloading(md5))
					onDestroy();

				// The value is loaded once and then kept; if the preference yields null,
				// equalsIgnoreCase throws and the catch below only logs it.
				if("".equals(mMD5Value))
					mMD5Value = pre.getVersionMD5Value(); 
				
				try {
					if(mMD5Value.equalsIgnoreCase(md5)){
						if(installAPK()){
							Log.d(md5,"installAPK:");	        
							onDestroy();
							this.cancel();
						}	
					}
				} catch (Exception e) {
					Log.d(TAG,"mMD5Value is erroe!");
				}
			}
		};
		checkFilesTimer = new Timer();
		try {
			checkFilesTimer.scheduleAtFixedRate(checkFilesTimerTask, 20000, 20000); //every 20s
		} catch (Exception e) {
			Log.e(TAG, "checkFiles error!" + e);
		}
	}

	private boolean isDownloading(String md5){		
		if(null == md5Temp[3] || null == md5Temp[2] || null == md5Temp[1] || null ==md5Temp[0])
			return false;
		// With the file unchanged at hash A, calls one to four shift A into every slot and the
		// fifth call returns false; a null hash stored in slot 0 makes every later call return
		// false.
		if(md5Temp[3].equalsIgnoreCase(md5)){
			return false;
		} else{
			for(int i = 3; i != 0; --i){
				md5Temp[i] = md5Temp[i-1];			
			}
			md5Temp[0] = md5;
			Log.d(TAG, md5Temp[0] + "/"+ md5Temp[1] + "/" + md5Temp[2] + "/" + md5Temp[3]);
			return true;
		}
	}
	
	public boolean installAPK(){
		Log.d(TAG, "come in installAPK");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Required because the activity is started from a Service rather than an Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(TataContants.NEW_APK_INSTALLER)), "application/vnd.android.package-archive");
		startActivity(intent);
		return true;
	}
}
