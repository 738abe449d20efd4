/*
 * Builds one data-access object (DAO) per entity table over a single greenDAO database handle, and
 * exposes them through typed getters and through the base class's lookup by entity class. The
 * constructor runs three phases in a fixed order. First it copies each table's DaoConfig from the
 * shared map and gives the copy the session's identity scope. Then it creates each DAO from its
 * copy, with this session as owner. Last it registers each DAO under its entity class. The 48
 * config copies are the state the DAOs share with clear(), which empties their cached entity
 * objects without touching stored rows.
 */
package com.evrodor.module.base.model.db.dao;

import com.evrodor.module.base.model.db.DBArchive;
import com.evrodor.module.base.model.db.DBGrowthData;
import com.evrodor.module.base.model.db.DBActivity;
import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.db.DBAdvertisementExclude;
import com.evrodor.module.base.model.db.DBAlarmClock;
import com.evrodor.module.base.model.db.DBAppointment;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBArticle;
import com.evrodor.module.base.model.db.DBArticleCategory;
import com.evrodor.module.base.model.db.DBArticleFavorite;
import com.evrodor.module.base.model.db.DBBindAccount;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.db.DBChildAdvertisement;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.module.base.model.db.DBDraft;
import com.evrodor.module.base.model.db.DBFailPoint;
import com.evrodor.module.base.model.db.DBFunction;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.module.base.model.db.DBHospital;
import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;
import com.evrodor.module.base.model.db.DBHospitalService;
import com.evrodor.module.base.model.db.DBHospitalSetting;
import com.evrodor.module.base.model.db.DBInoculateStep;
import com.evrodor.module.base.model.db.DBInventoryHospitalRecord;
import com.evrodor.module.base.model.db.DBMessage;
import com.evrodor.module.base.model.db.DBNation;
import com.evrodor.module.base.model.db.DBHospitalAnnouncement;
import com.evrodor.module.base.model.db.DBNextPlan;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBChildNextPlan;
import com.evrodor.module.base.model.db.DBOccurRecord;
import com.evrodor.module.base.model.db.DBRecipe;
import com.evrodor.module.base.model.db.DBRegionConfig;
import com.evrodor.module.base.model.db.DBSearchKeyWordV2;
import com.evrodor.module.base.model.db.DBSection;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.db.DBSymptom;
import com.evrodor.module.base.model.db.DBThirdPlatform;
import com.evrodor.module.base.model.db.DBTool;
import com.evrodor.module.base.model.db.DBTopic;
import com.evrodor.module.base.model.db.DBTypeData;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.db.DBVaccineServiceDay;
import com.evrodor.module.base.model.db.DBWorkDay;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Extends AbstractDaoSession, whose entity-class-to-DAO map is filled by registerDao in the
 * constructor. The base class's generic methods, such as insert, load or queryBuilder given an
 * entity class, find their DAO through that map. The typed getters below read the fields directly
 * instead.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each table's DaoConfig, each carrying its own identity scope. The DAO
     * built from a copy and clear() therefore act on the same cache. Another session built from
     * the same map keeps a separate cache.
     */
    private final DaoConfig dBActivityDaoConfig;
    private final DaoConfig dBAdvertisementDaoConfig;
    private final DaoConfig dBAdvertisementExcludeDaoConfig;
    private final DaoConfig dBAlarmClockDaoConfig;
    private final DaoConfig dBAppointmentDaoConfig;
    private final DaoConfig dBAppointmentVaccineDaoConfig;
    private final DaoConfig dBAreaDaoConfig;
    private final DaoConfig dBArticleDaoConfig;
    private final DaoConfig dBArticleCategoryDaoConfig;
    private final DaoConfig dBArticleFavoriteDaoConfig;
    private final DaoConfig dBBindAccountDaoConfig;
    private final DaoConfig dBChildDaoConfig;
    private final DaoConfig dBChildAdvertisementDaoConfig;
    private final DaoConfig dBDoctorDaoConfig;
    private final DaoConfig dBDraftDaoConfig;
    private final DaoConfig dBArchiveDaoConfig;
    private final DaoConfig dBGrowthDataDaoConfig;
    private final DaoConfig dBFailPointDaoConfig;
    private final DaoConfig dBFunctionDaoConfig;
    private final DaoConfig dBGrowToolCategoryDaoConfig;
    private final DaoConfig dBHospitalDaoConfig;
    private final DaoConfig dBHospitalAppointmentConfigDaoConfig;
    private final DaoConfig dBHospitalServiceDaoConfig;
    private final DaoConfig dBHospitalSettingDaoConfig;
    private final DaoConfig dBInoculateStepDaoConfig;
    private final DaoConfig dBInventoryHospitalRecordDaoConfig;
    private final DaoConfig dBMessageDaoConfig;
    private final DaoConfig dBNationDaoConfig;
    private final DaoConfig dBHospitalAnnouncementDaoConfig;
    private final DaoConfig dBNextPlanDaoConfig;
    private final DaoConfig dBNextVaccineDaoConfig;
    private final DaoConfig dBChildNextPlanDaoConfig;
    private final DaoConfig dBOccurRecordDaoConfig;
    private final DaoConfig dBRecipeDaoConfig;
    private final DaoConfig dBRegionConfigDaoConfig;
    private final DaoConfig dBSearchKeyWordV2DaoConfig;
    private final DaoConfig dBSectionDaoConfig;
    private final DaoConfig dBStatsDaoConfig;
    private final DaoConfig dBSubjectCategoryDaoConfig;
    private final DaoConfig dBSymptomDaoConfig;
    private final DaoConfig dBThirdPlatformDaoConfig;
    private final DaoConfig dBToolDaoConfig;
    private final DaoConfig dBTopicDaoConfig;
    private final DaoConfig dBTypeDataDaoConfig;
    private final DaoConfig dBVaccineDaoConfig;
    private final DaoConfig dBVaccineDetailDaoConfig;
    private final DaoConfig dBVaccineServiceDayDaoConfig;
    private final DaoConfig dBWorkDayDaoConfig;

    /**
     * One DAO per entity, built once in the constructor from the matching config above and never
     * reassigned. The getters hand out these same instances for the session's whole life.
     */
    private final DBActivityDao dBActivityDao;
    private final DBAdvertisementDao dBAdvertisementDao;
    private final DBAdvertisementExcludeDao dBAdvertisementExcludeDao;
    private final DBAlarmClockDao dBAlarmClockDao;
    private final DBAppointmentDao dBAppointmentDao;
    private final DBAppointmentVaccineDao dBAppointmentVaccineDao;
    private final DBAreaDao dBAreaDao;
    private final DBArticleDao dBArticleDao;
    private final DBArticleCategoryDao dBArticleCategoryDao;
    private final DBArticleFavoriteDao dBArticleFavoriteDao;
    private final DBBindAccountDao dBBindAccountDao;
    private final DBChildDao dBChildDao;
    private final DBChildAdvertisementDao dBChildAdvertisementDao;
    private final DBDoctorDao dBDoctorDao;
    private final DBDraftDao dBDraftDao;
    private final DBArchiveDao dBArchiveDao;
    private final DBGrowthDataDao dBGrowthDataDao;
    private final DBFailPointDao dBFailPointDao;
    private final DBFunctionDao dBFunctionDao;
    private final DBGrowToolCategoryDao dBGrowToolCategoryDao;
    private final DBHospitalDao dBHospitalDao;
    private final DBHospitalAppointmentConfigDao dBHospitalAppointmentConfigDao;
    private final DBHospitalServiceDao dBHospitalServiceDao;
    private final DBHospitalSettingDao dBHospitalSettingDao;
    private final DBInoculateStepDao dBInoculateStepDao;
    private final DBInventoryHospitalRecordDao dBInventoryHospitalRecordDao;
    private final DBMessageDao dBMessageDao;
    private final DBNationDao dBNationDao;
    private final DBHospitalAnnouncementDao dBHospitalAnnouncementDao;
    private final DBNextPlanDao dBNextPlanDao;
    private final DBNextVaccineDao dBNextVaccineDao;
    private final DBChildNextPlanDao dBChildNextPlanDao;
    private final DBOccurRecordDao dBOccurRecordDao;
    private final DBRecipeDao dBRecipeDao;
    private final DBRegionConfigDao dBRegionConfigDao;
    private final DBSearchKeyWordV2Dao dBSearchKeyWordV2Dao;
    private final DBSectionDao dBSectionDao;
    private final DBStatsDao dBStatsDao;
    private final DBSubjectCategoryDao dBSubjectCategoryDao;
    private final DBSymptomDao dBSymptomDao;
    private final DBThirdPlatformDao dBThirdPlatformDao;
    private final DBToolDao dBToolDao;
    private final DBTopicDao dBTopicDao;
    private final DBTypeDataDao dBTypeDataDao;
    private final DBVaccineDao dBVaccineDao;
    private final DBVaccineDetailDao dBVaccineDetailDao;
    private final DBVaccineServiceDayDao dBVaccineServiceDayDao;
    private final DBWorkDayDao dBWorkDayDao;

    /**
     * db is the database every DAO will run its statements on, and type sets the identity scope
     * for all 48 configs alike. daoConfigMap must hold an entry for every DAO class used below.
     * For a missing key Map.get returns null, so the clone() call throws NullPointerException and
     * no session is built.
     */
    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands db to AbstractDaoSession, which keeps it for getDatabase() and for runInTx. Java
        // requires this call before any of the field assignments that follow.
        super(db);

        // Each config is taken from the shared map through clone() and then given the session's type
        // through initIdentityScope(type). Every later step for this entity uses the field, not the map entry.
        dBActivityDaoConfig = daoConfigMap.get(DBActivityDao.class).clone();
        // initIdentityScope must run before the DAO for this config is created further down,
        // because the DAO takes the config's identity scope when it is constructed. With
        // IdentityScopeType.Session a scope is created; with None the config gets no scope and
        // every load builds fresh objects.
        dBActivityDaoConfig.initIdentityScope(type);

        dBAdvertisementDaoConfig = daoConfigMap.get(DBAdvertisementDao.class).clone();
        dBAdvertisementDaoConfig.initIdentityScope(type);

        dBAdvertisementExcludeDaoConfig = daoConfigMap.get(DBAdvertisementExcludeDao.class).clone();
        dBAdvertisementExcludeDaoConfig.initIdentityScope(type);

        dBAlarmClockDaoConfig = daoConfigMap.get(DBAlarmClockDao.class).clone();
        dBAlarmClockDaoConfig.initIdentityScope(type);

        dBAppointmentDaoConfig = daoConfigMap.get(DBAppointmentDao.class).clone();
        dBAppointmentDaoConfig.initIdentityScope(type);

        dBAppointmentVaccineDaoConfig = daoConfigMap.get(DBAppointmentVaccineDao.class).clone();
        dBAppointmentVaccineDaoConfig.initIdentityScope(type);

        dBAreaDaoConfig = daoConfigMap.get(DBAreaDao.class).clone();
        dBAreaDaoConfig.initIdentityScope(type);

        dBArticleDaoConfig = daoConfigMap.get(DBArticleDao.class).clone();
        dBArticleDaoConfig.initIdentityScope(type);

        dBArticleCategoryDaoConfig = daoConfigMap.get(DBArticleCategoryDao.class).clone();
        dBArticleCategoryDaoConfig.initIdentityScope(type);

        dBArticleFavoriteDaoConfig = daoConfigMap.get(DBArticleFavoriteDao.class).clone();
        dBArticleFavoriteDaoConfig.initIdentityScope(type);

        dBBindAccountDaoConfig = daoConfigMap.get(DBBindAccountDao.class).clone();
        dBBindAccountDaoConfig.initIdentityScope(type);

        dBChildDaoConfig = daoConfigMap.get(DBChildDao.class).clone();
        dBChildDaoConfig.initIdentityScope(type);

        dBChildAdvertisementDaoConfig = daoConfigMap.get(DBChildAdvertisementDao.class).clone();
        dBChildAdvertisementDaoConfig.initIdentityScope(type);

        dBDoctorDaoConfig = daoConfigMap.get(DBDoctorDao.class).clone();
        dBDoctorDaoConfig.initIdentityScope(type);

        dBDraftDaoConfig = daoConfigMap.get(DBDraftDao.class).clone();
        dBDraftDaoConfig.initIdentityScope(type);

        dBArchiveDaoConfig = daoConfigMap.get(DBArchiveDao.class).clone();
        dBArchiveDaoConfig.initIdentityScope(type);

        dBGrowthDataDaoConfig = daoConfigMap.get(DBGrowthDataDao.class).clone();
        dBGrowthDataDaoConfig.initIdentityScope(type);

        dBFailPointDaoConfig = daoConfigMap.get(DBFailPointDao.class).clone();
        dBFailPointDaoConfig.initIdentityScope(type);

        dBFunctionDaoConfig = daoConfigMap.get(DBFunctionDao.class).clone();
        dBFunctionDaoConfig.initIdentityScope(type);

        dBGrowToolCategoryDaoConfig = daoConfigMap.get(DBGrowToolCategoryDao.class).clone();
        dBGrowToolCategoryDaoConfig.initIdentityScope(type);

        dBHospitalDaoConfig = daoConfigMap.get(DBHospitalDao.class).clone();
        dBHospitalDaoConfig.initIdentityScope(type);

        dBHospitalAppointmentConfigDaoConfig = daoConfigMap.get(DBHospitalAppointmentConfigDao.class).clone();
        dBHospitalAppointmentConfigDaoConfig.initIdentityScope(type);

        dBHospitalServiceDaoConfig = daoConfigMap.get(DBHospitalServiceDao.class).clone();
        dBHospitalServiceDaoConfig.initIdentityScope(type);

        dBHospitalSettingDaoConfig = daoConfigMap.get(DBHospitalSettingDao.class).clone();
        dBHospitalSettingDaoConfig.initIdentityScope(type);

        dBInoculateStepDaoConfig = daoConfigMap.get(DBInoculateStepDao.class).clone();
        dBInoculateStepDaoConfig.initIdentityScope(type);

        dBInventoryHospitalRecordDaoConfig = daoConfigMap.get(DBInventoryHospitalRecordDao.class).clone();
        dBInventoryHospitalRecordDaoConfig.initIdentityScope(type);

        dBMessageDaoConfig = daoConfigMap.get(DBMessageDao.class).clone();
        dBMessageDaoConfig.initIdentityScope(type);

        // The Nation and HospitalAnnouncement configs are cloned as a pair and then scoped as a
        // pair. The order between them has no effect because each copy is independent, and both
        // are scoped before any DAO is built.
        dBNationDaoConfig = daoConfigMap.get(DBNationDao.class).clone();
        dBHospitalAnnouncementDaoConfig = daoConfigMap.get(DBHospitalAnnouncementDao.class).clone();
        dBNationDaoConfig.initIdentityScope(type);
        dBHospitalAnnouncementDaoConfig.initIdentityScope(type);

        dBNextPlanDaoConfig = daoConfigMap.get(DBNextPlanDao.class).clone();
        dBNextPlanDaoConfig.initIdentityScope(type);

        dBNextVaccineDaoConfig = daoConfigMap.get(DBNextVaccineDao.class).clone();
        dBNextVaccineDaoConfig.initIdentityScope(type);

        dBChildNextPlanDaoConfig = daoConfigMap.get(DBChildNextPlanDao.class).clone();
        dBChildNextPlanDaoConfig.initIdentityScope(type);

        dBOccurRecordDaoConfig = daoConfigMap.get(DBOccurRecordDao.class).clone();
        dBOccurRecordDaoConfig.initIdentityScope(type);

        dBRecipeDaoConfig = daoConfigMap.get(DBRecipeDao.class).clone();
        dBRecipeDaoConfig.initIdentityScope(type);

        dBRegionConfigDaoConfig = daoConfigMap.get(DBRegionConfigDao.class).clone();
        dBRegionConfigDaoConfig.initIdentityScope(type);

        dBSearchKeyWordV2DaoConfig = daoConfigMap.get(DBSearchKeyWordV2Dao.class).clone();
        dBSearchKeyWordV2DaoConfig.initIdentityScope(type);

        dBSectionDaoConfig = daoConfigMap.get(DBSectionDao.class).clone();
        dBSectionDaoConfig.initIdentityScope(type);

        dBStatsDaoConfig = daoConfigMap.get(DBStatsDao.class).clone();
        dBStatsDaoConfig.initIdentityScope(type);

        dBSubjectCategoryDaoConfig = daoConfigMap.get(DBSubjectCategoryDao.class).clone();
        dBSubjectCategoryDaoConfig.initIdentityScope(type);

        dBSymptomDaoConfig = daoConfigMap.get(DBSymptomDao.class).clone();
        dBSymptomDaoConfig.initIdentityScope(type);

        dBThirdPlatformDaoConfig = daoConfigMap.get(DBThirdPlatformDao.class).clone();
        dBThirdPlatformDaoConfig.initIdentityScope(type);

        dBToolDaoConfig = daoConfigMap.get(DBToolDao.class).clone();
        dBToolDaoConfig.initIdentityScope(type);

        dBTopicDaoConfig = daoConfigMap.get(DBTopicDao.class).clone();
        dBTopicDaoConfig.initIdentityScope(type);

        dBTypeDataDaoConfig = daoConfigMap.get(DBTypeDataDao.class).clone();
        dBTypeDataDaoConfig.initIdentityScope(type);

        dBVaccineDaoConfig = daoConfigMap.get(DBVaccineDao.class).clone();
        dBVaccineDaoConfig.initIdentityScope(type);

        dBVaccineDetailDaoConfig = daoConfigMap.get(DBVaccineDetailDao.class).clone();
        dBVaccineDetailDaoConfig.initIdentityScope(type);

        dBVaccineServiceDayDaoConfig = daoConfigMap.get(DBVaccineServiceDayDao.class).clone();
        dBVaccineServiceDayDaoConfig.initIdentityScope(type);

        dBWorkDayDaoConfig = daoConfigMap.get(DBWorkDayDao.class).clone();
        // Once this runs, all 48 configs have been cloned and scoped, which every DAO constructor
        // below depends on.
        dBWorkDayDaoConfig.initIdentityScope(type);

        // Each DAO gets its already-scoped config and this session. The session is not fully built
        // yet: a DAO created here sees later fields, such as dBWorkDayDao, still null, and nothing
        // is registered. A DAO constructor therefore must not reach back into this session's
        // getters or class lookups.
        dBActivityDao = new DBActivityDao(dBActivityDaoConfig, this);
        dBAdvertisementDao = new DBAdvertisementDao(dBAdvertisementDaoConfig, this);
        dBAdvertisementExcludeDao = new DBAdvertisementExcludeDao(dBAdvertisementExcludeDaoConfig, this);
        dBAlarmClockDao = new DBAlarmClockDao(dBAlarmClockDaoConfig, this);
        dBAppointmentDao = new DBAppointmentDao(dBAppointmentDaoConfig, this);
        dBAppointmentVaccineDao = new DBAppointmentVaccineDao(dBAppointmentVaccineDaoConfig, this);
        dBAreaDao = new DBAreaDao(dBAreaDaoConfig, this);
        dBArticleDao = new DBArticleDao(dBArticleDaoConfig, this);
        dBArticleCategoryDao = new DBArticleCategoryDao(dBArticleCategoryDaoConfig, this);
        dBArticleFavoriteDao = new DBArticleFavoriteDao(dBArticleFavoriteDaoConfig, this);
        dBBindAccountDao = new DBBindAccountDao(dBBindAccountDaoConfig, this);
        dBChildDao = new DBChildDao(dBChildDaoConfig, this);
        dBChildAdvertisementDao = new DBChildAdvertisementDao(dBChildAdvertisementDaoConfig, this);
        dBDoctorDao = new DBDoctorDao(dBDoctorDaoConfig, this);
        dBDraftDao = new DBDraftDao(dBDraftDaoConfig, this);
        dBArchiveDao = new DBArchiveDao(dBArchiveDaoConfig, this);
        dBGrowthDataDao = new DBGrowthDataDao(dBGrowthDataDaoConfig, this);
        dBFailPointDao = new DBFailPointDao(dBFailPointDaoConfig, this);
        dBFunctionDao = new DBFunctionDao(dBFunctionDaoConfig, this);
        dBGrowToolCategoryDao = new DBGrowToolCategoryDao(dBGrowToolCategoryDaoConfig, this);
        dBHospitalDao = new DBHospitalDao(dBHospitalDaoConfig, this);
        dBHospitalAppointmentConfigDao = new DBHospitalAppointmentConfigDao(dBHospitalAppointmentConfigDaoConfig, this);
        dBHospitalServiceDao = new DBHospitalServiceDao(dBHospitalServiceDaoConfig, this);
        dBHospitalSettingDao = new DBHospitalSettingDao(dBHospitalSettingDaoConfig, this);
        dBInoculateStepDao = new DBInoculateStepDao(dBInoculateStepDaoConfig, this);
        dBInventoryHospitalRecordDao = new DBInventoryHospitalRecordDao(dBInventoryHospitalRecordDaoConfig, this);
        dBMessageDao = new DBMessageDao(dBMessageDaoConfig, this);
        dBNationDao = new DBNationDao(dBNationDaoConfig, this);
        dBHospitalAnnouncementDao = new DBHospitalAnnouncementDao(dBHospitalAnnouncementDaoConfig, this);
        dBNextPlanDao = new DBNextPlanDao(dBNextPlanDaoConfig, this);
        dBNextVaccineDao = new DBNextVaccineDao(dBNextVaccineDaoConfig, this);
        dBChildNextPlanDao = new DBChildNextPlanDao(dBChildNextPlanDaoConfig, this);
        dBOccurRecordDao = new DBOccurRecordDao(dBOccurRecordDaoConfig, this);
        dBRecipeDao = new DBRecipeDao(dBRecipeDaoConfig, this);
        dBRegionConfigDao = new DBRegionConfigDao(dBRegionConfigDaoConfig, this);
        dBSearchKeyWordV2Dao = new DBSearchKeyWordV2Dao(dBSearchKeyWordV2DaoConfig, this);
        dBSectionDao = new DBSectionDao(dBSectionDaoConfig, this);
        dBStatsDao = new DBStatsDao(dBStatsDaoConfig, this);
        dBSubjectCategoryDao = new DBSubjectCategoryDao(dBSubjectCategoryDaoConfig, this);
        dBSymptomDao = new DBSymptomDao(dBSymptomDaoConfig, this);
        dBThirdPlatformDao = new DBThirdPlatformDao(dBThirdPlatformDaoConfig, this);
        dBToolDao = new DBToolDao(dBToolDaoConfig, this);
        dBTopicDao = new DBTopicDao(dBTopicDaoConfig, this);
        dBTypeDataDao = new DBTypeDataDao(dBTypeDataDaoConfig, this);
        dBVaccineDao = new DBVaccineDao(dBVaccineDaoConfig, this);
        dBVaccineDetailDao = new DBVaccineDetailDao(dBVaccineDetailDaoConfig, this);
        dBVaccineServiceDayDao = new DBVaccineServiceDayDao(dBVaccineServiceDayDaoConfig, this);
        // With this last DAO created, every final field holds a non-null value. Registration below
        // relies on that, since it passes these fields straight to the base class.
        dBWorkDayDao = new DBWorkDayDao(dBWorkDayDaoConfig, this);

        // Registration comes after every DAO is fully constructed, so the base class never hands
        // out a half-built DAO by entity class. Each of the 48 entity classes appears exactly once
        // in this list, so each class resolves to its own DAO.
        registerDao(DBActivity.class, dBActivityDao);
        registerDao(DBAdvertisement.class, dBAdvertisementDao);
        registerDao(DBAdvertisementExclude.class, dBAdvertisementExcludeDao);
        registerDao(DBAlarmClock.class, dBAlarmClockDao);
        registerDao(DBAppointment.class, dBAppointmentDao);
        registerDao(DBAppointmentVaccine.class, dBAppointmentVaccineDao);
        registerDao(DBArea.class, dBAreaDao);
        registerDao(DBArticle.class, dBArticleDao);
        registerDao(DBArticleCategory.class, dBArticleCategoryDao);
        registerDao(DBArticleFavorite.class, dBArticleFavoriteDao);
        registerDao(DBBindAccount.class, dBBindAccountDao);
        registerDao(DBChild.class, dBChildDao);
        registerDao(DBChildAdvertisement.class, dBChildAdvertisementDao);
        registerDao(DBDoctor.class, dBDoctorDao);
        registerDao(DBDraft.class, dBDraftDao);
        registerDao(DBArchive.class, dBArchiveDao);
        registerDao(DBGrowthData.class, dBGrowthDataDao);
        registerDao(DBFailPoint.class, dBFailPointDao);
        registerDao(DBFunction.class, dBFunctionDao);
        registerDao(DBGrowToolCategory.class, dBGrowToolCategoryDao);
        registerDao(DBHospital.class, dBHospitalDao);
        registerDao(DBHospitalAppointmentConfig.class, dBHospitalAppointmentConfigDao);
        registerDao(DBHospitalService.class, dBHospitalServiceDao);
        registerDao(DBHospitalSetting.class, dBHospitalSettingDao);
        registerDao(DBInoculateStep.class, dBInoculateStepDao);
        registerDao(DBInventoryHospitalRecord.class, dBInventoryHospitalRecordDao);
        registerDao(DBMessage.class, dBMessageDao);
        registerDao(DBNation.class, dBNationDao);
        registerDao(DBHospitalAnnouncement.class, dBHospitalAnnouncementDao);
        registerDao(DBNextPlan.class, dBNextPlanDao);
        registerDao(DBNextVaccine.class, dBNextVaccineDao);
        registerDao(DBChildNextPlan.class, dBChildNextPlanDao);
        registerDao(DBOccurRecord.class, dBOccurRecordDao);
        registerDao(DBRecipe.class, dBRecipeDao);
        registerDao(DBRegionConfig.class, dBRegionConfigDao);
        registerDao(DBSearchKeyWordV2.class, dBSearchKeyWordV2Dao);
        registerDao(DBSection.class, dBSectionDao);
        registerDao(DBStats.class, dBStatsDao);
        registerDao(DBSubjectCategory.class, dBSubjectCategoryDao);
        registerDao(DBSymptom.class, dBSymptomDao);
        registerDao(DBThirdPlatform.class, dBThirdPlatformDao);
        registerDao(DBTool.class, dBToolDao);
        registerDao(DBTopic.class, dBTopicDao);
        registerDao(DBTypeData.class, dBTypeDataDao);
        registerDao(DBVaccine.class, dBVaccineDao);
        registerDao(DBVaccineDetail.class, dBVaccineDetailDao);
        registerDao(DBVaccineServiceDay.class, dBVaccineServiceDayDao);
        // After this final registration, base-class calls taking DBWorkDay.class, such as load
        // with a key, resolve to dBWorkDayDao, the same instance getDBWorkDayDao() returns.
        registerDao(DBWorkDay.class, dBWorkDayDao);
    }
    
    /**
     * Empties the identity scope of every one of the 48 configs, so cached entity objects are
     * dropped while table rows stay as they are. Example with IdentityScopeType.Session: loading
     * child key 5 twice through getDBChildDao() returns one object. After clear(), the next load
     * of key 5 reads the row again and returns a new object, and an object held from before is no
     * longer the one the session tracks. With type None there is no scope, and clear() changes
     * nothing.
     */
    public void clear() {
        // Clears through the config rather than the DAO. The DAO holds the very scope object this
        // config created, so its next load sees the emptied cache.
        dBActivityDaoConfig.clearIdentityScope();
        dBAdvertisementDaoConfig.clearIdentityScope();
        dBAdvertisementExcludeDaoConfig.clearIdentityScope();
        dBAlarmClockDaoConfig.clearIdentityScope();
        dBAppointmentDaoConfig.clearIdentityScope();
        dBAppointmentVaccineDaoConfig.clearIdentityScope();
        dBAreaDaoConfig.clearIdentityScope();
        dBArticleDaoConfig.clearIdentityScope();
        dBArticleCategoryDaoConfig.clearIdentityScope();
        dBArticleFavoriteDaoConfig.clearIdentityScope();
        dBBindAccountDaoConfig.clearIdentityScope();
        dBChildDaoConfig.clearIdentityScope();
        dBChildAdvertisementDaoConfig.clearIdentityScope();
        dBDoctorDaoConfig.clearIdentityScope();
        dBDraftDaoConfig.clearIdentityScope();
        dBArchiveDaoConfig.clearIdentityScope();
        dBGrowthDataDaoConfig.clearIdentityScope();
        dBFailPointDaoConfig.clearIdentityScope();
        dBFunctionDaoConfig.clearIdentityScope();
        dBGrowToolCategoryDaoConfig.clearIdentityScope();
        dBHospitalDaoConfig.clearIdentityScope();
        dBHospitalAppointmentConfigDaoConfig.clearIdentityScope();
        dBHospitalServiceDaoConfig.clearIdentityScope();
        dBHospitalSettingDaoConfig.clearIdentityScope();
        dBInoculateStepDaoConfig.clearIdentityScope();
        dBInventoryHospitalRecordDaoConfig.clearIdentityScope();
        dBMessageDaoConfig.clearIdentityScope();
        dBNationDaoConfig.clearIdentityScope();
        dBHospitalAnnouncementDaoConfig.clearIdentityScope();
        dBNextPlanDaoConfig.clearIdentityScope();
        dBNextVaccineDaoConfig.clearIdentityScope();
        dBChildNextPlanDaoConfig.clearIdentityScope();
        dBOccurRecordDaoConfig.clearIdentityScope();
        dBRecipeDaoConfig.clearIdentityScope();
        dBRegionConfigDaoConfig.clearIdentityScope();
        dBSearchKeyWordV2DaoConfig.clearIdentityScope();
        dBSectionDaoConfig.clearIdentityScope();
        dBStatsDaoConfig.clearIdentityScope();
        dBSubjectCategoryDaoConfig.clearIdentityScope();
        dBSymptomDaoConfig.clearIdentityScope();
        dBThirdPlatformDaoConfig.clearIdentityScope();
        dBToolDaoConfig.clearIdentityScope();
        dBTopicDaoConfig.clearIdentityScope();
        dBTypeDataDaoConfig.clearIdentityScope();
        dBVaccineDaoConfig.clearIdentityScope();
        dBVaccineDetailDaoConfig.clearIdentityScope();
        dBVaccineServiceDayDaoConfig.clearIdentityScope();
        dBWorkDayDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the instance built in the constructor, the same object on every call. Callers reach
     * the DAO here without the class-map lookup that the base class's generic methods go through.
     */
    public DBActivityDao getDBActivityDao() {
        return dBActivityDao;
    }

    public DBAdvertisementDao getDBAdvertisementDao() {
        return dBAdvertisementDao;
    }

    public DBAdvertisementExcludeDao getDBAdvertisementExcludeDao() {
        return dBAdvertisementExcludeDao;
    }

    public DBAlarmClockDao getDBAlarmClockDao() {
        return dBAlarmClockDao;
    }

    /**
     * Returned without a null check or lazy creation. Construction either finishes with every
     * field set or throws, so a built session never returns null here.
     */
    public DBAppointmentDao getDBAppointmentDao() {
        return dBAppointmentDao;
    }

    public DBAppointmentVaccineDao getDBAppointmentVaccineDao() {
        return dBAppointmentVaccineDao;
    }

    public DBAreaDao getDBAreaDao() {
        return dBAreaDao;
    }

    public DBArticleDao getDBArticleDao() {
        return dBArticleDao;
    }

    public DBArticleCategoryDao getDBArticleCategoryDao() {
        return dBArticleCategoryDao;
    }

    public DBArticleFavoriteDao getDBArticleFavoriteDao() {
        return dBArticleFavoriteDao;
    }

    public DBBindAccountDao getDBBindAccountDao() {
        return dBBindAccountDao;
    }

    /**
     * The child DAO uses the identity scope type this session was built with. With Session scope,
     * two loads of the same key through it give one object until clear() runs.
     */
    public DBChildDao getDBChildDao() {
        return dBChildDao;
    }

    public DBChildAdvertisementDao getDBChildAdvertisementDao() {
        return dBChildAdvertisementDao;
    }

    public DBDoctorDao getDBDoctorDao() {
        return dBDoctorDao;
    }

    public DBDraftDao getDBDraftDao() {
        return dBDraftDao;
    }

    /**
     * Archive and GrowthData sit between Draft and FailPoint in every phase. List order has no
     * effect on results, since getters go by field and base-class lookups go by entity class.
     */
    public DBArchiveDao getDBArchiveDao() {
        return dBArchiveDao;
    }

    public DBGrowthDataDao getDBGrowthDataDao() {
        return dBGrowthDataDao;
    }

    public DBFailPointDao getDBFailPointDao() {
        return dBFailPointDao;
    }

    public DBFunctionDao getDBFunctionDao() {
        return dBFunctionDao;
    }

    public DBGrowToolCategoryDao getDBGrowToolCategoryDao() {
        return dBGrowToolCategoryDao;
    }

    /**
     * A DAO from another DaoSession over the same database keeps its own cache. An object loaded
     * here is therefore a different instance from the same row loaded through that other session.
     */
    public DBHospitalDao getDBHospitalDao() {
        return dBHospitalDao;
    }

    public DBHospitalAppointmentConfigDao getDBHospitalAppointmentConfigDao() {
        return dBHospitalAppointmentConfigDao;
    }

    public DBHospitalServiceDao getDBHospitalServiceDao() {
        return dBHospitalServiceDao;
    }

    public DBHospitalSettingDao getDBHospitalSettingDao() {
        return dBHospitalSettingDao;
    }

    public DBInoculateStepDao getDBInoculateStepDao() {
        return dBInoculateStepDao;
    }

    public DBInventoryHospitalRecordDao getDBInventoryHospitalRecordDao() {
        return dBInventoryHospitalRecordDao;
    }

    /**
     * The DAO runs its queries on the db passed to the constructor. This getter neither opens nor
     * checks that database, so the caller must keep it open while using the DAO.
     */
    public DBMessageDao getDBMessageDao() {
        return dBMessageDao;
    }

    /**
     * The Nation DAO got its scope in the paired setup with HospitalAnnouncement. Both are
     * complete before any getter can be called.
     */
    public DBNationDao getDBNationDao() {
        return dBNationDao;
    }

    public DBHospitalAnnouncementDao getDBHospitalAnnouncementDao() {
        return dBHospitalAnnouncementDao;
    }

    public DBNextPlanDao getDBNextPlanDao() {
        return dBNextPlanDao;
    }

    public DBNextVaccineDao getDBNextVaccineDao() {
        return dBNextVaccineDao;
    }

    /**
     * The DAO returned shares no cache with the DBNextPlan DAO. Each entity class has its own
     * identity scope, taken from its own config copy.
     */
    public DBChildNextPlanDao getDBChildNextPlanDao() {
        return dBChildNextPlanDao;
    }

    public DBOccurRecordDao getDBOccurRecordDao() {
        return dBOccurRecordDao;
    }

    public DBRecipeDao getDBRecipeDao() {
        return dBRecipeDao;
    }

    public DBRegionConfigDao getDBRegionConfigDao() {
        return dBRegionConfigDao;
    }

    /**
     * Returns the DAO registered for DBSearchKeyWordV2. Base-class calls taking
     * DBSearchKeyWordV2.class reach this same instance.
     */
    public DBSearchKeyWordV2Dao getDBSearchKeyWordV2Dao() {
        return dBSearchKeyWordV2Dao;
    }

    public DBSectionDao getDBSectionDao() {
        return dBSectionDao;
    }

    public DBStatsDao getDBStatsDao() {
        return dBStatsDao;
    }

    public DBSubjectCategoryDao getDBSubjectCategoryDao() {
        return dBSubjectCategoryDao;
    }

    public DBSymptomDao getDBSymptomDao() {
        return dBSymptomDao;
    }

    public DBThirdPlatformDao getDBThirdPlatformDao() {
        return dBThirdPlatformDao;
    }

    /**
     * Work done through several DAOs from this session can be grouped with the base class's
     * runInTx, as all of them share the one db handle.
     */
    public DBToolDao getDBToolDao() {
        return dBToolDao;
    }

    public DBTopicDao getDBTopicDao() {
        return dBTopicDao;
    }

    public DBTypeDataDao getDBTypeDataDao() {
        return dBTypeDataDao;
    }

    public DBVaccineDao getDBVaccineDao() {
        return dBVaccineDao;
    }

    public DBVaccineDetailDao getDBVaccineDetailDao() {
        return dBVaccineDetailDao;
    }

    public DBVaccineServiceDayDao getDBVaccineServiceDayDao() {
        return dBVaccineServiceDayDao;
    }

    /**
     * Last of the 48 getters. A new entity needs a config field, a clone-and-scope step, a DAO
     * creation, a registerDao call, a clear() line and a getter. Leaving out the clear() line
     * would keep that entity's cache alive through clear().
     */
    public DBWorkDayDao getDBWorkDayDao() {
        return dBWorkDayDao;
    }
}
