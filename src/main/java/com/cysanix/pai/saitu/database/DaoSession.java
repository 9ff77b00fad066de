/*
 * Gives one session access to the two DAOs. The constructor clones each registered DaoConfig, so
 * the identity scope set here belongs to this session alone. It then builds each DAO on its clone
 * and registers the DAO under its entity class, so the session's generic methods can find it.
 */
package com.cysanix.pai.saitu.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig imGroupDaoConfig;

    private final UserInfosDao userInfoDao;
    private final IMGroupDao imGroupDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's shared config untouched; initIdentityScope then gives this
        // session its own cache of the requested type.
        userInfoDaoConfig = daoConfigMap.get(UserInfosDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        imGroupDaoConfig = daoConfigMap.get(IMGroupDao.class).clone();
        imGroupDaoConfig.initIdentityScope(type);

        
        userInfoDao = new UserInfosDao(userInfoDaoConfig, this);
        imGroupDao = new IMGroupDao(imGroupDaoConfig, this);

        // Maps entity classes to DAOs, so entity-based session calls such as insert route to the
        // right table.
        registerDao(UserInfo2.class, userInfoDao);
        registerDao(IMGroup.class, imGroupDao);
    }

    public UserInfosDao getUserInfosDao() {
        return userInfoDao;
    }

    public IMGroupDao getIMGroupDao() {
        return imGroupDao;
    }

}
