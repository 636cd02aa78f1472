package com.by.smart.appkit.greendao;

import android.content.Context;

import com.by.smart.appkit.BYApplication;

/**
 * The app's one greenDAO database ("wifi.db", remembered Wi-Fi per room). initGreenDao runs in
 * BYApplication.onCreate.
 */
public class GreenDaoManager {
    private static final String DB_NAME = "wifi.db";

    private static GreenDaoManager sInstance;

    private DaoMaster.DevOpenHelper mHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private GreenDaoManager() {
    }

    public static synchronized GreenDaoManager getInstance() {
        if (sInstance == null) {
            sInstance = new GreenDaoManager();
        }
        return sInstance;
    }

    /** Opens the database with the application context. */
    public static void initGreenDao() {
        getInstance().open(BYApplication.mContext);
    }

    private synchronized void open(Context context) {
        mHelper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        mDaoMaster = new DaoMaster(mHelper.getWritableDb());
        mDaoSession = mDaoMaster.newSession();
    }

    public DaoMaster getDaoMaster() {
        return mDaoMaster;
    }

    public synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            open(BYApplication.mContext);
        }
        return mDaoSession;
    }

    /** Closes and deletes the database file; the next use opens an empty one. */
    public synchronized void deleSQL() {
        Context context = BYApplication.mContext;
        if (mDaoSession != null) {
            mDaoSession.clear();
        }
        if (mHelper != null) {
            mHelper.close();
        }
        mHelper = null;
        mDaoMaster = null;
        mDaoSession = null;
        if (context != null) {
            context.deleteDatabase(DB_NAME);
        }
    }
}
