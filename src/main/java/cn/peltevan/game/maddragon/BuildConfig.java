package cn.peltevan.game.maddragon;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
