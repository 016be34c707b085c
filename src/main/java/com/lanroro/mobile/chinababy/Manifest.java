package com.lanroro.mobile.chinababy;

/**
 * Permission name built from the app package, used to restrict JPush message broadcasts.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lanroro.mobile.chinababy.permission.JPUSH_MESSAGE";
    }
}
