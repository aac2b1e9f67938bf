package com.evravex.imserver;

/**
 * Static entry points forward to imserverJNI. Their int results are returned unchanged.
 */
public class imserver implements imserverConstants {
  public static int if_im_init() {
    return imserverJNI.if_im_init();
  }

  public static int if_im_init_with_path(String user_home_dir, String plugin_dir_path, String save_pref) {
    return imserverJNI.if_im_init_with_path(user_home_dir, plugin_dir_path, save_pref);
  }

  public static int if_im_loop() {
    return imserverJNI.if_im_loop();
  }

  public static int if_im_exit() {
    return imserverJNI.if_im_exit();
  }

  public static int if_im_login(String username, String password, int type) {
    return imserverJNI.if_im_login(username, password, type);
  }

  public static int if_im_logout(String username, int type) {
    return imserverJNI.if_im_logout(username, type);
  }

  public static int if_im_toggle_show_offline_buddy() {
    return imserverJNI.if_im_toggle_show_offline_buddy();
  }

  public static int if_im_add_buddy(String account_name, int type, String remote_name, String alias, String group) {
    return imserverJNI.if_im_add_buddy(account_name, type, remote_name, alias, group);
  }

  public static int if_im_remove_buddy(String account_name, int type, String remote_name) {
    return imserverJNI.if_im_remove_buddy(account_name, type, remote_name);
  }

  public static int if_im_get_one_buddy(String account_name, int type, String remote_name) {
    return imserverJNI.if_im_get_one_buddy(account_name, type, remote_name);
  }

  public static int if_im_authorize_account(String who) {
    return imserverJNI.if_im_authorize_account(who);
  }

  public static int if_im_deny_account(String who) {
    return imserverJNI.if_im_deny_account(who);
  }

  public static int if_im_set_password(String account_name, int type, String password) {
    return imserverJNI.if_im_set_password(account_name, type, password);
  }

  public static int if_im_set_status(String account_name, int type, int new_status_int) {
    return imserverJNI.if_im_set_status(account_name, type, new_status_int);
  }

  public static int if_im_set_account_alias(String account_name, int type, String alias, int local) {
    return imserverJNI.if_im_set_account_alias(account_name, type, alias, local);
  }

  public static int if_im_set_buddy_alias(String account_name, int type, String remote_name, String alias) {
    return imserverJNI.if_im_set_buddy_alias(account_name, type, remote_name, alias);
  }

  public static String if_im_get_account_display_name(String account_name, String protocol) {
    return imserverJNI.if_im_get_account_display_name(account_name, protocol);
  }

  public static int if_im_get_one_account(String account_name, int type) {
    return imserverJNI.if_im_get_one_account(account_name, type);
  }

  public static int if_im_account_set_head(String account_name, int type, String head_image_path) {
    return imserverJNI.if_im_account_set_head(account_name, type, head_image_path);
  }

  public static int if_im_account_set_gender(String account_name, int type, int gender) {
    return imserverJNI.if_im_account_set_gender(account_name, type, gender);
  }

  public static int if_im_account_add_request_clear() {
    return imserverJNI.if_im_account_add_request_clear();
  }

  public static int if_im_send_message(String message, String who) {
    return imserverJNI.if_im_send_message(message, who);
  }

  /**
   * Null out_array or out_number wrappers are passed as address 0.
   */
  public static int if_im_get_current_messages(SWIGTYPE_p_p_char out_array, SWIGTYPE_p_int out_number, String who) {
    return imserverJNI.if_im_get_current_messages(SWIGTYPE_p_p_char.getCPtr(out_array), SWIGTYPE_p_int.getCPtr(out_number), who);
  }

  /**
   * A null wrapper for either output argument is passed as address 0.
   */
  public static int if_im_get_history_messages(SWIGTYPE_p_p_char out_array, SWIGTYPE_p_int out_number, String remote_name, int start_index) {
    return imserverJNI.if_im_get_history_messages(SWIGTYPE_p_p_char.getCPtr(out_array), SWIGTYPE_p_int.getCPtr(out_number), remote_name, start_index);
  }

  public static int if_im_delete_history_messages(String remote_name) {
    return imserverJNI.if_im_delete_history_messages(remote_name);
  }

  public static int if_im_get_history_messages_size() {
    return imserverJNI.if_im_get_history_messages_size();
  }

  public static void if_im_set_logging(int should_log) {
    imserverJNI.if_im_set_logging(should_log);
  }

  /**
   * Only the pointer is passed and no Java reference is kept. The caller must keep cb reachable,
   * or its finalize deletes the native object it owns.
   */
  public static void if_im_set_callback(if_im_callback cb) {
    // A null cb is passed as address 0.
    imserverJNI.if_im_set_callback(if_im_callback.getCPtr(cb));
  }

  public static if_im_callback if_im_get_callback() {
    long cPtr = imserverJNI.if_im_get_callback();
    // Returns null when the pointer is 0. The new wrapper does not own the native object, so
    // calling delete on it never frees the callback.
    return (cPtr == 0) ? null : new if_im_callback(cPtr, false);
  }

}
