package com.evravex.imserver;

/**
 * Each value is read through imserverJNI when this interface initializes. They are not
 * compile-time constants and cannot be switch case labels.
 */
public interface imserverConstants {
  public final static int BeldeTix_Buffer_Length = imserverJNI.BeldeTix_Buffer_Length_get();
  public final static int TATA_USER_LENGTH = imserverJNI.TATA_USER_LENGTH_get();
  public final static int TATA_ICON_PATH = imserverJNI.TATA_ICON_PATH_get();
  public final static int BeldeTix_STATUS_AVAILABLE = imserverJNI.BeldeTix_STATUS_AVAILABLE_get();
  public final static int BeldeTix_STATUS_UNAVAILABLE = imserverJNI.BeldeTix_STATUS_UNAVAILABLE_get();
  public final static int BeldeTix_STATUS_AWAY = imserverJNI.BeldeTix_STATUS_AWAY_get();
  public final static int BeldeTix_STATUS_EXTENDED_AWAY = imserverJNI.BeldeTix_STATUS_EXTENDED_AWAY_get();
  public final static int BeldeTix_STATUS_OFFLINE = imserverJNI.BeldeTix_STATUS_OFFLINE_get();
  public final static int BeldeTix_STATUS_MSG = imserverJNI.BeldeTix_STATUS_MSG_get();
  public final static int BeldeTix_STATUS_BACKGROUND = imserverJNI.BeldeTix_STATUS_BACKGROUND_get();
  public final static int TATA_IM_MESSAGE_LENGTH = imserverJNI.TATA_IM_MESSAGE_LENGTH_get();
}
