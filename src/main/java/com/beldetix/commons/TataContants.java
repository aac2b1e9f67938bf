/*
 * Holds the app's shared constants as static finals: intent extra and preference keys, broadcast
 * action strings, integer codes for presence status, login results, IM protocols and service
 * commands, and length limits. Apart from NEW_APK_INSTALLER, which is built from the external
 * storage directory once, when the class is first initialized, nothing here runs any code.
 * Screens, services and receivers agree on a value only by reading the same field. The other
 * fields are compile-time constants, so Java copies their values into each class that uses them,
 * and a change here takes effect only after those classes are recompiled too.
 */
package com.beldetix.commons;

import android.os.Environment;

public class TataContants {
	public static final String LOGIN_ERROR = "login_error";
	public static final String LOGIN_ERROR_BROADCAST = "login_error_broadcast";
	// held by this app alone (signature): the screens' receivers take broadcasts only from it
	public static final String APP_BROADCAST_PERMISSION = "com.beldetix.permission.APP_BROADCAST";

	// homepage entity action
	public static final int BUDDY_LIST_ACTION = 0;
	public static final int RECENT_LIST_ACTION = 1;
	public static final int FRIEND_MANAGE_ACTION = 2;
	public static final int LOGIN_ACTION = 3;
	public static final int MORE_SETTING_ACTION = 4;

	/**
	 * Presence and connection states. The settled states run from STATUS_ONLINE at -1 to
	 * STATUS_OFFLINE at 2, and the in-progress and failed-login states take 3 to 5. STATUS_INIT at
	 * 10 and STATUS_ERROR at -2 sit outside that run, so a range test from 0 upward leaves out
	 * STATUS_ONLINE.
	 */
	public static final int STATUS_ONLINE = -1;
	public static final int STATUS_BUSY = 0;
	public static final int STATUS_AWAY = 1;
	public static final int STATUS_OFFLINE = 2;
	public static final int STATUS_LOGINGING = 3;
	public static final int STATUS_LOGOUTING = 4;
	public static final int STATUS_LOGIN_FAILD = 5;
	public static final int STATUS_INIT = 10;
	public static final int STATUS_ERROR = -2;

	// import class
	public static final String IS_FROM_DETAIL = "is_from_detail";

	// friend 相关
	public static final String IS_NOT_TATA = "is_not_tata";

	// setting
	public static final String NEW_APK_INSTALLER = Environment
			.getExternalStorageDirectory()
			+ "/download/beldetix_android.apk";
	public static final String SEX_RESULT = "change_sex";
	public static final String NEED_CHANGE_USER_NAME = "need_change_status_name";

	public static final int USER_SEX_FEMALE = 0;
	public static final int USER_SEX_MALE = 1;

	public static final int TATA_FRIEND_REMARK_LEN = 31;
	public static final String ACCOUNT_ALIAS_NAME = "account.alias";
	public static final String ACCOUNT_NAME = "account.name";
	public static final String ACCOUNT_PASSWORD = "account.password";
	public static final String GENERAL_ACCOUNT = "generalAccount";

	public static final String APPLAY_NEW_ACCOUNT = "applay_new_account";
	public static final String APPLAY_SUCCESS_REDIRECT = "applay_success_redirect";
	public static final String IS_STRANGER = "is_stranger";

	// chat_activity references
	public static final String MESSAGE_BODY = "message_body";

	// add friend reference
	public static final String REQUEST_CODE = "request_code";
	public static final String RESULT_CODE = "result_code";
	public static final String STATUS_RESULT = "result_status";
	/**
	 * Request result codes: 0 means success and every failure code is negative, so a test of code
	 * < 0 catches any of the listed errors.
	 */
	public static final int REQUEST_CODE_SUCCESS = 0;
	public static final int REQUEST_CODE_ACCOUNT_ERROR = -1;
	public static final int REQUEST_CODE_PASSWORD_ERROR = -2;
	public static final int REQUEST_CODE_ACCOUNT_EXISTS = -3;
	public static final int REQUEST_CODE_OTHER_ERROR = -5;

	// tab activity
	public static final String GROUP_INDEX = "groupIndex";
	/**
	 * TATA_STRING_PROTOCOL and GTALK_STRING_PROTOCOL both hold "prpl-jabber", so a protocol string
	 * equal to one also equals the other. Telling those two apart needs the IM_PROTOCOL_* integers
	 * or other data.
	 */
	public static final String TATA_STRING_PROTOCOL = "prpl-jabber";

	public static final String MSN_STRING_PROTOCOL = "prpl-msn";
	public static final String GTALK_STRING_PROTOCOL = "prpl-jabber";
	/**
	 * IM_PROTOCOL_UNKNOW at 0 is the id for none of the three protocols; the known protocols take
	 * 1 to 3.
	 */
	public static final int IM_PROTOCOL_UNKNOW = 0;
	public static final int IM_PROTOCOL_BELDETIX = 1;
	public static final int IM_PROTOCOL_GTALK = 2;
	public static final int IM_PROTOCOL_MSN = 3;

	public static final String UNKNOW_STRING_PROTOCOL = "unknow";

	// login 相关
	public static final int IM_LOGIN_SUCCESS = 1;
	/**
	 * Login outcome flags: 1 is success and 0 is failure, the opposite of the REQUEST_CODE_*
	 * scheme, where 0 means success.
	 */
	public static final int IM_LOGIN_FAILD = 0;

	// drop account
	public static final String HIS_CONTACT = "-1";

	// tab activity
	public static final String NEED_AUTO_LOGIN = "not_need_auto_login";
	public static final String LOGIN_RECORD_INFO = "login_info";
	/**
	 * LOGIN_LAST_RECORD shares "0" with LOGIN_AUTO_LOGIN, and LOGIN_NOT_LAST_RECORD shares "1"
	 * with LOGIN_JUST_REMBER_PSW. A stored "0" or "1" therefore has meaning only together with the
	 * field it was saved under.
	 */
	public static final String LOGIN_LAST_RECORD = "0";
	public static final String LOGIN_NOT_LAST_RECORD = "1";
	public static final String LOGIN_JUST_REMBER_PSW = "1";
	public static final String LOGIN_AUTO_LOGIN = "0";

	// service reference
	public static final String SERVICE_REG_STATUS = "regStatus";
	// 整型常量
	public static final int START_SERVICE = 1;
	/**
	 * Service commands: NOTHING_SERVICE 0, START_SERVICE 1, RESTART_SERVICE 2, STOP_SERVICE 3. The
	 * declarations are not in numeric order, so go by the names, not by position.
	 */
	public static final int NOTHING_SERVICE = 0;
	public static final int STOP_SERVICE = 3;
	public static final int RESTART_SERVICE = 2;

	// config 最长帐号和密码长度
	public static final int TATA_ACCOUNT_MAX_LENGTH = 8;
	/**
	 * Length caps for account input: 8 for the app's own account, and 100 for an MSN account with
	 * a 16 password cap. No password cap for the app's own account is defined here.
	 */
	public static final int MSN_ACCOUNT_MAX_LENGTH = 100;
	public static final int MSN_PASSWORD_MAX_LENGTH = 16;

	public static final String CANCELED_LOGIN_SIP = "canceled_login_sip";

	/**
	 * Broadcast actions match only on exact text, so sender and receiver must use the same field;
	 * renaming a value breaks delivery for any code compiled against the old one.
	 */
	public static final String ACTION_IM_RELOGIN = "com.beldetix.service.relogin";
	public static final String ACTION_KEEP_IMSERVER_ALIVE = "com.beldetix.imserver.keep.alive";
	public static final String ACTION_KEEP_SIPSERVICE_ALIVE = "com.beldetix.sipserver.keep.alive";
	public static final String ACTION_SIP_REREGISTRATION = "com.beldetix.service.reregistration";

	public static final String ACTION_CHANGE_IM_STATUS = "com.beldetix.im.change.status";
	public static final String ACTION_CHANGE_IM_STATUS_EXTRA = "com.beldetix.im.change.status.extra";
	public static final String ACTION_NETWORK_HAD_CHANGED = "com.beldetix.network.has.changed";
	public static final String EXTRA_NETWORK_CHANGED = "com.beldetix.net.work.changed";

	public static final String ACTION_QUIT_ACTION = "com.beldetix.quit_app";

	public static final String CONFIG_IM_DETAL = "config_im_detail";

	// user info
	public static final String TATA_USER_INFO = "tata_user_info";
	public static final String ACTIVITY_NAME = "activityName";
	public static final String BUTTON_TYPE = "buttonType";
	public static final String ACTION_COMPOSE_MESSAGE_HIDE = "ComposeMessageHide";
	public static final String ACTION_ACTIVITY_SWITCH = "ACTIVITYSWITCH";

	public static final String ACTION_CLEAR_TOKEN = "beldetix_clear_token_from_server";

	public static final String TOKEN_PROPERTIES = "androidToken";

	public static final String IM_HAS_CONFIG = "im_has_config";

	public static final String PIDGIN_ICON_STORGE = "/im";

	// privacy setting
	public static final String IM_PROTOCOL = "im_protocol";

	public static final String HISTORY_ACTIVITY = "history_activity";

	public static final String END_ACCOUNT_WITH = "/BeldeTix";

	public static final String LANG_ZH_UPPER = "ZH";
	public static final String LANG_EN_UPPER = "EN";

	/**
	 * The values are inverted: LANG_BOOLEAN_TRUE is 0 and LANG_BOOLEAN_FALSE is 1. Do not treat
	 * them as C-style truth values, where nonzero means true.
	 */
	public static final int LANG_BOOLEAN_TRUE = 0;
	public static final int LANG_BOOLEAN_FALSE = 1;

	public static final String SERVER_PASSWORD_STR = "<SERVER_PASSWORD>";

	public static final int TATA_ACCOUNT_ALIAS_LEN = 27;

	// sip call status action
	public static final String TATA_APP_SHOW_TAB = "tata_app_show_tab";
	public static final String TATA_APP_MISS_CALL_NOTIFY = "tata_app_miss_call_notify";
	public static final String TATA_APP_SHOW_MENU = "tata_app_show_menu";
	public static final String TATA_APP_SWITCH_ACTIVITY = "tata_app_switch_activity";
	public static final String TATA_BACK_VIEW = "tata_back_view";
	public static final String TATA_APP_MESSAGE_NOTIFY = "tata_app_message_notify";
	public static final String TATA_INCALL_TASK = "tata_incall_task";
	public static final String TATA_GET_REMOTE_FRIENDS = "tata_get_remote_friends";
	/**
	 * Kind codes: TATA_MSG is 0, the TATA_SIP variants take 1 to 6, and TATA_ALL at -1 lies below
	 * that range, so it cannot be confused with any single kind.
	 */
	public static final int TATA_MSG = 0;
	public static final int TATA_SIP = 1;
	public static final int TATA_SIP_ALL = 2;
	public static final int TATA_SIP_IN = 3;
	public static final int TATA_SIP_OUT = 4;
	public static final int TATA_SIP_MISS = 5;
	public static final int TATA_SIP_MISS_ALL = 6;
	public static final int TATA_ALL = -1;

	public static final String TATA_MISSED_CALL = "tata_misses_call";
	public static final String TATA_QUIT_APP = "tata_quit_app";

	/**
	 * The two keep-alive ids differ, 1 and 2, so code comparing ids can tell the SIP and IM
	 * keep-alives apart.
	 */
	public static final int TATA_SIP_KEEP_ALIVE_ID = 1;
	public static final int TATA_IM_KEEP_ALIVE_ID = 2;

	public static final String ACTION_REMOTE_ADD_BUDDY = "com.beldetix.remote_add_buddy";// for
																						// server
																						// remote
																						// to
																						// add
																						// buddy
	public static final String SINGLE_RELATE_CONTACT = "0";

}
