package io.display.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.display.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0.0.10";
  public static final String BASE_URL = "https://appsrv.adserver.example/srv";
  public static final boolean IS_DEBUG = false;
}
