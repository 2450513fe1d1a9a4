package com.jalriren.tableup;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalriren.tableup.iggys";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "iggys";
  public static final int VERSION_CODE = 187;
  public static final String VERSION_NAME = "1.0";
}
