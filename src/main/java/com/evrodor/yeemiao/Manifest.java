package com.evrodor.yeemiao;

/**
 * Wrapper class for AndroidManifest entries.
 */
public final class Manifest {
  /**
   * Wrapper class for AndroidManifest permission entries.
   */
  public static final class permission {
    /**
     * Custom permission string; must match the one declared in the manifest.
     */
    public static final String JPUSH_MESSAGE = "com.evrodor.yeemiao.permission.JPUSH_MESSAGE";
  }
}
