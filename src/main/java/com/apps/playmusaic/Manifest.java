/*
 * Holds two app-specific permission name strings as constants in a nested permission class.
 */
package com.apps.playmusaic;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE="com.apps.playmusaic.permission.C2D_MESSAGE" ;

        public static final String MAPS_RECEIVE = "com.apps.playmusaic.permission.MAPS_RECEIVE";
    }
}
