package com.leo.jg270.Controler.jgremoter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.chip.imini";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "all64";
  public static final int VERSION_CODE = 414221;
  public static final String VERSION_NAME = "2.21";
}
