/*
 * Wraps a native account struct. The object holds the struct's address and a flag saying whether
 * it owns it, and every property get or set goes straight through imserverJNI with that address.
 * The public constructor allocates a new struct and owns it; the protected one wraps an existing
 * address with the ownership the caller gives. delete frees an owned struct at most once, and
 * finalize calls it as a fallback.
 */
package com.evravex.imserver;

public class tata_account {
  /**
   * The native address, which becomes 0 after delete.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected tata_account(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Gives 0 for null, so native code receives a null pointer rather than a Java exception being
   * thrown.
   */
  protected static long getCPtr(tata_account obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The flag is cleared before the free, so a second delete or a later finalize skips it. After
   * delete, the accessors pass 0 to native code.
   */
  public void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        imserverJNI.delete_tata_account(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setName(String value) {
    imserverJNI.tata_account_name_set(swigCPtr, value);
  }

  public String getName() {
    return imserverJNI.tata_account_name_get(swigCPtr);
  }

  public void setPassword(String value) {
    imserverJNI.tata_account_password_set(swigCPtr, value);
  }

  public String getPassword() {
    return imserverJNI.tata_account_password_get(swigCPtr);
  }

  public void setLogined(int value) {
    imserverJNI.tata_account_logined_set(swigCPtr, value);
  }

  public int getLogined() {
    return imserverJNI.tata_account_logined_get(swigCPtr);
  }

  public void setLoginning(int value) {
    imserverJNI.tata_account_loginning_set(swigCPtr, value);
  }

  public int getLoginning() {
    return imserverJNI.tata_account_loginning_get(swigCPtr);
  }

  public void setAutoLogin(int value) {
    imserverJNI.tata_account_autoLogin_set(swigCPtr, value);
  }

  public int getAutoLogin() {
    return imserverJNI.tata_account_autoLogin_get(swigCPtr);
  }

  public void setAllowReLogin(int value) {
    imserverJNI.tata_account_allowReLogin_set(swigCPtr, value);
  }

  public int getAllowReLogin() {
    return imserverJNI.tata_account_allowReLogin_get(swigCPtr);
  }

  /**
   * value must not be null, because swigValue is called on it.
   */
  public void setType(TaTaAccountType value) {
    imserverJNI.tata_account_type_set(swigCPtr, value.swigValue());
  }

  public TaTaAccountType getType() {
    return TaTaAccountType.swigToEnum(imserverJNI.tata_account_type_get(swigCPtr));
  }

  public tata_account() {
    this(imserverJNI.new_tata_account(), true);
  }

}
