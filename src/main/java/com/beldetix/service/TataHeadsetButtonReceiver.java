/*
 * Passes headset hook presses from media-button broadcasts to the callback registered through
 * setService. When that callback reports it handled the press, the broadcast is aborted so later
 * receivers do not see it. Until setService supplies a callback, every broadcast is ignored.
 */
package com.beldetix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.beldetix.utils.Log;

public class TataHeadsetButtonReceiver extends BroadcastReceiver {
	private static final String THIS_FILE = "HeadsetButtonReceiver";
	private static TataUAStateReceiverCallback UAReceiver = null;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d(THIS_FILE, "onReceive");
		if(null == UAReceiver) {return;}
		
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_BUTTON.equals(action)){
			KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null){
				return;
			}
			Log.d(THIS_FILE, "Key : " + event.getKeyCode());
			// Only the key-down is forwarded, so one press reaches the callback once and not again
			// on release.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
				if(UAReceiver.handleHeadsetButton()){
					 this.abortBroadcast();
				} 
			} 
		}
	}
	
	public static void setService(TataUAStateReceiverCallback aUAReceiver) {	
		UAReceiver = aUAReceiver;
	}

}
