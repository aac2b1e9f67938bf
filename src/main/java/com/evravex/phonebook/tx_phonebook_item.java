/*
 * Wraps one native phonebook entry holding a name and a phone number. The public constructor
 * allocates the entry and marks it owned, and the accessors read and write fields through the
 * stored address. delete frees the entry once and zeroes the address, after which further calls
 * pass 0.
 */
package com.evravex.phonebook;

public class tx_phonebook_item {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected tx_phonebook_item(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(tx_phonebook_item obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees only when the address is nonzero and owned. Clearing swigCMemOwn first means a second
   * call, including the one from finalize, frees nothing.
   */
  public void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
      swigCMemOwn = false;
      phonebookJNI.delete_tx_phonebook_item(swigCPtr);
    }
    swigCPtr = 0;
  }
  
  public void setName(String value) {
    phonebookJNI.tx_phonebook_item_name_set(swigCPtr, value);
  }
  
  public String getName() {
    return phonebookJNI.tx_phonebook_item_name_get(swigCPtr);
  }
  
  public void setPhone_number(String value) {
    phonebookJNI.tx_phonebook_item_phone_number_set(swigCPtr, value);
  }
  
  public String getPhone_number() {
    return phonebookJNI.tx_phonebook_item_phone_number_get(swigCPtr);
  }
  
  public void setReserve0(SWIGTYPE_p_TXINT32 value) {
    phonebookJNI.tx_phonebook_item_reserve0_set(swigCPtr, SWIGTYPE_p_TXINT32.getCPtr(value));
  }
  
  public SWIGTYPE_p_TXINT32 getReserve0() {
    // Each call wraps the returned address in a new handle; that handle does not own or free the
    // memory.
    return new SWIGTYPE_p_TXINT32(phonebookJNI.tx_phonebook_item_reserve0_get(swigCPtr), true);
  }
  
  public tx_phonebook_item() {
    this(phonebookJNI.new_tx_phonebook_item(), true);
  }
  
}
