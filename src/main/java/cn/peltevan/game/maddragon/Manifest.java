/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package cn.peltevan.game.maddragon;

public final class Manifest {
  public static final class permission {
    /**
     * The name is prefixed with the app's package name.
     */
    public static final String JPUSH_MESSAGE = "cn.peltevan.game.maddragon.permission.JPUSH_MESSAGE";
  }
}
