/*
 * Finds the phone number of the device's user and records it with TataImService.setSelfPhone.
 * queryBindedPhone sends an HTTP request whose reply is handled by mBindPhoneHttpListener; a reply
 * of "error" falls back to the SIM's line number. When that is empty as well, it either asks the
 * server for the SMS gateway number, stored through TataImService.setSMSGatewayPhone, or, if one
 * is already known, texts the user's name to it. Both requests run asynchronously and report back
 * through listener callbacks, and only their success callbacks are handled here.
 */
package com.beldetix.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.beldetix.service.TataHttpRequestThread;
import com.beldetix.service.TataImService;
import com.beldetix.tools.TataConfig;
import com.beldetix.utils.Log;

public class TataBindPhone {
    private static final String TAG = "BindPhone";
    private Context mContext;
    /**
     * One shared instance: getInstance stores the Context from its first call only, and later
     * calls return the same object whatever context they pass.
     */
    private static TataBindPhone mInstance = null;
    private void LOG(String msg){
        Log.d(TAG, msg);
    }
    
    private TataBindPhone(Context context){
        mContext = context;
    }
    private TataBindPhone(){        
    }
    public static TataBindPhone getInstance(Context context){
        if(mInstance == null){
            mInstance = new TataBindPhone(context);
        }
        return mInstance;
    }
    
    /**
     * getLine1Number can return null or an empty string; getPhoneNumberFromLocal treats both as
     * "no local number".
     */
    private String getSelfPhone(){
        TelephonyManager phoneMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return phoneMgr.getLine1Number();
    }
    /**
     * Returns 0 once the message is handed to SmsManager and -1 when a SecurityException is
     * thrown; the only caller ignores the code.
     */
    private int sendSMS(String GatewayNumber, String msg){
        int retcode = 0;
        LOG("send " + GatewayNumber + " " + msg + " ");
        try{
            SmsManager manager = SmsManager.getDefault();
            // The sent-status PendingIntent wraps an empty Intent with request code 0 and no
            // flags, and no delivery intent is passed.
            PendingIntent pt = PendingIntent.getBroadcast(mContext, 0, new Intent(), 0);
            manager.sendTextMessage(GatewayNumber, null, msg, pt, null);
            retcode = 0;
        }
        catch (SecurityException e){
            LOG("send sms error");
            retcode = -1;
        }
        return retcode;
    }
    /**
     * Returns the local number, or null. When it is null the self phone is left unset; the gateway
     * lookup only stores the gateway number, so the SMS to the gateway is sent only by a later
     * pass through this method once that number is known.
     */
    private String getPhoneNumberFromLocal(){
       
        String selfPhone = getSelfPhone();
        String ret = null;
        if(selfPhone != null && selfPhone.compareTo("") != 0){
            ret = selfPhone;
        }
        else{
            // no local number: ask the SMS gateway, or send our name to it
            String gwPhone = TataImService.getSMSGatewayPhone();
            if(gwPhone == null){
                querySMSGateWayPhoneNumber();
            }
            else{
                sendSMS(gwPhone, TataConfig.getTataUserInfo().getName());
            }
        }
        return ret;
    }
    /**
     * The name is URL-encoded into the tata parameter, and the reply arrives in
     * mBindPhoneHttpListener.
     */
    public void queryBindedPhone(String name){
        StringBuffer url = new StringBuffer("http://imjiong.example/query_bind.php?");
        url.append("tata=").append(Uri.encode(name)).append("&").append("passwd=").append("YOUR_QUERY_PASSWORD");
        
        TataHttpRequestThread httpThread = new TataHttpRequestThread(url.toString(), mBindPhoneHttpListener);
        httpThread.starRequest();
    }
    private TataHttpRequestThread.TataHttpRequestListener mBindPhoneHttpListener = new TataHttpRequestThread.TataHttpRequestListener(){

        @Override
        protected void onHttpRequestSucess(String content) {
            LOG("onHttpRequestSucess ");
            // The reply is trimmed before comparing, so "error" followed by a newline still
            // triggers the local fallback; any other text is taken as the phone number itself.
            String rc = content.trim();
            if(rc.equals("error") ){
                rc = getPhoneNumberFromLocal();
            }
            if(rc != null){
                LOG("Set self Phone number is "+rc);
                TataImService.setSelfPhone(rc);
            }
        }
        
    };
    private void querySMSGateWayPhoneNumber(){
        StringBuffer url = new StringBuffer("http://imjiong.example/query_gw.php");
        TataHttpRequestThread httpThread = new TataHttpRequestThread(url.toString(), mGwPhoneHttpListener);
        httpThread.starRequest();
    }
    private TataHttpRequestThread.TataHttpRequestListener mGwPhoneHttpListener = new TataHttpRequestThread.TataHttpRequestListener(){
        @Override
        protected void onHttpRequestSucess(String content) {
            LOG("onHttpRequestSucess for query sms gate way");
            String gwNumber = content;
            // The reply is compared as received, and any text other than exactly "error" is stored
            // as the gateway number.
            if( ! gwNumber.equals("error") ){
                LOG("SMS GW Phone number is " + gwNumber);
                TataImService.setSMSGatewayPhone(gwNumber);
            }
        }
        
    };
}
