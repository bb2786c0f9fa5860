package com.wellaro.playmayhem;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission names are built from the application ID as their prefix.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.wellaro.playmayhem.permission.C2D_MESSAGE";
  }
}
