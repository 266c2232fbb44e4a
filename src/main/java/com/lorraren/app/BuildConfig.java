package com.lorraren.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.lorraren.app";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String API_BASE_URL = "https://test.api.store.example/api";
  public static final String WS_URL = "wss://realtime.store.example/ws";
}
