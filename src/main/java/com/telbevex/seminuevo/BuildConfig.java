package com.telbevex.seminuevo;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
