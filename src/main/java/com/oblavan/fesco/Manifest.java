/*
 * Declares the app's JPUSH_MESSAGE permission name as a string constant.
 */
package com.oblavan.fesco;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.oblavan.fesco.permission.JPUSH_MESSAGE";
  }
}
