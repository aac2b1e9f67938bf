/*
 * Exposes the native phonebook library as static methods that pass their arguments straight to
 * phonebookJNI and return its results unchanged. Struct arguments are reduced to raw addresses
 * through getCPtr.
 */
package com.evravex.phonebook;

public class phonebook {
  public static int if_tx_phonebook_init(String db_path, int type, String imei, String time) {
    return phonebookJNI.if_tx_phonebook_init(db_path, type, imei, time);
  }

  public static int if_tx_phonebook_deinit() {
    return phonebookJNI.if_tx_phonebook_deinit();
  }

  /**
   * Only the address held by self crosses to native code; if self is null or was already deleted,
   * getCPtr yields 0.
   */
  public static int if_tx_phonebook_add_self_phoneinfo(tx_phonebook_self self) {
    return phonebookJNI.if_tx_phonebook_add_self_phoneinfo(tx_phonebook_self.getCPtr(self));
  }

  public static int if_tx_phonebook_add_phoneinfo(tx_phonebook_item item) {
    return phonebookJNI.if_tx_phonebook_add_phoneinfo(tx_phonebook_item.getCPtr(item));
  }

  public static String if_tx_phonebook_diff() {
    return phonebookJNI.if_tx_phonebook_diff();
  }

  public static int if_tx_phonebook_clear_delta() {
    return phonebookJNI.if_tx_phonebook_clear_delta();
  }

  public static int if_tx_phonebook_clearn() {
    return phonebookJNI.if_tx_phonebook_clearn();
  }

}
