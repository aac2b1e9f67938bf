package com.evravex.imserver;

public final class TaTaMessageFlags {
  public final static TaTaMessageFlags TATA_MESSAGE_SEND = new TaTaMessageFlags("TATA_MESSAGE_SEND");
  public final static TaTaMessageFlags TATA_MESSAGE_RECV = new TaTaMessageFlags("TATA_MESSAGE_RECV");
  public final static TaTaMessageFlags TATA_MESSAGE_UNKNOWN = new TaTaMessageFlags("TATA_MESSAGE_UNKNOWN");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * A value equal to its index is found directly. Others are scanned, and an unknown value throws
   * IllegalArgumentException.
   */
  public static TaTaMessageFlags swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + TaTaMessageFlags.class + " with value " + swigValue);
  }

  private TaTaMessageFlags(String swigName) {
    this.swigName = swigName;
    // Declaration order gives TATA_MESSAGE_SEND 0, TATA_MESSAGE_RECV 1 and TATA_MESSAGE_UNKNOWN 2.
    this.swigValue = swigNext++;
  }

  private TaTaMessageFlags(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private TaTaMessageFlags(String swigName, TaTaMessageFlags swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * This order must match the values, or the indexed fast path misses.
   */
  private static TaTaMessageFlags[] swigValues = { TATA_MESSAGE_SEND, TATA_MESSAGE_RECV, TATA_MESSAGE_UNKNOWN };
  /**
   * Reset after the constants above, which were built while this held its default 0.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
