/*
 * Declares the native entry points the Java side uses and the static methods that native code
 * calls back into. Struct access works by address: each new_ function returns a long address, the
 * matching _set and _get functions take that address as their first argument, and the delete_
 * function frees it. The if_im_ functions cover session setup, login and logout, the event loop,
 * buddy, status and message operations; most of them return an int. The SwigDirector_ methods send
 * each native event to the if_im_callback object passed in, turning ints into enums and addresses
 * into tata_buddy wrappers on the way.
 */
package com.evravex.imserver;

class imserverJNI {
  /**
   * Each argument-less _get here returns a native constant. Every call crosses into native code;
   * the value is not cached on the Java side.
   */
  public final static native int TATA_USER_LENGTH_get();
  public final static native int TATA_ICON_PATH_get();
  public final static native int TATA_IM_MESSAGE_LENGTH_get();
  /**
   * In every field accessor, jarg1 is a struct address from new_tata_account or held by a
   * tata_account wrapper. These methods do no checks of their own, so the caller must pass a live
   * address.
   */
  public final static native void tata_account_name_set(long jarg1, String jarg2);
  public final static native String tata_account_name_get(long jarg1);
  public final static native void tata_account_password_set(long jarg1, String jarg2);
  public final static native String tata_account_password_get(long jarg1);
  public final static native void tata_account_logined_set(long jarg1, int jarg2);
  public final static native int tata_account_logined_get(long jarg1);
  public final static native void tata_account_loginning_set(long jarg1, int jarg2);
  public final static native int tata_account_loginning_get(long jarg1);
  public final static native void tata_account_autoLogin_set(long jarg1, int jarg2);
  public final static native int tata_account_autoLogin_get(long jarg1);
  public final static native void tata_account_allowReLogin_set(long jarg1, int jarg2);
  public final static native int tata_account_allowReLogin_get(long jarg1);
  /**
   * The account type crosses as the int form of TaTaAccountType. tata_account converts it with
   * swigValue on the way in and swigToEnum on the way out.
   */
  public final static native void tata_account_type_set(long jarg1, int jarg2);
  public final static native int tata_account_type_get(long jarg1);
  /**
   * new_tata_account returns the address of a fresh struct, and delete_tata_account frees it. An
   * address must not be used again after it has been passed to delete.
   */
  public final static native long new_tata_account();
  public final static native void delete_tata_account(long jarg1);
  public final static native void tata_buddy_name_set(long jarg1, String jarg2);
  public final static native String tata_buddy_name_get(long jarg1);
  public final static native void tata_buddy_remark_set(long jarg1, String jarg2);
  public final static native String tata_buddy_remark_get(long jarg1);
  public final static native void tata_buddy_alias_set(long jarg1, String jarg2);
  public final static native String tata_buddy_alias_get(long jarg1);
  public final static native void tata_buddy_lable_set(long jarg1, String jarg2);
  public final static native String tata_buddy_lable_get(long jarg1);
  public final static native void tata_buddy_proto_data_set(long jarg1, String jarg2);
  public final static native String tata_buddy_proto_data_get(long jarg1);
  public final static native void tata_buddy_icon_path_set(long jarg1, String jarg2);
  public final static native String tata_buddy_icon_path_get(long jarg1);
  public final static native void tata_buddy_status_set(long jarg1, int jarg2);
  public final static native int tata_buddy_status_get(long jarg1);
  public final static native void tata_buddy_gender_set(long jarg1, int jarg2);
  public final static native int tata_buddy_gender_get(long jarg1);
  public final static native void tata_buddy_type_set(long jarg1, int jarg2);
  public final static native int tata_buddy_type_get(long jarg1);
  /**
   * custom_icon is a pointer field, so both directions pass a raw address rather than a value.
   * tata_buddy.getCustom_icon treats 0 as no pointer.
   */
  public final static native void tata_buddy_custom_icon_set(long jarg1, long jarg2);
  public final static native long tata_buddy_custom_icon_get(long jarg1);
  public final static native void tata_buddy_needConvertIcon_set(long jarg1, int jarg2);
  public final static native int tata_buddy_needConvertIcon_get(long jarg1);
  public final static native int tata_buddy_haveMsg_get(long jarg1);
  public final static native void tata_buddy_haveMsg_set(long jarg1, int jarg2);
  public final static native long new_tata_buddy();
  public final static native void delete_tata_buddy(long jarg1);
  /**
   * The who_l, what_l and alias_l shorts are fields separate from the who, what and alias strings.
   * Each is set and read on its own, so setting a string leaves its short unchanged.
   */
  public final static native void tata_im_message_who_l_set(long jarg1, short jarg2);
  public final static native short tata_im_message_who_l_get(long jarg1);
  public final static native void tata_im_message_who_set(long jarg1, String jarg2);
  public final static native String tata_im_message_who_get(long jarg1);
  public final static native void tata_im_message_what_l_set(long jarg1, short jarg2);
  public final static native short tata_im_message_what_l_get(long jarg1);
  public final static native void tata_im_message_what_set(long jarg1, String jarg2);
  public final static native String tata_im_message_what_get(long jarg1);
  public final static native void tata_im_message_flags_set(long jarg1, int jarg2);
  public final static native int tata_im_message_flags_get(long jarg1);
  /**
   * when crosses as an address in both directions. tata_im_message.getWhen takes ownership of the
   * address this getter returns.
   */
  public final static native void tata_im_message_when_set(long jarg1, long jarg2);
  public final static native long tata_im_message_when_get(long jarg1);
  public final static native void tata_im_message_alias_l_set(long jarg1, short jarg2);
  public final static native short tata_im_message_alias_l_get(long jarg1);
  public final static native void tata_im_message_alias_set(long jarg1, String jarg2);
  public final static native String tata_im_message_alias_get(long jarg1);
  public final static native long new_tata_im_message();
  public final static native void delete_tata_im_message(long jarg1);
  /**
   * Each if_im_callback_ method runs the native implementation of that callback on the object at
   * jarg1. jarg1 is the address held by an if_im_callback wrapper.
   */
  public final static native void if_im_callback_notify_add_account(long jarg1, String jarg2, int jarg3, String jarg4, String jarg5, int jarg6);
  public final static native void if_im_callback_recv_message(long jarg1, String jarg2, String jarg3, String jarg4, String jarg5, int jarg6, int jarg7);
  public final static native void if_im_callback_notify_account_alias_changed(long jarg1, String jarg2, int jarg3, String jarg4, int jarg5);
  public final static native void if_im_callback_notify_account_connect_err(long jarg1, String jarg2, int jarg3, String jarg4);
  public final static native void if_im_callback_notify_account_signed_on(long jarg1, String jarg2, String jarg3, int jarg4, String jarg5, String jarg6, String jarg7, int jarg8);
  public final static native void if_im_callback_notify_account_status_changed(long jarg1, String jarg2, int jarg3, int jarg4);
  public final static native void if_im_callback_tata_account_set_alias_cb(long jarg1, String jarg2, int jarg3, int jarg4, String jarg5);
  public final static native void if_im_callback_notify_denied_account(long jarg1, String jarg2, int jarg3, String jarg4);
  public final static native void if_im_callback_notify_granted_account(long jarg1, String jarg2, int jarg3, String jarg4);
  /**
   * These three pass a buddy struct as an address (jarg2) instead of separate strings.
   */
  public final static native void if_im_callback_notify_one_account(long jarg1, long jarg2);
  public final static native void if_im_callback_notify_one_buddy(long jarg1, long jarg2);
  public final static native void if_im_callback_update_blist(long jarg1, long jarg2);
  public final static native void if_im_callback_remove_buddy_successed(long jarg1, String jarg2, String jarg3);
  public final static native void if_im_callback_add_buddy_successed(long jarg1, String jarg2, String jarg3, String jarg4);
  public final static native void if_im_callback_debug_info(long jarg1, String jarg2);
  /**
   * Native code calls these when an event fires. Each passes its arguments, in the same order, to
   * jself, the Java object tied to the native callback by if_im_callback_director_connect.
   */
  public static void SwigDirector_if_im_callback_notify_add_account(if_im_callback jself, String name, int type, String alias, String message, int onlist) {
    jself.notify_add_account(name, type, alias, message, onlist);
  }
  /**
   * flags arrives as an int and is mapped to TaTaMessageFlags with swigToEnum before recv_message
   * runs. mtime is passed on unchanged as an int.
   */
  public static void SwigDirector_if_im_callback_recv_message(if_im_callback jself, String from, String to, String alias, String message, int flags, int mtime) {
    jself.recv_message(from, to, alias, message, TaTaMessageFlags.swigToEnum(flags), mtime);
  }
  public static void SwigDirector_if_im_callback_notify_account_alias_changed(if_im_callback jself, String name, int type, String alias, int gender) {
    jself.notify_account_alias_changed(name, type, alias, gender);
  }
  public static void SwigDirector_if_im_callback_notify_account_connect_err(if_im_callback jself, String name, int errno, String descript) {
    jself.notify_account_connect_err(name, errno, descript);
  }
  /**
   * All seven values are forwarded in the native order. gender and status stay plain ints and are
   * not mapped to enums.
   */
  public static void SwigDirector_if_im_callback_notify_account_signed_on(if_im_callback jself, String name, String alias, int gender, String icon_path, String user_data, String protocol, int status) {
    jself.notify_account_signed_on(name, alias, gender, icon_path, user_data, protocol, status);
  }
  public static void SwigDirector_if_im_callback_notify_account_status_changed(if_im_callback jself, String name, int type, int status) {
    jself.notify_account_status_changed(name, type, status);
  }
  public static void SwigDirector_if_im_callback_tata_account_set_alias_cb(if_im_callback jself, String name, int type, int ok, String alias) {
    jself.tata_account_set_alias_cb(name, type, ok, alias);
  }
  public static void SwigDirector_if_im_callback_notify_denied_account(if_im_callback jself, String remote_name, int type, String name) {
    jself.notify_denied_account(remote_name, type, name);
  }
  public static void SwigDirector_if_im_callback_notify_granted_account(if_im_callback jself, String remote_name, int type, String name) {
    jself.notify_granted_account(remote_name, type, name);
  }
  /**
   * Each buddy wrapper here is built with ownership false, so it only borrows the native struct.
   * Calling delete on it, or finalizing it, clears its address but never frees the memory; the
   * native side stays responsible for it.
   */
  public static void SwigDirector_if_im_callback_notify_one_account(if_im_callback jself, long cPtr) {
    jself.notify_one_account(new tata_buddy(cPtr, false));
  }
  public static void SwigDirector_if_im_callback_notify_one_buddy(if_im_callback jself, long cPtr) {
    jself.notify_one_buddy(new tata_buddy(cPtr, false));
  }
  /**
   * update_blist gets the same borrowed wrapper as notify_one_buddy. Only the handler method
   * differs.
   */
  public static void SwigDirector_if_im_callback_update_blist(if_im_callback jself, long cPtr) {
    jself.update_blist(new tata_buddy(cPtr, false));
  }
  public static void SwigDirector_if_im_callback_remove_buddy_successed(if_im_callback jself, String account, String name) {
    jself.remove_buddy_successed(account, name);
  }
  public static void SwigDirector_if_im_callback_add_buddy_successed(if_im_callback jself, String name, String alias, String group) {
    jself.add_buddy_successed(name, alias, group);
  }
  public static void SwigDirector_if_im_callback_debug_info(if_im_callback jself, String info) {
    jself.debug_info(info);
  }
  /**
   * new_if_im_callback allocates the native callback object. director_connect ties it to the Java
   * object so that native calls reach the SwigDirector_ methods above; mem_own and weak_global
   * control who frees it and how strongly native code holds the Java reference. change_ownership
   * switches that responsibility later, and delete_if_im_callback releases the native object.
   */
  public final static native long new_if_im_callback();
  public final static native void if_im_callback_director_connect(if_im_callback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void if_im_callback_change_ownership(if_im_callback obj, long cptr, boolean take_or_release);
  public final static native void delete_if_im_callback(long jarg1);
  public final static native int if_im_init_with_path(String jarg1, String jarg2, String jarg3);
  public final static native int if_im_init();
  /**
   * jarg1 is the native address of an if_im_callback, and if_im_get_callback returns such an
   * address rather than a Java object.
   */
  public final static native void if_im_set_callback(long jarg1);
  public final static native long if_im_get_callback();
  public final static native int if_im_login(String jarg1, String jarg2, int jarg3);
  public final static native int if_im_logout(String jarg1, int jarg2);
  public final static native int if_im_exit();
  public final static native int if_im_loop();
  /**
   * These status and buffer values are read from native code on each call, like the constants
   * above.
   */
  public final static native int BeldeTix_Buffer_Length_get();
  public final static native int BeldeTix_STATUS_OFFLINE_get();
  public final static native int BeldeTix_STATUS_AVAILABLE_get();
  public final static native int BeldeTix_STATUS_AWAY_get();
  public final static native int BeldeTix_STATUS_EXTENDED_AWAY_get();
  public final static native int BeldeTix_STATUS_UNAVAILABLE_get();
  public final static native int BeldeTix_STATUS_BACKGROUND_get();
  public final static native int BeldeTix_STATUS_MSG_get();
  public final static native int if_im_set_password(String jarg1, int jarg2, String jarg3);
  public final static native int if_im_add_buddy(String jarg1, int jarg2, String jarg3, String jarg4, String jarg5);
  public final static native int if_im_remove_buddy(String jarg1, int jarg2, String jarg3);
  public final static native int if_im_set_buddy_alias(String jarg1, int jarg2, String jarg3, String jarg4);
  public final static native int if_im_authorize_account(String jarg1);
  public final static native int if_im_deny_account(String jarg1);
  public final static native int if_im_account_add_request_clear();
  public final static native int if_im_set_account_alias(String jarg1, int jarg2, String jarg3, int jarg4);
  public final static native int if_im_set_status(String jarg1, int jarg2, int jarg3);
  public final static native int if_im_account_set_head(String jarg1, int jarg2, String jarg3);
  public final static native int if_im_account_set_gender(String jarg1, int jarg2, int jarg3);
  public final static native int if_im_get_one_buddy(String jarg1, int jarg2, String jarg3);
  public final static native int if_im_get_one_account(String jarg1, int jarg2);
  public final static native int if_im_toggle_show_offline_buddy();
  public final static native int if_im_send_message(String jarg1, String jarg2);
  /**
   * Both message getters take two raw addresses rather than wrappers. A caller in this package can
   * get them with a wrapper's getCPtr.
   */
  public final static native int if_im_get_current_messages(long jarg1, long jarg2, String jarg3);
  public final static native int if_im_get_history_messages_size();
  public final static native int if_im_get_history_messages(long jarg1, long jarg2, String jarg3, int jarg4);
  public final static native int if_im_delete_history_messages(String jarg1);
  /**
   * The only if_im_ call here that returns a String; every other one returns an int, a long
   * address or nothing.
   */
  public final static native String if_im_get_account_display_name(String jarg1, String jarg2);
  public final static native void if_im_set_logging(int jarg1);

  /**
   * Runs once, when the class is first initialized, so module setup happens before any member here
   * is used. The native library must already be loaded by then. Otherwise the call throws
   * UnsatisfiedLinkError, and later uses of the class fail with NoClassDefFoundError.
   */
  private final static native void swig_module_init();
  static {
    swig_module_init();
  }
}
