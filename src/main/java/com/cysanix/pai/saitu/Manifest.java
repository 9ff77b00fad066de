/*
 * Declares permission names as string constants: one app-scoped push-message permission and the
 * platform permission for writing media storage.
 */
package com.cysanix.pai.saitu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cysanix.pai.saitu.permission.JPUSH_MESSAGE";
        public static final String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
    }
}
