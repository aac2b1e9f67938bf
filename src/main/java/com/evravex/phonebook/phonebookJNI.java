/*
 * Declares the native entry points behind the phonebook wrapper classes. The new_ and delete_
 * pairs allocate and free a struct, and each struct field has a _set and _get pair that takes the
 * struct's address as a long. The class is package-private and its methods have no Java bodies, so
 * the native library that implements them must be loaded before any call, or the call throws
 * UnsatisfiedLinkError.
 */
package com.evravex.phonebook;

class phonebookJNI {
  public final static native int if_tx_phonebook_init(String jarg1, int jarg2, String jarg3, String jarg4);
  public final static native int if_tx_phonebook_deinit();
  /**
   * Returns the address of a newly allocated struct; that address later goes to
   * delete_tx_phonebook_self, and only once.
   */
  public final static native long new_tx_phonebook_self();
  public final static native void delete_tx_phonebook_self(long jarg1);
  public final static native void tx_phonebook_self_name_set(long jarg1, String jarg2);
  public final static native String tx_phonebook_self_name_get(long jarg1);
  public final static native void tx_phonebook_self_phone_number_set(long jarg1, String jarg2);
  public final static native String tx_phonebook_self_phone_number_get(long jarg1);
  public final static native void tx_phonebook_self_tata_number_set(long jarg1, String jarg2);
  public final static native String tx_phonebook_self_tata_number_get(long jarg1);
  public final static native void tx_phonebook_self_phone_imei_set(long jarg1, String jarg2);
  public final static native String tx_phonebook_self_phone_imei_get(long jarg1);
  /**
   * reserve0 crosses as a raw long address taken from a SWIGTYPE_p_TXINT32 handle, not as an
   * integer value.
   */
  public final static native void tx_phonebook_self_reserve0_set(long jarg1, long jarg2);
  public final static native long tx_phonebook_self_reserve0_get(long jarg1);
  public final static native int if_tx_phonebook_add_self_phoneinfo(long jarg1);
  public final static native long new_tx_phonebook_item();
  public final static native void delete_tx_phonebook_item(long jarg1);
  public final static native void tx_phonebook_item_name_set(long jarg1, String jarg2);
  public final static native String tx_phonebook_item_name_get(long jarg1);
  public final static native void tx_phonebook_item_phone_number_set(long jarg1, String jarg2);
  public final static native String tx_phonebook_item_phone_number_get(long jarg1);
  public final static native void tx_phonebook_item_reserve0_set(long jarg1, long jarg2);
  public final static native long tx_phonebook_item_reserve0_get(long jarg1);
  public final static native int if_tx_phonebook_add_phoneinfo(long jarg1);
  public final static native String if_tx_phonebook_diff();
  public final static native int if_tx_phonebook_clear_delta();
  public final static native int if_tx_phonebook_clearn();
}
