/*
 * Builds one greenDAO session over a single SQLiteDatabase, holding a DAO for each of nineteen
 * entity tables. For each DAO class, the constructor takes a template DaoConfig from the shared
 * map and clones it. It gives the clone an identity scope of the requested type and builds the DAO
 * on that clone with this session. It then registers the DAO under its entity class, so the base
 * session's generic entity calls can route to it. clear() empties the entity caches held in those
 * cloned configs, and callers reach the DAOs through the getters below.
 */
package com.evrodor.yeemiao.model.db.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Subclass of greenDAO's AbstractDaoSession; the base keeps the database and the entity-to-DAO map
 * that registerDao fills.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One per-session copy of each DAO's configuration; its identity scope is the in-memory entity
     * cache that clear() resets.
     */
    private final DaoConfig dBAreaDaoConfig;
    private final DaoConfig dBGrowthDataDaoConfig;
    private final DaoConfig dBSearchKeyWordDaoConfig;
    private final DaoConfig dBArticleDaoConfig;
    private final DaoConfig dBStatsDaoConfig;
    private final DaoConfig dBArticleCategoryDaoConfig;
    private final DaoConfig dBArticleFavoriteDaoConfig;
    private final DaoConfig dBVaccineDaoConfig;
    private final DaoConfig dBChildDaoConfig;
    private final DaoConfig dBHospitalDaoConfig;
    private final DaoConfig dBVaccineDetailDaoConfig;
    private final DaoConfig dBMessageDaoConfig;
    private final DaoConfig dBSymptomDaoConfig;
    private final DaoConfig dBAdvertisementDaoConfig;
    private final DaoConfig dBDraftDaoConfig;
    private final DaoConfig dBActivityDaoConfig;
    private final DaoConfig dBDoctorDaoConfig;
    private final DaoConfig dBArchiveDaoConfig;
    private final DaoConfig dBNationDaoConfig;

    /**
     * DAOs built in the constructor from the matching config above; being final, each instance
     * lives as long as the session.
     */
    private final DBAreaDao dBAreaDao;
    private final DBGrowthDataDao dBGrowthDataDao;
    private final DBSearchKeyWordDao dBSearchKeyWordDao;
    private final DBArticleDao dBArticleDao;
    private final DBStatsDao dBStatsDao;
    private final DBArticleCategoryDao dBArticleCategoryDao;
    private final DBArticleFavoriteDao dBArticleFavoriteDao;
    private final DBVaccineDao dBVaccineDao;
    private final DBChildDao dBChildDao;
    private final DBHospitalDao dBHospitalDao;
    private final DBVaccineDetailDao dBVaccineDetailDao;
    private final DBMessageDao dBMessageDao;
    private final DBSymptomDao dBSymptomDao;
    private final DBAdvertisementDao dBAdvertisementDao;
    private final DBDraftDao dBDraftDao;
    private final DBActivityDao dBActivityDao;
    private final DBDoctorDao dBDoctorDao;
    private final DBArchiveDao dBArchiveDao;
    private final DBNationDao dBNationDao;

    /**
     * The map must hold an entry for every DAO class read below; a missing key makes get return
     * null, so the clone call throws NullPointerException and construction fails. type decides
     * what kind of identity scope each cloned config receives.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning lets initIdentityScope act on this session's copy rather than on the map's
        // template entry, so sessions built from the same map keep separate entity caches; the
        // same clone-then-init pair repeats for every DAO.
        dBAreaDaoConfig = daoConfigMap.get(DBAreaDao.class).clone();
        dBAreaDaoConfig.initIdentityScope(type);

        dBGrowthDataDaoConfig = daoConfigMap.get(DBGrowthDataDao.class).clone();
        dBGrowthDataDaoConfig.initIdentityScope(type);

        dBSearchKeyWordDaoConfig = daoConfigMap.get(DBSearchKeyWordDao.class).clone();
        dBSearchKeyWordDaoConfig.initIdentityScope(type);

        dBArticleDaoConfig = daoConfigMap.get(DBArticleDao.class).clone();
        dBArticleDaoConfig.initIdentityScope(type);

        dBStatsDaoConfig = daoConfigMap.get(DBStatsDao.class).clone();
        dBStatsDaoConfig.initIdentityScope(type);

        dBArticleCategoryDaoConfig = daoConfigMap.get(DBArticleCategoryDao.class).clone();
        dBArticleCategoryDaoConfig.initIdentityScope(type);

        dBArticleFavoriteDaoConfig = daoConfigMap.get(DBArticleFavoriteDao.class).clone();
        dBArticleFavoriteDaoConfig.initIdentityScope(type);

        dBVaccineDaoConfig = daoConfigMap.get(DBVaccineDao.class).clone();
        dBVaccineDaoConfig.initIdentityScope(type);

        dBChildDaoConfig = daoConfigMap.get(DBChildDao.class).clone();
        dBChildDaoConfig.initIdentityScope(type);

        dBHospitalDaoConfig = daoConfigMap.get(DBHospitalDao.class).clone();
        dBHospitalDaoConfig.initIdentityScope(type);

        dBVaccineDetailDaoConfig = daoConfigMap.get(DBVaccineDetailDao.class).clone();
        dBVaccineDetailDaoConfig.initIdentityScope(type);

        dBMessageDaoConfig = daoConfigMap.get(DBMessageDao.class).clone();
        dBMessageDaoConfig.initIdentityScope(type);

        dBSymptomDaoConfig = daoConfigMap.get(DBSymptomDao.class).clone();
        dBSymptomDaoConfig.initIdentityScope(type);

        dBAdvertisementDaoConfig = daoConfigMap.get(DBAdvertisementDao.class).clone();
        dBAdvertisementDaoConfig.initIdentityScope(type);

        dBDraftDaoConfig = daoConfigMap.get(DBDraftDao.class).clone();
        dBDraftDaoConfig.initIdentityScope(type);

        dBActivityDaoConfig = daoConfigMap.get(DBActivityDao.class).clone();
        dBActivityDaoConfig.initIdentityScope(type);

        dBDoctorDaoConfig = daoConfigMap.get(DBDoctorDao.class).clone();
        dBDoctorDaoConfig.initIdentityScope(type);

        dBArchiveDaoConfig = daoConfigMap.get(DBArchiveDao.class).clone();
        dBArchiveDaoConfig.initIdentityScope(type);
        dBNationDaoConfig = daoConfigMap.get(DBNationDao.class).clone();
        dBNationDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config is prepared, each bound to its own cloned
        // config and to this session.
        dBAreaDao = new DBAreaDao(dBAreaDaoConfig, this);
        dBGrowthDataDao = new DBGrowthDataDao(dBGrowthDataDaoConfig, this);
        dBSearchKeyWordDao = new DBSearchKeyWordDao(dBSearchKeyWordDaoConfig, this);
        dBArticleDao = new DBArticleDao(dBArticleDaoConfig, this);
        dBStatsDao = new DBStatsDao(dBStatsDaoConfig, this);
        dBArticleCategoryDao = new DBArticleCategoryDao(dBArticleCategoryDaoConfig, this);
        dBArticleFavoriteDao = new DBArticleFavoriteDao(dBArticleFavoriteDaoConfig, this);
        dBVaccineDao = new DBVaccineDao(dBVaccineDaoConfig, this);
        dBChildDao = new DBChildDao(dBChildDaoConfig, this);
        dBHospitalDao = new DBHospitalDao(dBHospitalDaoConfig, this);
        dBVaccineDetailDao = new DBVaccineDetailDao(dBVaccineDetailDaoConfig, this);
        dBMessageDao = new DBMessageDao(dBMessageDaoConfig, this);
        dBSymptomDao = new DBSymptomDao(dBSymptomDaoConfig, this);
        dBAdvertisementDao = new DBAdvertisementDao(dBAdvertisementDaoConfig, this);
        dBDraftDao = new DBDraftDao(dBDraftDaoConfig, this);
        dBActivityDao = new DBActivityDao(dBActivityDaoConfig, this);
        dBDoctorDao = new DBDoctorDao(dBDoctorDaoConfig, this);
        dBArchiveDao = new DBArchiveDao(dBArchiveDaoConfig, this);
        dBNationDao = new DBNationDao(dBNationDaoConfig, this);

        // Registration maps each entity class to its DAO, so base-session calls that take only an
        // entity or entity class, such as insert or load, can find the right DAO.
        registerDao(DBArea.class, dBAreaDao);
        registerDao(DBGrowthData.class, dBGrowthDataDao);
        registerDao(DBSearchKeyWord.class, dBSearchKeyWordDao);
        registerDao(DBArticle.class, dBArticleDao);
        registerDao(DBStats.class, dBStatsDao);
        registerDao(DBArticleCategory.class, dBArticleCategoryDao);
        registerDao(DBArticleFavorite.class, dBArticleFavoriteDao);
        registerDao(DBVaccine.class, dBVaccineDao);
        registerDao(DBChild.class, dBChildDao);
        registerDao(DBHospital.class, dBHospitalDao);
        registerDao(DBVaccineDetail.class, dBVaccineDetailDao);
        registerDao(DBMessage.class, dBMessageDao);
        registerDao(DBSymptom.class, dBSymptomDao);
        registerDao(DBAdvertisement.class, dBAdvertisementDao);
        registerDao(DBDraft.class, dBDraftDao);
        registerDao(DBActivity.class, dBActivityDao);
        registerDao(DBDoctor.class, dBDoctorDao);
        registerDao(DBArchive.class, dBArchiveDao);
        registerDao(DBNation.class, dBNationDao);
    }

    /**
     * Empties every cached entity from all nineteen identity scopes; rows in the database are
     * untouched, and later queries build new entity objects instead of returning cached ones.
     */
    public void clear() {
        dBAreaDaoConfig.getIdentityScope().clear();
        dBGrowthDataDaoConfig.getIdentityScope().clear();
        dBSearchKeyWordDaoConfig.getIdentityScope().clear();
        dBArticleDaoConfig.getIdentityScope().clear();
        dBStatsDaoConfig.getIdentityScope().clear();
        dBArticleCategoryDaoConfig.getIdentityScope().clear();
        dBArticleFavoriteDaoConfig.getIdentityScope().clear();
        dBVaccineDaoConfig.getIdentityScope().clear();
        dBChildDaoConfig.getIdentityScope().clear();
        dBHospitalDaoConfig.getIdentityScope().clear();
        dBVaccineDetailDaoConfig.getIdentityScope().clear();
        dBMessageDaoConfig.getIdentityScope().clear();
        dBSymptomDaoConfig.getIdentityScope().clear();
        dBAdvertisementDaoConfig.getIdentityScope().clear();
        dBDraftDaoConfig.getIdentityScope().clear();
        dBActivityDaoConfig.getIdentityScope().clear();
        dBDoctorDaoConfig.getIdentityScope().clear();
        dBArchiveDaoConfig.getIdentityScope().clear();
        dBNationDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same instance on every call for the session's lifetime.
     */
    public DBAreaDao getDBAreaDao() {
        return dBAreaDao;
    }

    public DBGrowthDataDao getDBGrowthDataDao() {
        return dBGrowthDataDao;
    }

    public DBSearchKeyWordDao getDBSearchKeyWordDao() {
        return dBSearchKeyWordDao;
    }

    public DBArticleDao getDBArticleDao() {
        return dBArticleDao;
    }

    public DBStatsDao getDBStatsDao() {
        return dBStatsDao;
    }

    public DBArticleCategoryDao getDBArticleCategoryDao() {
        return dBArticleCategoryDao;
    }

    public DBArticleFavoriteDao getDBArticleFavoriteDao() {
        return dBArticleFavoriteDao;
    }

    public DBVaccineDao getDBVaccineDao() {
        return dBVaccineDao;
    }

    public DBChildDao getDBChildDao() {
        return dBChildDao;
    }

    public DBHospitalDao getDBHospitalDao() {
        return dBHospitalDao;
    }

    public DBVaccineDetailDao getDBVaccineDetailDao() {
        return dBVaccineDetailDao;
    }

    public DBMessageDao getDBMessageDao() {
        return dBMessageDao;
    }

    public DBSymptomDao getDBSymptomDao() {
        return dBSymptomDao;
    }

    public DBAdvertisementDao getDBAdvertisementDao() {
        return dBAdvertisementDao;
    }

    public DBDraftDao getDBDraftDao() {
        return dBDraftDao;
    }

    public DBDoctorDao getDBDoctorDao() {
        return dBDoctorDao;
    }

    public DBArchiveDao getDBArchiveDao() {
        return dBArchiveDao;
    }

    public DBNationDao getDBNationDao() {
        return dBNationDao;
    }
}
