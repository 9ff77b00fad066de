package com.cysanix.pai.saitu.database;

import android.content.Context;

/**
 * 持有聊天联系人和群组数据库（greenDAO）的会话。
 */
public class DatabaseHelper {

    private static DatabaseHelper instance;
    private final DaoSession daoSession;

    private DatabaseHelper(Context context) {
        // Opens the database on the first getInstance call. greenDAO's DevOpenHelper drops and
        // recreates all tables when the schema version rises, losing stored data.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(context, "saitu_im.db", null).getWritableDatabase()).newSession();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold an activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
