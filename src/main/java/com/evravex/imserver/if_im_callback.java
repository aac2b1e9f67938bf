package com.evravex.imserver;

public class if_im_callback {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected if_im_callback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(if_im_callback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native delete and the pointer is zeroed afterwards. Repeated
   * calls, including the one from finalize, therefore never free twice.
   */
  public void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        imserverJNI.delete_if_im_callback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Dropping ownership first makes delete only forget the pointer without freeing the native
   * object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    imserverJNI.if_im_callback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    imserverJNI.if_im_callback_change_ownership(this, swigCPtr, true);
  }

  public void update_blist(tata_buddy b) {
    // A null buddy is passed as address 0.
    imserverJNI.if_im_callback_update_blist(swigCPtr, tata_buddy.getCPtr(b));
  }

  public void add_buddy_successed(String name, String alias, String group) {
    imserverJNI.if_im_callback_add_buddy_successed(swigCPtr, name, alias, group);
  }

  public void remove_buddy_successed(String account_name, String name) {
    imserverJNI.if_im_callback_remove_buddy_successed(swigCPtr, account_name, name);
  }

  public void notify_one_buddy(tata_buddy b) {
    imserverJNI.if_im_callback_notify_one_buddy(swigCPtr, tata_buddy.getCPtr(b));
  }

  public void notify_add_account(String name, int type, String alias, String message, int onlist) {
    imserverJNI.if_im_callback_notify_add_account(swigCPtr, name, type, alias, message, onlist);
  }

  public void notify_denied_account(String remote_name, int type, String name) {
    imserverJNI.if_im_callback_notify_denied_account(swigCPtr, remote_name, type, name);
  }

  public void notify_granted_account(String remote_name, int type, String name) {
    imserverJNI.if_im_callback_notify_granted_account(swigCPtr, remote_name, type, name);
  }

  public void notify_account_signed_on(String username, String alias, int gender, String icon_path, String user_info, String protocol, int on) {
    imserverJNI.if_im_callback_notify_account_signed_on(swigCPtr, username, alias, gender, icon_path, user_info, protocol, on);
  }

  public void notify_account_connect_err(String account_name, int reason, String diag) {
    imserverJNI.if_im_callback_notify_account_connect_err(swigCPtr, account_name, reason, diag);
  }

  public void notify_account_status_changed(String remote_name, int type, int status) {
    imserverJNI.if_im_callback_notify_account_status_changed(swigCPtr, remote_name, type, status);
  }

  public void notify_account_alias_changed(String remote_name, int type, String alias, int gender) {
    imserverJNI.if_im_callback_notify_account_alias_changed(swigCPtr, remote_name, type, alias, gender);
  }

  public void notify_one_account(tata_buddy b) {
    imserverJNI.if_im_callback_notify_one_account(swigCPtr, tata_buddy.getCPtr(b));
  }

  /**
   * flags must be non-null, or swigValue() throws NullPointerException.
   */
  public void recv_message(String from, String to, String alias, String message, TaTaMessageFlags flags, int mtime) {
    imserverJNI.if_im_callback_recv_message(swigCPtr, from, to, alias, message, flags.swigValue(), mtime);
  }

  public void debug_info(String string) {
    imserverJNI.if_im_callback_debug_info(swigCPtr, string);
  }

  public void tata_account_set_alias_cb(String account_name, int type, int okay, String alias) {
    imserverJNI.if_im_callback_tata_account_set_alias_cb(swigCPtr, account_name, type, okay, alias);
  }

  /**
   * Creates a native object owned by this wrapper and then connects it. Native calls then reach
   * overriding Java methods.
   */
  public if_im_callback() {
    this(imserverJNI.new_if_im_callback(), true);
    imserverJNI.if_im_callback_director_connect(this, swigCPtr, swigCMemOwn, false);
  }

}
