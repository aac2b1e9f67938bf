/*
 * Wraps a native buddy struct by address, with a flag saying whether Java owns the memory. Buddies
 * built with the public constructor own a fresh struct. Buddies handed to if_im_callback handlers
 * borrow theirs, with ownership false. Every getter and setter forwards to imserverJNI with the
 * stored address, and delete frees the struct only when it is owned.
 */
package com.evravex.imserver;

public class tata_buddy {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * cMemoryOwn false means the struct stays owned by native code; this is how callback handlers
   * receive buddies.
   */
  protected tata_buddy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tata_buddy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before freeing, so repeated calls, or finalize after an explicit delete, free
   * the struct only once. The address is zeroed whether or not the struct was owned.
   */
  public void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        imserverJNI.delete_tata_buddy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setName(String value) {
    imserverJNI.tata_buddy_name_set(swigCPtr, value);
  }

  public String getName() {
    return imserverJNI.tata_buddy_name_get(swigCPtr);
  }

  public void setRemark(String value) {
    imserverJNI.tata_buddy_remark_set(swigCPtr, value);
  }

  public String getRemark() {
    return imserverJNI.tata_buddy_remark_get(swigCPtr);
  }

  public void setAlias(String value) {
    imserverJNI.tata_buddy_alias_set(swigCPtr, value);
  }

  public String getAlias() {
    return imserverJNI.tata_buddy_alias_get(swigCPtr);
  }

  public void setLable(String value) {
    imserverJNI.tata_buddy_lable_set(swigCPtr, value);
  }

  public String getLable() {
    return imserverJNI.tata_buddy_lable_get(swigCPtr);
  }

  public void setProto_data(String value) {
    imserverJNI.tata_buddy_proto_data_set(swigCPtr, value);
  }

  public String getProto_data() {
    return imserverJNI.tata_buddy_proto_data_get(swigCPtr);
  }

  public void setIcon_path(String value) {
    imserverJNI.tata_buddy_icon_path_set(swigCPtr, value);
  }

  public String getIcon_path() {
    return imserverJNI.tata_buddy_icon_path_get(swigCPtr);
  }

  public void setStatus(int value) {
    imserverJNI.tata_buddy_status_set(swigCPtr, value);
  }

  public int getStatus() {
    return imserverJNI.tata_buddy_status_get(swigCPtr);
  }

  public void setGender(int value) {
    imserverJNI.tata_buddy_gender_set(swigCPtr, value);
  }

  public int getGender() {
    return imserverJNI.tata_buddy_gender_get(swigCPtr);
  }

  /**
   * value must not be null. The type is stored as the enum's int value and read back through
   * swigToEnum.
   */
  public void setType(TaTaAccountType value) {
    imserverJNI.tata_buddy_type_set(swigCPtr, value.swigValue());
  }

  public TaTaAccountType getType() {
    return TaTaAccountType.swigToEnum(imserverJNI.tata_buddy_type_get(swigCPtr));
  }

  /**
   * Stores only the address held by value. The pointed-to int is not copied, so it must stay alive
   * as long as the buddy uses it.
   */
  public void setCustom_icon(SWIGTYPE_p_int value) {
    imserverJNI.tata_buddy_custom_icon_set(swigCPtr, SWIGTYPE_p_int.getCPtr(value));
  }

  /**
   * Returns null when the native pointer is 0. Otherwise it returns a non-owning wrapper, so
   * dropping it never frees the icon data.
   */
  public SWIGTYPE_p_int getCustom_icon() {
    long cPtr = imserverJNI.tata_buddy_custom_icon_get(swigCPtr);
    return (cPtr == 0) ? null : new SWIGTYPE_p_int(cPtr, false);
  }

  public void setNeedConvertIcon(int value) {
    imserverJNI.tata_buddy_needConvertIcon_set(swigCPtr, value);
  }

  public int getNeedConvertIcon() {
    return imserverJNI.tata_buddy_needConvertIcon_get(swigCPtr);
  }

  public void setHaveMsg(int value) {
    imserverJNI.tata_buddy_haveMsg_set(swigCPtr, value);
  }

  public int getHaveMsg() {
    return imserverJNI.tata_buddy_haveMsg_get(swigCPtr);
  }

  /**
   * Allocates a new native struct that this object owns and frees on delete.
   */
  public tata_buddy() {
    this(imserverJNI.new_tata_buddy(), true);
  }

}
