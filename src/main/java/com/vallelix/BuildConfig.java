package com.vallelix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tubit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tubit";
  public static final int VERSION_CODE = 31131;
  public static final String VERSION_NAME = "1.34.0";
}
