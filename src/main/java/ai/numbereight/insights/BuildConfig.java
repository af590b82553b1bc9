package ai.numbereight.insights;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "ai.numbereight.insights";
  public static final String BUILD_TYPE = "release";
  public static final String NESDK_KEY = "NESDK_KEY_PLACEHOLDER";
  public static final String VERSION_NAME = "3.12.1";
  public static final int VERSION_CODE = 31210;
  public static final long BUILD_TIME = 1732805283899L;
}
