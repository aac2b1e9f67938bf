/*
 * Holds static build switches and server settings, and shared mutable state: the chat session
 * list, the person status and the logged-in account. User info itself is not kept here; its getter
 * and setter pass straight through to TataImService.
 */
package com.beldetix.tools;

import com.beldetix.models.Account;
import com.beldetix.models.TataUserInfo;
import com.beldetix.service.TataImService;

import java.util.ArrayList;

/**
 * This class is configuration constructor, stored in the application interface
 * set parameters.
 * 
 */

public class TataConfig {

    public final static boolean TATA_ACTIVITY_DEBUG = false;
    public final static boolean LIST_ACTIVITY_DEBUG = false;

    public static final String SERVER_NAME = "server.example";
    public static final int SERVER_PORT = 8112;

    public static final boolean IS_SIP_LOCAL = false;

    public static final boolean IS_LIST_ACTIVITY_NOT_DEBUG = false;
    public static final boolean IS_NOT_TATA_CALLLOGS = false;

    public static final boolean CALL_CONTROL_IMAGEBUTTON = false;

    public static final boolean DOMAINBUTTON_DIALER_ENABLE = false;
    public static final boolean ACCOUNTCHOOSENBUTTON_DIALER_ENABLE = true;

    public final static boolean IS_LIST_ACTIVITY = false;

    public final static boolean IS_TATA_DISPLAY_NAME = true;

    public final static int TAB_NUMS = 3;

    public final static int MENU_NUMS = 3;


    /**
     * One list shared by the whole process; callers change it in place, since the reference is
     * never replaced here.
     */
    public static ArrayList<TataUserInfo> chatSessionList = new ArrayList<TataUserInfo>();

    /**
     * Starts at -1 until some code assigns a status.
     */
    public static int PERSON_STATUS = -1;

    /**
     * Null until an account is assigned after login.
     */
    public static Account loginAccountInfo = null;


    /**
     * Reads from TataImService on every call, so no copy held here can go stale.
     */
    public static TataUserInfo getTataUserInfo() {
        return TataImService.getTataUserInfo();
    }

    public static void setTataUserInfo(final TataUserInfo info) {
        TataImService.setTataUserInfo(info);
    }


}
