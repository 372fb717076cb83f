package com.lorberex.dtt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorberex.dtt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "honest";
  public static final int VERSION_CODE = 20250818;
  public static final String VERSION_NAME = "1.7.01";
  public static final boolean CHEATS_ENABLED = false;
  public static final boolean SKIP_TIMERS = false;
  public static final boolean SUPER_FOOD_ENABLED = false;
  public static final boolean ZOO_PROMO_ENABLED = false;
  public static final boolean EXTRA_INITIAL_COINS = false;
  public static final boolean NUMBER_CONSECUTIVE_DAYS_BRUSHED_CHEAT = false;
}
