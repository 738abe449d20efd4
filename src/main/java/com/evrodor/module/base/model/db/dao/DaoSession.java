package com.evrodor.module.base.model.db.dao;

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
import com.evrodor.module.base.model.db.DBNextPlan;
import com.evrodor.module.base.model.db.DBNextVaccine;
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

import org.greenrobot.a.c_2;
import org.greenrobot.a.e.d_2;
import org.greenrobot.a.f.a_2;

/**
 * Session holding one configuration object and one DAO per entity type, all created once in the
 * constructor and exposed through plain getters. Adding an entity means touching five places in
 * step: a config field, a DAO field, the setup and registration in the constructor, clear(), and a
 * getter.
 */
public class DaoSession extends c_2 {

    /**
     * Configs are kept per session so that clear() can reach every one of them after construction.
     */
    private final a_2 dBActivityDaoConfig;
    private final a_2 dBAdvertisementDaoConfig;
    private final a_2 dBAdvertisementExcludeDaoConfig;
    private final a_2 dBAlarmClockDaoConfig;
    private final a_2 dBAppointmentDaoConfig;
    private final a_2 dBAppointmentVaccineDaoConfig;
    private final a_2 dBAreaDaoConfig;
    private final a_2 dBArticleDaoConfig;
    private final a_2 dBArticleCategoryDaoConfig;
    private final a_2 dBArticleFavoriteDaoConfig;
    private final a_2 dBBindAccountDaoConfig;
    private final a_2 dBChildDaoConfig;
    private final a_2 dBChildAdvertisementDaoConfig;
    private final a_2 dBDoctorDaoConfig;
    private final a_2 dBDraftDaoConfig;
    private final a_2 dBFailPointDaoConfig;
    private final a_2 dBFunctionDaoConfig;
    private final a_2 dBGrowToolCategoryDaoConfig;
    private final a_2 dBHospitalDaoConfig;
    private final a_2 dBHospitalAppointmentConfigDaoConfig;
    private final a_2 dBHospitalServiceDaoConfig;
    private final a_2 dBHospitalSettingDaoConfig;
    private final a_2 dBInoculateStepDaoConfig;
    private final a_2 dBInventoryHospitalRecordDaoConfig;
    private final a_2 dBMessageDaoConfig;
    private final a_2 dBNationDaoConfig;
    private final a_2 dBNextPlanDaoConfig;
    private final a_2 dBNextVaccineDaoConfig;
    private final a_2 dBOccurRecordDaoConfig;
    private final a_2 dBRecipeDaoConfig;
    private final a_2 dBRegionConfigDaoConfig;
    private final a_2 dBSearchKeyWordV2DaoConfig;
    private final a_2 dBSectionDaoConfig;
    private final a_2 dBStatsDaoConfig;
    private final a_2 dBSubjectCategoryDaoConfig;
    private final a_2 dBSymptomDaoConfig;
    private final a_2 dBThirdPlatformDaoConfig;
    private final a_2 dBToolDaoConfig;
    private final a_2 dBTopicDaoConfig;
    private final a_2 dBTypeDataDaoConfig;
    private final a_2 dBVaccineDaoConfig;
    private final a_2 dBVaccineDetailDaoConfig;
    private final a_2 dBVaccineServiceDayDaoConfig;
    private final a_2 dBWorkDayDaoConfig;

    /**
     * Every field is final, so each must be assigned exactly once in the constructor or the class
     * will not compile.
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
    private final DBNextPlanDao dBNextPlanDao;
    private final DBNextVaccineDao dBNextVaccineDao;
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
     * daoConfigMap must hold an entry for every DAO class listed below. Map.get returns null for a
     * missing key, and the chained call would then throw NullPointerException partway through
     * construction.
     */
    public DaoSession(org.greenrobot.a.d.a_2 db, d_2 type, Map<Class<? extends org.greenrobot.a.a_2<?, ?>>, a_2>
            daoConfigMap) {
        // The superclass constructor must run first; registerDao below is inherited and depends on
        // it.
        super(db);

        // Each config is taken from the shared map through a() and then given the session's type
        // through a(type). Every later step for this entity uses the field, not the map entry.
        dBActivityDaoConfig = daoConfigMap.get(DBActivityDao.class).a();
        dBActivityDaoConfig.a(type);

        dBAdvertisementDaoConfig = daoConfigMap.get(DBAdvertisementDao.class).a();
        dBAdvertisementDaoConfig.a(type);

        dBAdvertisementExcludeDaoConfig = daoConfigMap.get(DBAdvertisementExcludeDao.class).a();
        dBAdvertisementExcludeDaoConfig.a(type);

        dBAlarmClockDaoConfig = daoConfigMap.get(DBAlarmClockDao.class).a();
        dBAlarmClockDaoConfig.a(type);

        dBAppointmentDaoConfig = daoConfigMap.get(DBAppointmentDao.class).a();
        dBAppointmentDaoConfig.a(type);

        dBAppointmentVaccineDaoConfig = daoConfigMap.get(DBAppointmentVaccineDao.class).a();
        dBAppointmentVaccineDaoConfig.a(type);

        dBAreaDaoConfig = daoConfigMap.get(DBAreaDao.class).a();
        dBAreaDaoConfig.a(type);

        dBArticleDaoConfig = daoConfigMap.get(DBArticleDao.class).a();
        dBArticleDaoConfig.a(type);

        dBArticleCategoryDaoConfig = daoConfigMap.get(DBArticleCategoryDao.class).a();
        dBArticleCategoryDaoConfig.a(type);

        dBArticleFavoriteDaoConfig = daoConfigMap.get(DBArticleFavoriteDao.class).a();
        dBArticleFavoriteDaoConfig.a(type);

        dBBindAccountDaoConfig = daoConfigMap.get(DBBindAccountDao.class).a();
        dBBindAccountDaoConfig.a(type);

        dBChildDaoConfig = daoConfigMap.get(DBChildDao.class).a();
        dBChildDaoConfig.a(type);

        dBChildAdvertisementDaoConfig = daoConfigMap.get(DBChildAdvertisementDao.class).a();
        dBChildAdvertisementDaoConfig.a(type);

        dBDoctorDaoConfig = daoConfigMap.get(DBDoctorDao.class).a();
        dBDoctorDaoConfig.a(type);

        dBDraftDaoConfig = daoConfigMap.get(DBDraftDao.class).a();
        dBDraftDaoConfig.a(type);

        dBFailPointDaoConfig = daoConfigMap.get(DBFailPointDao.class).a();
        dBFailPointDaoConfig.a(type);

        dBFunctionDaoConfig = daoConfigMap.get(DBFunctionDao.class).a();
        dBFunctionDaoConfig.a(type);

        dBGrowToolCategoryDaoConfig = daoConfigMap.get(DBGrowToolCategoryDao.class).a();
        dBGrowToolCategoryDaoConfig.a(type);

        dBHospitalDaoConfig = daoConfigMap.get(DBHospitalDao.class).a();
        dBHospitalDaoConfig.a(type);

        dBHospitalAppointmentConfigDaoConfig = daoConfigMap.get(DBHospitalAppointmentConfigDao.class).a();
        dBHospitalAppointmentConfigDaoConfig.a(type);

        dBHospitalServiceDaoConfig = daoConfigMap.get(DBHospitalServiceDao.class).a();
        dBHospitalServiceDaoConfig.a(type);

        dBHospitalSettingDaoConfig = daoConfigMap.get(DBHospitalSettingDao.class).a();
        dBHospitalSettingDaoConfig.a(type);

        dBInoculateStepDaoConfig = daoConfigMap.get(DBInoculateStepDao.class).a();
        dBInoculateStepDaoConfig.a(type);

        dBInventoryHospitalRecordDaoConfig = daoConfigMap.get(DBInventoryHospitalRecordDao.class).a();
        dBInventoryHospitalRecordDaoConfig.a(type);

        dBMessageDaoConfig = daoConfigMap.get(DBMessageDao.class).a();
        dBMessageDaoConfig.a(type);

        dBNationDaoConfig = daoConfigMap.get(DBNationDao.class).a();
        dBNationDaoConfig.a(type);

        dBNextPlanDaoConfig = daoConfigMap.get(DBNextPlanDao.class).a();
        dBNextPlanDaoConfig.a(type);

        dBNextVaccineDaoConfig = daoConfigMap.get(DBNextVaccineDao.class).a();
        dBNextVaccineDaoConfig.a(type);

        dBOccurRecordDaoConfig = daoConfigMap.get(DBOccurRecordDao.class).a();
        dBOccurRecordDaoConfig.a(type);

        dBRecipeDaoConfig = daoConfigMap.get(DBRecipeDao.class).a();
        dBRecipeDaoConfig.a(type);

        dBRegionConfigDaoConfig = daoConfigMap.get(DBRegionConfigDao.class).a();
        dBRegionConfigDaoConfig.a(type);

        dBSearchKeyWordV2DaoConfig = daoConfigMap.get(DBSearchKeyWordV2Dao.class).a();
        dBSearchKeyWordV2DaoConfig.a(type);

        dBSectionDaoConfig = daoConfigMap.get(DBSectionDao.class).a();
        dBSectionDaoConfig.a(type);

        dBStatsDaoConfig = daoConfigMap.get(DBStatsDao.class).a();
        dBStatsDaoConfig.a(type);

        dBSubjectCategoryDaoConfig = daoConfigMap.get(DBSubjectCategoryDao.class).a();
        dBSubjectCategoryDaoConfig.a(type);

        dBSymptomDaoConfig = daoConfigMap.get(DBSymptomDao.class).a();
        dBSymptomDaoConfig.a(type);

        dBThirdPlatformDaoConfig = daoConfigMap.get(DBThirdPlatformDao.class).a();
        dBThirdPlatformDaoConfig.a(type);

        dBToolDaoConfig = daoConfigMap.get(DBToolDao.class).a();
        dBToolDaoConfig.a(type);

        dBTopicDaoConfig = daoConfigMap.get(DBTopicDao.class).a();
        dBTopicDaoConfig.a(type);

        dBTypeDataDaoConfig = daoConfigMap.get(DBTypeDataDao.class).a();
        dBTypeDataDaoConfig.a(type);

        dBVaccineDaoConfig = daoConfigMap.get(DBVaccineDao.class).a();
        dBVaccineDaoConfig.a(type);

        dBVaccineDetailDaoConfig = daoConfigMap.get(DBVaccineDetailDao.class).a();
        dBVaccineDetailDaoConfig.a(type);

        dBVaccineServiceDayDaoConfig = daoConfigMap.get(DBVaccineServiceDayDao.class).a();
        dBVaccineServiceDayDaoConfig.a(type);

        dBWorkDayDaoConfig = daoConfigMap.get(DBWorkDayDao.class).a();
        dBWorkDayDaoConfig.a(type);

        // DAOs are built only after all configs have been set up, since each constructor receives
        // its config and this session. Passing this here leaks a partly built session. A DAO
        // constructor must not call back into getters whose fields are still unassigned.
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
        dBNextPlanDao = new DBNextPlanDao(dBNextPlanDaoConfig, this);
        dBNextVaccineDao = new DBNextVaccineDao(dBNextVaccineDaoConfig, this);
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
        dBWorkDayDao = new DBWorkDayDao(dBWorkDayDaoConfig, this);

        // Each DAO is registered under its entity class. The superclass can then look a DAO up by
        // entity type, so the class and the DAO must match pairwise. A mismatch would route one
        // entity's operations to another table's DAO.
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
        registerDao(DBNextPlan.class, dBNextPlanDao);
        registerDao(DBNextVaccine.class, dBNextVaccineDao);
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
        registerDao(DBWorkDay.class, dBWorkDayDao);
    }
    
    /**
     * Calls c() on every config held by this session. It acts on the configs only, not on the DAO
     * objects, which stay the same instances. A config left out of this list would not be affected
     * by clear().
     */
    public void clear() {
        dBActivityDaoConfig.c();
        dBAdvertisementDaoConfig.c();
        dBAdvertisementExcludeDaoConfig.c();
        dBAlarmClockDaoConfig.c();
        dBAppointmentDaoConfig.c();
        dBAppointmentVaccineDaoConfig.c();
        dBAreaDaoConfig.c();
        dBArticleDaoConfig.c();
        dBArticleCategoryDaoConfig.c();
        dBArticleFavoriteDaoConfig.c();
        dBBindAccountDaoConfig.c();
        dBChildDaoConfig.c();
        dBChildAdvertisementDaoConfig.c();
        dBDoctorDaoConfig.c();
        dBDraftDaoConfig.c();
        dBFailPointDaoConfig.c();
        dBFunctionDaoConfig.c();
        dBGrowToolCategoryDaoConfig.c();
        dBHospitalDaoConfig.c();
        dBHospitalAppointmentConfigDaoConfig.c();
        dBHospitalServiceDaoConfig.c();
        dBHospitalSettingDaoConfig.c();
        dBInoculateStepDaoConfig.c();
        dBInventoryHospitalRecordDaoConfig.c();
        dBMessageDaoConfig.c();
        dBNationDaoConfig.c();
        dBNextPlanDaoConfig.c();
        dBNextVaccineDaoConfig.c();
        dBOccurRecordDaoConfig.c();
        dBRecipeDaoConfig.c();
        dBRegionConfigDaoConfig.c();
        dBSearchKeyWordV2DaoConfig.c();
        dBSectionDaoConfig.c();
        dBStatsDaoConfig.c();
        dBSubjectCategoryDaoConfig.c();
        dBSymptomDaoConfig.c();
        dBThirdPlatformDaoConfig.c();
        dBToolDaoConfig.c();
        dBTopicDaoConfig.c();
        dBTypeDataDaoConfig.c();
        dBVaccineDaoConfig.c();
        dBVaccineDetailDaoConfig.c();
        dBVaccineServiceDayDaoConfig.c();
        dBWorkDayDaoConfig.c();
    }

    /**
     * The getters return the instances created in the constructor, so repeated calls return the
     * same object and never null.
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

    public DBFailPointDao getDBFailPointDao() {
        return dBFailPointDao;
    }

    public DBFunctionDao getDBFunctionDao() {
        return dBFunctionDao;
    }

    public DBGrowToolCategoryDao getDBGrowToolCategoryDao() {
        return dBGrowToolCategoryDao;
    }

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

    public DBMessageDao getDBMessageDao() {
        return dBMessageDao;
    }

    public DBNationDao getDBNationDao() {
        return dBNationDao;
    }

    public DBNextPlanDao getDBNextPlanDao() {
        return dBNextPlanDao;
    }

    public DBNextVaccineDao getDBNextVaccineDao() {
        return dBNextVaccineDao;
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

    public DBWorkDayDao getDBWorkDayDao() {
        return dBWorkDayDao;
    }
}
