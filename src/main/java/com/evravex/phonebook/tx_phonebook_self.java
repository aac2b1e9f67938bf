/*
 * Wraps a native struct holding a name, phone number, tata number and phone IMEI, which
 * phonebook.if_tx_phonebook_add_self_phoneinfo passes to native code by address. The public
 * constructor allocates and owns the struct, and the accessors go through the stored address.
 * delete frees the struct at most once and zeroes the address. finalize calls delete if the caller
 * never did.
 */
package com.evravex.phonebook;

public class tx_phonebook_self {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  /**
   * A subclass can wrap an existing address with cMemoryOwn false, so that delete leaves memory it
   * does not own untouched.
   */
  protected tx_phonebook_self(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(tx_phonebook_self obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Call this explicitly rather than waiting for finalize, whose timing the JVM does not
   * guarantee. Accessors called after it pass address 0 to native code.
   */
  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      phonebookJNI.delete_tx_phonebook_self(swigCPtr);
    }
    swigCPtr = 0;
  }
  
  public void setName(String value) {
    phonebookJNI.tx_phonebook_self_name_set(swigCPtr, value);
  }
  
  public String getName() {
    return phonebookJNI.tx_phonebook_self_name_get(swigCPtr);
  }
  
  public void setPhone_number(String value) {
    phonebookJNI.tx_phonebook_self_phone_number_set(swigCPtr, value);
  }
  
  public String getPhone_number() {
    return phonebookJNI.tx_phonebook_self_phone_number_get(swigCPtr);
  }
  
  public void setTata_number(String value) {
    phonebookJNI.tx_phonebook_self_tata_number_set(swigCPtr, value);
  }
  
  public String getTata_number() {
    return phonebookJNI.tx_phonebook_self_tata_number_get(swigCPtr);
  }
  
  public void setPhone_imei(String value) {
    phonebookJNI.tx_phonebook_self_phone_imei_set(swigCPtr, value);
  }
  
  public String getPhone_imei() {
    return phonebookJNI.tx_phonebook_self_phone_imei_get(swigCPtr);
  }
  
  public void setReserve0(SWIGTYPE_p_TXINT32 value) {
    phonebookJNI.tx_phonebook_self_reserve0_set(swigCPtr, SWIGTYPE_p_TXINT32.getCPtr(value));
  }
  
  public SWIGTYPE_p_TXINT32 getReserve0() {
    return new SWIGTYPE_p_TXINT32(phonebookJNI.tx_phonebook_self_reserve0_get(swigCPtr), true);
  }
  
  public tx_phonebook_self() {
    this(phonebookJNI.new_tx_phonebook_self(), true);
  }
  
}
