package com.ixratra.highgame;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
