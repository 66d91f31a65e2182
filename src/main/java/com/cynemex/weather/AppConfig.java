/*
 * Holds fixed build values (a debug flag, build type, package name, version code and name) plus id
 * and key strings for outside services.
 */
package com.cynemex.weather;

public final class AppConfig {
  /**
   * As a static final false, code guarded by DEBUG can be dropped at compile time.
   */
  public static final boolean DEBUG = false;

  public static final String buildType = "release";

  public static final String packageName = "com.mx.weather";

  public static final int versionCode = 281;

  public static final String versionName = "2.8.1";

  public static final String analyticsKey = "YOUR_ANALYTICS_KEY";

  public static final String projectId = "YOUR_PROJECT_ID";

  public static final String secretKeyA = "YOUR_SECRET_KEY_A";

  public static final String secretKeyB = "YOUR_SECRET_KEY_B";

  public static final String qqAppId = "YOUR_QQ_APP_ID";

  public static final String qqAppKey = "YOUR_QQ_APP_KEY";

  public static final String pushAppId = "YOUR_PUSH_APP_ID";

  public static final String miAppId = "YOUR_MI_APP_ID";

  public static final String miAppKey = "YOUR_MI_APP_KEY";
}
