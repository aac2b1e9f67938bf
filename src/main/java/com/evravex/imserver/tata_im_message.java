/*
 * Wraps a native message struct, using the same address-plus-ownership scheme as the account and
 * buddy wrappers. Each accessor reads or writes one struct field through imserverJNI. flags
 * converts between int and TaTaMessageFlags, and when passes a time_t by address. delete frees an
 * owned struct once and zeroes the address.
 */
package com.evravex.imserver;

public class tata_im_message {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * An address wrapped with cMemoryOwn false is never freed by delete or finalize.
   */
  protected tata_im_message(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tata_im_message obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared first, so the native free runs at most once even if finalize follows an
   * explicit delete.
   */
  public void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        imserverJNI.delete_tata_im_message(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setWho_l(short value) {
    imserverJNI.tata_im_message_who_l_set(swigCPtr, value);
  }

  public short getWho_l() {
    return imserverJNI.tata_im_message_who_l_get(swigCPtr);
  }

  public void setWho(String value) {
    imserverJNI.tata_im_message_who_set(swigCPtr, value);
  }

  public String getWho() {
    return imserverJNI.tata_im_message_who_get(swigCPtr);
  }

  public void setWhat_l(short value) {
    imserverJNI.tata_im_message_what_l_set(swigCPtr, value);
  }

  public short getWhat_l() {
    return imserverJNI.tata_im_message_what_l_get(swigCPtr);
  }

  public void setWhat(String value) {
    imserverJNI.tata_im_message_what_set(swigCPtr, value);
  }

  public String getWhat() {
    return imserverJNI.tata_im_message_what_get(swigCPtr);
  }

  /**
   * value must not be null, because swigValue is called on it. The field holds its int value.
   */
  public void setFlags(TaTaMessageFlags value) {
    imserverJNI.tata_im_message_flags_set(swigCPtr, value.swigValue());
  }

  public TaTaMessageFlags getFlags() {
    return TaTaMessageFlags.swigToEnum(imserverJNI.tata_im_message_flags_get(swigCPtr));
  }

  /**
   * Passes only the address held by value; the time value is not copied here.
   */
  public void setWhen(SWIGTYPE_p_time_t value) {
    imserverJNI.tata_im_message_when_set(swigCPtr, SWIGTYPE_p_time_t.getCPtr(value));
  }

  /**
   * Unlike getCustom_icon in tata_buddy, this wraps the returned address with ownership true, so
   * the returned object is responsible for that memory. There is no null check, and each call
   * yields a separate object.
   */
  public SWIGTYPE_p_time_t getWhen() {
    return new SWIGTYPE_p_time_t(imserverJNI.tata_im_message_when_get(swigCPtr), true);
  }

  public void setAlias_l(short value) {
    imserverJNI.tata_im_message_alias_l_set(swigCPtr, value);
  }

  public short getAlias_l() {
    return imserverJNI.tata_im_message_alias_l_get(swigCPtr);
  }

  public void setAlias(String value) {
    imserverJNI.tata_im_message_alias_set(swigCPtr, value);
  }

  public String getAlias() {
    return imserverJNI.tata_im_message_alias_get(swigCPtr);
  }

  /**
   * Allocates a new native struct that this object owns.
   */
  public tata_im_message() {
    this(imserverJNI.new_tata_im_message(), true);
  }

}
