package uni.UNI893A957;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uni.UNI893A957";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 176;
  public static final String VERSION_NAME = "12.26.1400.0611";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "38393341393537";
}
