/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.velrobex.android.L3K;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velrobex.android.L3K.permission.C2D_MESSAGE";
    }
}
