package com.excel.cab9.driversapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ukcbgroup.androidApp.driverapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ukcb";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "6.7.0";
  public static final String BUILD_VARIANT = "ukcb";
}
