/*
 * Holds this app package's C2D_MESSAGE permission name as a constant string.
 */
package com.telnedex.routine;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telnedex.routine.permission.C2D_MESSAGE";
    }
}
