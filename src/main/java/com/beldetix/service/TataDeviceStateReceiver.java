/*
 * Turns connectivity broadcasts into one service command: do nothing, stop or restart. Stop and
 * restart are sent as an int extra in a "com.beldetix.network.has.changed" broadcast. onReceive
 * first drops data-state events whose local address has not changed.
 * getOrderByNetWorkChangResultEx then checks the active network, the current local IP and, on
 * Wi-Fi, the SSID against the values kept in TataImService. Static fields track the last network
 * type and how often events of that type repeat, so a burst of same-type events while Wi-Fi is up
 * forces a stop. getNetworkStatus exposes whether the last evaluation found a usable connection.
 */
package com.beldetix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.beldetix.commons.TataContants;
import com.beldetix.utils.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class TataDeviceStateReceiver extends BroadcastReceiver {
	private static final String ACTION_DATA_STATE_CHANGED="android.intent.action.ANY_DATA_STATE";
	private static final String THIS_FILE="Device State";
	/**
	 * Start of the window in which same-type events are counted; these static fields keep their
	 * values across broadcasts, whichever receiver instance handles them.
	 */
	private static long mNetworkChangeTime = 0;
	/**
	 * Starts at -1, and any change of type resets the counter and the window.
	 */
	private static int mNetworkType = -1;
	/**
	 * Number of events with the same network type inside the current window.
	 */
	private static int mNetworkChange = 0;
	/**
	 * Set false whenever a stop is returned or no active network exists, and true otherwise.
	 */
	private static boolean mNetworkStatus = true;

	public static boolean getNetworkStatus(){
		return mNetworkStatus;
	}

	/**
	 * Reports only whether the active network is available and returns false when there is none;
	 * it leaves the static state untouched.
	 */
	public static boolean isConnectInternet(Context context){
		boolean hasNet=false;
		ConnectivityManager conManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		if (networkInfo != null){
			hasNet = networkInfo.isAvailable();
			return hasNet;
		}
		return false;
	}

	/**
	 * Handles data-state, connectivity and boot broadcasts; any other action is only logged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		Log.i("intentAction", "+++++++++++++++++++" +  intentAction);
		// A data-state event whose local address equals the stored one is dropped before it can
		// count toward the flap counter; the other two actions always reach the evaluation.
		if(ACTION_DATA_STATE_CHANGED.equals(intentAction)) {
			String ipAddr=getLocalIpAddress();
			String olIPAddr=TataImService.getOldIpAddress();
			if(ipAddr.equals(olIPAddr))
				return;			
		}

		if(intentAction.equals(ACTION_DATA_STATE_CHANGED)||intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)
		|| intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {		
			int result = getOrderByNetWorkChangResultEx(context);
			Log.d(THIS_FILE, ">>>>>>>>>>>>RESULT>>" + result);
			// Notify that the network has changed
			if(result!=TataContants.NOTHING_SERVICE){
				Intent wintent = new Intent("com.beldetix.network.has.changed");
				wintent.putExtra("com.beldetix.net.work.changed", result);		
				context.sendBroadcast(wintent);
			}		
		}
	}

	/**
	 * Returns STOP_SERVICE when the active network is unavailable or not connected, on a burst of
	 * same-type events while Wi-Fi is up, or when a previously known network disappears. It
	 * returns RESTART_SERVICE when the IP or the Wi-Fi SSID changed, and NOTHING_SERVICE
	 * otherwise. The connected path ends by storing the current IP for the next call.
	 */
	private int getOrderByNetWorkChangResultEx(Context context){
		ConnectivityManager connect =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connect.getActiveNetworkInfo();
		boolean ipHasChanged = false;
		int result = TataContants.NOTHING_SERVICE;


		mNetworkStatus = true;

		if(netWorkInfo != null){			 
			//get new ip data
			String currentIPAddress = getLocalIpAddress();
			Log.d(THIS_FILE, "IP changes ?" + TataImService.getOldIpAddress() + " vs " + currentIPAddress);
			// The stop paths clear the stored IP, so the next connected event compares against an
			// empty address and asks for a restart.
			if(!netWorkInfo.isAvailable()) { //lost network
				TataImService.setOldIpAddress("");
				TataImService.resetSSID();
				result = TataContants.STOP_SERVICE;
				mNetworkStatus = false;
				Log.d(THIS_FILE, "networkinfo is not available!" + result);
				return result;
			}else if (netWorkInfo.getState() != State.CONNECTED){//not connected
				TataImService.setOldIpAddress("");
				result = TataContants.STOP_SERVICE;
				mNetworkStatus = false;
				Log.d(THIS_FILE, "networkinfo is not available!" + result);
				return result;
			}

			// A type change resets the counter and the window; each event of the same type
			// increments the counter.
			if (mNetworkType != netWorkInfo.getType()) {
				mNetworkType = netWorkInfo.getType();
				mNetworkChange = 0;
				mNetworkChangeTime = System.currentTimeMillis();
			} else {
				++mNetworkChange;
				NetworkInfo wifiInfo = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // null with no wifi interface
				State wifiState = wifiInfo == null ? State.DISCONNECTED : wifiInfo.getState();
				// 4*60*1000 = 240000 ms: once the window is older than four minutes, counting
				// starts again from zero without stopping anything.
				if (System.currentTimeMillis() - mNetworkChangeTime > 4 * 60 * 1000) {
					mNetworkChange = 0;
					mNetworkChangeTime = System.currentTimeMillis();
				} else if ((wifiState == State.CONNECTED || wifiState == State.CONNECTING) && mNetworkChange >= 8){
					mNetworkChange = 0;
					mNetworkChangeTime = System.currentTimeMillis();
					TataImService.setOldIpAddress("");
					TataImService.resetSSID();
					result = TataContants.STOP_SERVICE;
					mNetworkStatus = false;				
					return result;
				}
			}				

			//same IP on wifi: check whether the SSID changed
			if (!TataImService.getOldIpAddress().equalsIgnoreCase("")
					&& TataImService.getOldIpAddress().equalsIgnoreCase(currentIPAddress)
					&& netWorkInfo.getType()==ConnectivityManager.TYPE_WIFI) {
				// Reached only when a stored address exists, equals the current one and the active
				// network is Wi-Fi, so a move to another access point that keeps the same IP still
				// leads to a restart.
				WifiManager wfm=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo in =  wfm.getConnectionInfo();
				if (in != null) {
					String ssid = in.getSSID();
					Log.d(THIS_FILE, TataImService.getSSID()+"vs" + ssid );
					if (ssid != null) {		
						// When no SSID is stored, the new one is only recorded and not treated as
						// a change.
						if (TataImService.getSSID() != null && !TataImService.getSSID().equalsIgnoreCase(ssid)) {
							ipHasChanged = true;
						}
						TataImService.setSSID(wfm.getConnectionInfo().getSSID());
					}
				}
			}

			if ((TataImService.getOldIpAddress().equalsIgnoreCase("")
				|| !TataImService.getOldIpAddress().equalsIgnoreCase(currentIPAddress))
				&& (TataImService.getOldIpAddress().equalsIgnoreCase("")
				||(currentIPAddress!=null && !currentIPAddress.equalsIgnoreCase("0.0.0.0")))) {
					Log.d(THIS_FILE, "IP changing request >> Must restart sip stack");
					ipHasChanged = true;
			}	
			//update IP
			TataImService.setOldIpAddress(currentIPAddress);

		} else{	
			// With no active network, if no address was known, only the SSID is recorded and
			// nothing is sent; if an address was known, it is cleared and a stop is returned.
			if (TataImService.getOldIpAddress().equalsIgnoreCase("")) {
				//no previous address known
				WifiManager wfm=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo in = wfm == null ? null : wfm.getConnectionInfo(); // no wifi service without wifi
				if (in != null) {
					TataImService.setSSID(in.getSSID());
				}	
				result = TataContants.NOTHING_SERVICE;
			} else{	
				//network lost
				TataImService.setOldIpAddress("");
				TataImService.resetSSID();
				result = TataContants.STOP_SERVICE;
			}
			mNetworkStatus = false;
		}
		//if changed, report it
		if (ipHasChanged) {			
			result = TataContants.RESTART_SERVICE;
		}else{
			Log.d(THIS_FILE, "Nothing done since already well registered");
		}
		Log.d(THIS_FILE, "network change info!" + result);
		return result;
	}

	/**
	 * Makes the same decision as the Ex variant, except that an available but unconnected network
	 * is not stopped here. The IP is also read after the flap check, so an early flap stop skips
	 * that lookup; the intent is used only for logging.
	 */
	private int getOrderByNetWorkChangResult(Context context, Intent intent){
		String intentAction = intent.getAction();
		Log.d(THIS_FILE,">>> Data device change detected" + intentAction);

		ConnectivityManager connect =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connect.getActiveNetworkInfo();
		boolean ipHasChanged = false;
		int result = TataContants.NOTHING_SERVICE;

		mNetworkStatus = true;

		if(netWorkInfo != null){
			if(!netWorkInfo.isAvailable()) {
				TataImService.setOldIpAddress("");
				TataImService.resetSSID();
				result = TataContants.STOP_SERVICE;
				mNetworkStatus = false;
				Log.d(THIS_FILE, "networkinfo is not available!" + result);
				return result;
			}

			if (mNetworkType != netWorkInfo.getType()) {
				mNetworkType = netWorkInfo.getType();
				mNetworkChange = 0;
				mNetworkChangeTime = System.currentTimeMillis();
			} else {
				++mNetworkChange;
				NetworkInfo wifiInfo = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // null with no wifi interface
				State wifiState = wifiInfo == null ? State.DISCONNECTED : wifiInfo.getState();
				if (System.currentTimeMillis() - mNetworkChangeTime > 4 * 60 * 1000) {
					mNetworkChange = 0;
					mNetworkChangeTime = System.currentTimeMillis();
				} else if ((wifiState == State.CONNECTED || wifiState == State.CONNECTING) && mNetworkChange >= 8){
					mNetworkChange = 0;
					mNetworkChangeTime = System.currentTimeMillis();
					TataImService.setOldIpAddress("");
					TataImService.resetSSID();
					result = TataContants.STOP_SERVICE;
					mNetworkStatus = false;				
					return result;
				}
			}		

			String currentIPAddress = getLocalIpAddress();
			Log.d(THIS_FILE, "IP changes ?" + TataImService.getOldIpAddress() + " vs " + currentIPAddress);

			//same IP on wifi: check whether the SSID changed
			if (!TataImService.getOldIpAddress().equalsIgnoreCase("")
				&& TataImService.getOldIpAddress().equalsIgnoreCase(currentIPAddress)
				&& netWorkInfo.getType()==ConnectivityManager.TYPE_WIFI) {
					WifiManager wfm=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo in =  wfm.getConnectionInfo();
					if (in != null) {
						String ssid = in.getSSID();
						Log.d(THIS_FILE, TataImService.getSSID()+"vs" + ssid );
						if (ssid != null) {		
							if (TataImService.getSSID() != null && !TataImService.getSSID().equalsIgnoreCase(ssid)) {
								ipHasChanged = true;
							}
							TataImService.setSSID(wfm.getConnectionInfo().getSSID());
						}
					}
			}

			if (("".equalsIgnoreCase(TataImService.getOldIpAddress())
				|| !TataImService.getOldIpAddress().equalsIgnoreCase(currentIPAddress))
				&& (TataImService.getOldIpAddress().equalsIgnoreCase("")
				||(currentIPAddress!=null && !currentIPAddress.equalsIgnoreCase("0.0.0.0")))) {
				Log.d(THIS_FILE, "IP changing request >> Must restart sip stack");
				ipHasChanged = true;
			}			

			TataImService.setOldIpAddress(currentIPAddress);
		}
		else{
			if (TataImService.getOldIpAddress().equalsIgnoreCase("")) {
				//no previous address known
				WifiManager wfm=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo in = wfm == null ? null : wfm.getConnectionInfo(); // no wifi service without wifi
				if (in != null) {
					TataImService.setSSID(in.getSSID());
				}
				result = TataContants.NOTHING_SERVICE;
			}else{
				TataImService.setOldIpAddress("");
				TataImService.resetSSID();
				result = TataContants.STOP_SERVICE;
			}
			mNetworkStatus = false;
		}

		if (ipHasChanged) {
			result = TataContants.RESTART_SERVICE;
		}else{
			Log.d(THIS_FILE, "Nothing done since already well registered");
		}
		Log.d(THIS_FILE, "network change info!" + result);
		return result;
	}

	/**
	 * Returns the first non-loopback address found, scanning interfaces in the order the platform
	 * lists them, so it may be IPv6 or belong to any interface. Returns an empty string when there
	 * is none or the enumeration fails.
	 */
	private String getLocalIpAddress() {

		String address="";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						address = inetAddress.getHostAddress();
						return address;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(THIS_FILE, "Error while getting self IP", ex);
		}
		return address;
	}
}
