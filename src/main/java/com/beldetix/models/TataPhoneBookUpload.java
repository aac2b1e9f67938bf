package com.beldetix.models;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.beldetix.commons.TataUtils;
import com.beldetix.service.TataImService;
import com.beldetix.tools.TataConfig;
import com.beldetix.utils.Log;
import com.evravex.phonebook.phonebook;
import com.evravex.phonebook.tx_phonebook_item;
import com.evravex.phonebook.tx_phonebook_self;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uploads the device's address book through the phonebook library: the own entry (name, bound
 * phone, TaTa number, IMEI) and every contact go in, the library works out the delta against the
 * last upload, and the delta is cleared once taken.
 */
public class TataPhoneBookUpload {
    private static final String TAG = "PhoneBookUpload";
    private static final String PHONEBOOK_DB_NAME = "phonebook.db";
    private static final int PHONEBOOK_TYPE = 0;

    private Context mContext;
    private static TataPhoneBookUpload mInstance = null;

    private void LOG(String msg){
        Log.d(TAG, msg);
    }

    private TataPhoneBookUpload(Context context){
        // The application context: the instance outlives the activity that asks for it.
        mContext = context.getApplicationContext();
    }

    public static TataPhoneBookUpload getInstance(Context context){
        if(mInstance == null){
            mInstance = new TataPhoneBookUpload(context);
        }
        return mInstance;
    }

    public void startUpload(){
        String dbPath = new File(mContext.getFilesDir(), PHONEBOOK_DB_NAME).getAbsolutePath();
        String imei = getImei();
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        int ret = phonebook.if_tx_phonebook_init(dbPath, PHONEBOOK_TYPE, imei, time);
        LOG("phonebook init " + dbPath + " returns " + ret);

        addSelfPhoneInfo(imei);
        int count = addContacts();
        LOG("phonebook contacts added: " + count);

        String delta = phonebook.if_tx_phonebook_diff();
        if(delta != null && delta.length() > 0){
            LOG("phonebook delta: " + delta);
            phonebook.if_tx_phonebook_clear_delta();
        }

        phonebook.if_tx_phonebook_deinit();
    }

    private void addSelfPhoneInfo(String imei){
        TataUserInfo userInfo = TataConfig.getTataUserInfo();
        tx_phonebook_self self = new tx_phonebook_self();
        self.setName(userInfo.getAlias());
        self.setPhone_number(TataImService.getSelfPhone());
        self.setTata_number(TataUtils.parseAccountForDiaplay(userInfo.getName()));
        self.setPhone_imei(imei);
        phonebook.if_tx_phonebook_add_self_phoneinfo(self);
        self.delete();
    }

    /**
     * One item per phone number of the device's address book.
     */
    private int addContacts(){
        int count = 0;
        Cursor cursor = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER },
                null, null, null);
        if(cursor == null){
            return count;
        }
        try{
            while(cursor.moveToNext()){
                tx_phonebook_item item = new tx_phonebook_item();
                item.setName(cursor.getString(0));
                item.setPhone_number(cursor.getString(1));
                phonebook.if_tx_phonebook_add_phoneinfo(item);
                item.delete();
                count++;
            }
        }
        finally{
            cursor.close();
        }
        return count;
    }

    private String getImei(){
        String imei = null;
        TelephonyManager phoneMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try{
            imei = phoneMgr.getDeviceId();
        }
        catch (SecurityException e){
            LOG("no permission to read the IMEI");
        }
        return (imei == null) ? "" : imei;
    }
}
