/*
 * Wraps a bare native address as an opaque handle that the phonebook structs exchange with JNI; it
 * never frees that memory.
 */
package com.evravex.phonebook;

public class SWIGTYPE_p_TXINT32 {
  private long swigCPtr;
  
  protected SWIGTYPE_p_TXINT32(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_TXINT32() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_TXINT32 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
