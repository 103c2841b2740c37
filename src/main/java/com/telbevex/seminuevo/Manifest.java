/*
 * Declares this app's custom permission name strings as constants that code can reference.
 */
package com.telbevex.seminuevo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.telbevex.seminuevo.gcm.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.telbevex.seminuevo.permission.MAPS_RECEIVE";
  }
}
