package com.dalterex.cheruan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalterex.cheruan";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 251006;
  public static final String VERSION_NAME = "2.8.4";
  public static final String OAK = "YOUR_APP_KEY";
  public static final String UTSVersion = "38353032364244";
}
