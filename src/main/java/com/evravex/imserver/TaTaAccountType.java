package com.evravex.imserver;

public final class TaTaAccountType {
  public final static TaTaAccountType TaTa_UnKnown = new TaTaAccountType("TaTa_UnKnown");
  public final static TaTaAccountType TaTa_BeldeTix = new TaTaAccountType("TaTa_BeldeTix");
  public final static TaTaAccountType TaTa_gTalk = new TaTaAccountType("TaTa_gTalk");
  public final static TaTaAccountType TaTa_Msn = new TaTaAccountType("TaTa_Msn");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * The fast path works when a value equals its array index. Otherwise it scans the array, and an
   * unknown value throws IllegalArgumentException.
   */
  public static TaTaAccountType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + TaTaAccountType.class + " with value " + swigValue);
  }

  private TaTaAccountType(String swigName) {
    this.swigName = swigName;
    // Constants are numbered in declaration order, so TaTa_UnKnown is 0 and TaTa_Msn is 3.
    this.swigValue = swigNext++;
  }

  private TaTaAccountType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private TaTaAccountType(String swigName, TaTaAccountType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * The order must match the values so that the indexed lookup in swigToEnum hits.
   */
  private static TaTaAccountType[] swigValues = { TaTa_UnKnown, TaTa_BeldeTix, TaTa_gTalk, TaTa_Msn };
  /**
   * Static fields initialize in textual order. The constants above are built while this still
   * holds its default 0, and this line then resets it.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
