/*
 * greenDAO session that owns the single HistDataDao and registers it for HistData. The constructor
 * takes that DAO's config from the shared map and clones it. It then gives the clone an identity
 * scope of the requested type. clear() empties that scope.
 */
package com.lanroro.mobile.chinababy.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig histDataDaoConfig;

    private final HistDataDao histDataDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set on the next line private to this session rather
        // than on the config shared through the map.
        histDataDaoConfig = daoConfigMap.get(HistDataDao.class).clone();
        histDataDaoConfig.initIdentityScope(type);

        histDataDao = new HistDataDao(histDataDaoConfig, this);

        registerDao(HistData.class, histDataDao);
    }
    
    /**
     * Empties the entity cache, so later loads build new HistData objects from database rows.
     */
    public void clear() {
        histDataDaoConfig.getIdentityScope().clear();
    }

    public HistDataDao getHistDataDao() {
        return histDataDao;
    }

}
