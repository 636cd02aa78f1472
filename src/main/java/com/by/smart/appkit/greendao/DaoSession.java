/*
 * Builds the DAOs for one database connection from the configs the master registered: the
 * constructor copies the WifiDatabase config, gives the copy an identity scope of the chosen type,
 * builds the DAO on it and registers it for its entity class.
 */
package com.by.smart.appkit.greendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one database connection (written in the form greenDAO's generator gives).
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig wifiDatabaseDaoConfig;

    private final WifiDatabaseDao wifiDatabaseDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning puts this session's identity scope on its own copy, not on the master's map
        // shared by every session.
        wifiDatabaseDaoConfig = daoConfigMap.get(WifiDatabaseDao.class).clone();
        wifiDatabaseDaoConfig.initIdentityScope(type);

        wifiDatabaseDao = new WifiDatabaseDao(wifiDatabaseDaoConfig, this);

        registerDao(WifiDatabase.class, wifiDatabaseDao);
    }

    public void clear() {
        // Drops entities cached in the scope, so later loads read the database again.
        wifiDatabaseDaoConfig.clearIdentityScope();
    }

    public WifiDatabaseDao getWifiDatabaseDao() {
        return wifiDatabaseDao;
    }
}
