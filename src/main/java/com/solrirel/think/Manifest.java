/*
 * Holds the permission name string for cloud-to-device messages.
 */
package com.solrirel.think;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.solrirel.think.permission.C2D_MESSAGE";
    }
}
