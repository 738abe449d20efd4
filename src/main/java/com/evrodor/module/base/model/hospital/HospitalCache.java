/*
 * Keeps hospital details, service lists per hospital and child, newest announcements and the
 * latest recent message. It reads them from memory or the local database and fetches them through
 * HospitalApi and MessageApi. Each kind of request goes through a CallbackDispatcher held in a
 * concurrent map, keyed by hospital id or by a "hospitalId-childId" string. While a dispatcher
 * reports it is loading, later callers are only added to it, and the request that started the load
 * gets its result. The private callback classes find the dispatcher again through getInstance()
 * when a response arrives, store the data and dispatch it. A successful hospital load also fetches
 * per-vaccine service days, which buildServiceDescription later reads to build its description
 * text.
 */
package com.evrodor.module.base.model.hospital;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHospitalSpecialVaccineServiceDay;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBHospital;
import com.evrodor.module.base.model.db.DBHospitalService;
import com.evrodor.module.base.model.db.DBVaccineServiceDay;
import com.evrodor.module.base.model.db.DBWorkDay;
import com.evrodor.module.base.model.db.dao.DBHospitalServiceDao;
import com.evrodor.module.base.model.db.dao.DBHospitalSettingDao;
import com.evrodor.module.base.model.db.dao.DBVaccineServiceDayDao;
import com.evrodor.module.base.model.db.dao.DBWorkDayDao;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.messaging.MessageApi;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.HospitalAnnouncement;
import com.evrodor.module.base.model.vo.Msg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared instance comes from getInstance(), and the callback classes reach the maps below
 * through it.
 */
public class HospitalCache {

    /**
     * Stored in DBWorkDay.type by saveHospital, so a hospital's working days and child-care days
     * can share one table and still be told apart.
     */
    public static final int WORK_DAY_TYPE = 1;
    public static final int CHILD_CARE_DAY_TYPE = 2;

    /**
     * A single unkeyed dispatcher, so every fetchMessages caller shares one in-flight request.
     */
    private final CallbackDispatcher<Msg> messageCache = new CallbackDispatcher<>();
    /**
     * Filled by saveHospital after a network load and by getHospital after a database read;
     * nothing in this class removes entries.
     */
    private final ConcurrentHashMap<Long, Hospital> hospitals = new ConcurrentHashMap<>();
    /**
     * loadHospital compares each dispatcher's getStartTime() with the current time for its
     * ten-minute freshness check.
     */
    private final ConcurrentHashMap<Long, CallbackDispatcher<Hospital>> hospitalCaches = new ConcurrentHashMap<>();
    /**
     * Dispatchers keyed by the hospital-child string built in queryServices.
     */
    private final ConcurrentHashMap<String, CallbackDispatcher<List<DBHospitalService>>> serviceCaches = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, CallbackDispatcher<HospitalAnnouncement>> announcementCaches = new ConcurrentHashMap<>();

    /**
     * 获取实例的方法
     *
     * @return 信息管理类
     */
    public static HospitalCache getInstance() {
        // Lazy holder idiom: the instance is created when InstanceHolder is first initialised, and
        // JVM class initialisation makes that thread-safe.
        return InstanceHolder.instance;
    }

    /**
     * 保存医院信息
     *
     * @param hospital 医院信息
     */
    private void saveHospital(Hospital hospital) {
        // Null input is ignored. An exception in any write is printed and swallowed, so the
        // remaining steps, including the in-memory put, are skipped.
        if (hospital != null) {
            try {
                // Fills the two picture fields from their JSON string getters before the hospital
                // row is written.
                hospital.setBannerPagePictures(hospital.getHomePagePictureJsonString());
                hospital.setPublicityPictures(hospital.getPublicityPictureJsonString());

                DBFactory.sharedSessions().getDBHospitalDao().insertOrReplace(hospital);

                // The old setting row is deleted first, so a hospital that arrives without a
                // setting ends up with none stored instead of keeping the previous one.
                DBHospitalSettingDao hospitalSettingDao = DBFactory.sharedSessions().getDBHospitalSettingDao();
                hospitalSettingDao.deleteByKey(hospital.getId());
                if (hospital.getSetting() != null) {
                    hospital.getSetting().setHospitalId(hospital.getId());
                    hospitalSettingDao.insertOrReplace(hospital.getSetting());
                }

                // Deletes this hospital's work-day rows of both types before re-inserting, so days
                // dropped on the server also disappear locally.
                DBWorkDayDao workDayDao = DBFactory.sharedSessions().getDBWorkDayDao();
                workDayDao.queryBuilder()
                        .where(DBWorkDayDao.Properties.HospitalId.eq(hospital.getId()))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                List<DBWorkDay> workingDays = hospital.getWorkingDays();
                // Each working day is stamped with the hospital id and type 1, then all are
                // inserted in one transaction.
                if (workingDays != null && workingDays.size() > 0) {
                    for (DBWorkDay workDay : workingDays) {
                        workDay.setHospitalId(hospital.getId());
                        workDay.setType((long) WORK_DAY_TYPE);
                    }
                    workDayDao.insertOrReplaceInTx(workingDays);
                }

                List<DBWorkDay> childCareDays = hospital.getChildCareDays();
                // Child-care days go into the same table with type 2.
                if (childCareDays != null && childCareDays.size() > 0) {
                    for (DBWorkDay workDay : childCareDays) {
                        workDay.setHospitalId(hospital.getId());
                        workDay.setType((long) CHILD_CARE_DAY_TYPE);
                    }
                    workDayDao.insertOrReplaceInTx(childCareDays);
                }

                // Reached only after every database write above has succeeded.
                hospitals.put(hospital.getId(), hospital);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取医院信息
     *
     * @param hospitalId 医院ID
     * @return 医院信息
     */
    public Hospital getHospital(Long hospitalId) {
        // Looks in memory first, then in the database. A database hit is wrapped in a new Hospital
        // and cached, so later calls return that same object. A null id, a missing row or a
        // database exception all give null.
        Hospital hospital = null;
        if (hospitalId != null) {
            hospital = hospitals.get(hospitalId);
            if (hospital == null) {
                DBHospital entity = null;
                try {
                    entity = DBFactory.sharedSessions().getDBHospitalDao().load(hospitalId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (entity != null) {
                    hospital = new Hospital(entity);
                    hospitals.put(hospitalId, hospital);
                }
            }
        }
        return hospital;
    }

    /**
     * 保存特色服务
     *
     * @param hospitalId 医院ID
     * @param services   特色信息
     */
    private void saveServices(Long hospitalId, Long childId, List<DBHospitalService> services) {
        // Replaces the rows for this exact hospital and child pair by deleting and then inserting.
        // A null list still deletes, leaving nothing stored. Exceptions are printed and swallowed.
        if (hospitalId != null) {
            try {
                DBHospitalServiceDao serviceDao = DBFactory.sharedSessions().getDBHospitalServiceDao();
                serviceDao.queryBuilder()
                        .where(DBHospitalServiceDao.Properties.HospitalId.eq(hospitalId),
                                DBHospitalServiceDao.Properties.ChildId.eq(childId))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                if (services != null) {
                    for (DBHospitalService hospitalService : services) {
                        hospitalService.setHospitalId(hospitalId);
                        hospitalService.setChildId(childId);
                    }
                    serviceDao.insertOrReplaceInTx(services);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取特色服务
     *
     * @param hospitalId 医院ID
     * @return 特色服务
     */
    private List<DBHospitalService> loadServices(Long hospitalId, Long childId) {
        // Returns null for a null id or on a database error, and otherwise the possibly empty list
        // for the pair; queryServices treats null and empty alike as a miss.
        if (hospitalId != null) {
            try {
                return DBFactory.sharedSessions().getDBHospitalServiceDao()
                        .queryBuilder()
                        .where(DBHospitalServiceDao.Properties.HospitalId.eq(hospitalId),
                                DBHospitalServiceDao.Properties.ChildId.eq(childId))
                        .list();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取特色服务
     *
     * @param hospitalId 医院ID
     * @param callback   调用回调
     */
    public void queryServices(final long hospitalId, final long childId, ResultCallback<List<DBHospitalService>> callback, boolean force) {
        // For example, hospital 12 with child 5 gives "12-5", and child -1 gives "12--1".
        String key = String.format("%1$s-%2$s", hospitalId, childId);
        CallbackDispatcher<List<DBHospitalService>> dispatcher = serviceCaches.get(key);
        // The dispatcher is created on first use of a key and kept for later calls.
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            serviceCaches.put(key, dispatcher);
        }
        // Unless forced, stored rows go to the caller at once, marked as cached. If the dispatcher
        // started less than 600,000 ms (ten minutes) ago the method stops there: started 300,000
        // ms ago means return. Otherwise, or when nothing is stored, the caller also joins the
        // network load. A negative difference counts as stale.
        if (!force) {
            List<DBHospitalService> services = loadServices(hospitalId, childId);
            if (services != null && services.size() > 0) {
                CallbackDispatcher.dispatchSuccess(callback, services, true);
                long timeDis = System.currentTimeMillis() - dispatcher.getStartTime();
                if (timeDis < 10 * 60 * 1000 && timeDis >= 0) {
                    return;
                }
            }
        }
        dispatcher.addCallback(callback);
        // Callers arriving while a load is running only join it.
        if (dispatcher.isLoading()) {
            return;
        }
        dispatcher.startLoading();
        // Assumes AccountManager has a current user, since its token is read without a check.
        String token = AccountManager.getInstance().getUser().getToken();
        // A value of -1 means no hospital or no child and is sent as null. The callback keeps the
        // original values and the key so it stores under the same pair and finds the same
        // dispatcher.
        HospitalApi.getAppFunctionIcons(null, hospitalId == -1 ? null : hospitalId, token, childId == -1 ? null : childId,
                new ServiceListCallback(hospitalId, childId, key));
    }

    /**
     * 获取医院信息
     *
     * @param hospitalId 医院ID
     * @param callback   调用回调
     */
    public void fetchHospital(Long hospitalId, ResultCallback<Hospital> callback) {
        // Neither cache-first nor forced: a fresh stored hospital answers alone, and otherwise
        // only the network result answers.
        loadHospital(hospitalId, callback, false, false);
    }

    /**
     * 刷新医院信息
     *
     * @param hospitalId 医院ID
     * @param callback   调用回调
     */
    public void refreshHospital(Long hospitalId, ResultCallback<Hospital> callback) {
        // Cache-first: once the ten-minute window has passed, a stored hospital is sent at once
        // and the network result follows.
        loadHospital(hospitalId, callback, true, false);
    }

    /**
     * 读取医院信息
     *
     * @param hospitalId 医院ID
     * @param callback   回调
     * @param cacheFirst 缓存过期时先返回本地数据
     * @param force      强制刷新
     */
    public void loadHospital(Long hospitalId, ResultCallback<Hospital> callback, boolean cacheFirst, boolean force) {
        // Null or -1 is answered at once with a null hospital marked as not cached, and no load
        // starts.
        if (hospitalId == null || hospitalId == -1) {
            CallbackDispatcher.dispatchSuccess(callback, null, false);
            return;
        }
        CallbackDispatcher<Hospital> dispatcher = hospitalCaches.get(hospitalId);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            hospitalCaches.put(hospitalId, dispatcher);
        }
        if (!force) {
            // Within the window, a stored hospital is returned alone as cached. With no callback,
            // or no stored hospital, it falls through and a load starts anyway. Example: started
            // 720,000 ms ago is not below 600,000, so the else branch applies.
            long timeDis = System.currentTimeMillis() - dispatcher.getStartTime();
            if (timeDis < 10 * 60 * 1000 && timeDis >= 0) {
                if (callback != null) {
                    Hospital hospital = getHospital(hospitalId);
                    if (hospital != null) {
                        CallbackDispatcher.dispatchSuccess(callback, hospital, true);
                        return;
                    }
                }
            } else if (cacheFirst && callback != null) {
                Hospital hospital = getHospital(hospitalId);
                if (hospital != null) {
                    CallbackDispatcher.dispatchSuccess(callback, hospital, true);
                }
            }
        }
        dispatcher.addCallback(callback);
        if (dispatcher.isLoading()) {
            return;
        }
        dispatcher.startLoading();
        //通过网络加载数据
        HospitalApi.getHospitalDetail(null, hospitalId, new HospitalCallback(hospitalId));
    }

    /**
     * 获取最新医院公告
     *
     * @param hospitalId 医院ID
     * @param callback   回调
     */
    public void fetchAnnouncement(Long hospitalId, ResultCallback<HospitalAnnouncement> callback) {
        // Announcements have no cache check, so every call either joins a running load or starts a
        // new one.
        if (hospitalId == null || hospitalId == -1) {
            CallbackDispatcher.dispatchSuccess(callback, null, false);
            return;
        }

        CallbackDispatcher<HospitalAnnouncement> dispatcher = announcementCaches.get(hospitalId);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            announcementCaches.put(hospitalId, dispatcher);
        }
        dispatcher.addCallback(callback);
        if (dispatcher.isLoading()) {
            return;
        }
        dispatcher.startLoading();
        HospitalApi.getNewestAnnouncement(null, hospitalId, new AnnouncementCallback(hospitalId));
    }

    /**
     * 获取最近七天内最新的一条消息
     *
     * @param callback 回调
     */
    public void fetchMessages(ResultCallback<Msg> callback) {
        // Shares one dispatcher across all callers, and only the first caller while not loading
        // sends the request.
        messageCache.addCallback(callback);
        if (messageCache.isLoading()) {
            return;
        }
        messageCache.startLoading();
        // The cutoff is seven calendar days before now, formatted yyyy-MM-dd.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -7);
        MessageApi.fetchLatestUnread(DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd"), new TypedApiCallback<List<Msg>>() {
            @Override
            public void onSuccess(ApiResponse<List<Msg>> response) {
                List<Msg> messages = response.getData();
                if (messages != null && messages.size() > 0) {
                    // Only the first element is used, so the server's ordering decides which
                    // message counts as the latest. A null or empty list is reported as a
                    // NULL_DATA_CODE failure.
                    messageCache.dispatchSuccess(messages.get(0), false);
                } else {
                    messageCache.dispatchFail(ResultCallback.NULL_DATA_CODE, null);
                }
            }

            @Override
            public void onError(ApiException e) {
                messageCache.dispatchFail(e.getDetail());
            }
        });
    }

    /**
     * 构建工作日说明
     *
     * @param workDays 工作日列表
     * @return 说明文字
     */
    private static String buildWorkDayDescription(List<DBWorkDay> workDays) {
        // Null or empty input gives an empty string. The caller's list is sorted in place by date
        // type; in buildServiceDescription's fallback this reorders the hospital's own working-day
        // list.
        if (workDays == null || workDays.size() == 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        Collections.sort(workDays, (o1, o2) -> compareByType(o1, o2));
        // Walks up to 60 consecutive days from today. Within each day, entries are tried in sorted
        // order, and the first match decides the text. No match in 60 days gives an empty string.
        for (int i = 0; i < 60; i++) {
            for (DBWorkDay workDay : workDays) {
                if (Hospital.WorkDayUtil.isWorkDay(workDay, calendar.getTime())) {
                    if (workDay.getDateType() == 1) {
                        // Collects distinct weekday values from 1 to 7 across every type-1 entry,
                        // in ascending order, skipping out-of-range values. Values 5, 1 and 5 give
                        // {1, 5}.
                        TreeSet<Integer> weekSet = new TreeSet<>();
                        for (DBWorkDay day : workDays) {
                            if (day.getDateType() == 1 && day.getDateValue() < 8 && day.getDateValue() > 0) {
                                weekSet.add(day.getDateValue());
                            }
                        }
                        StringBuilder stringBuilder = new StringBuilder("周");
                        for (Iterator<Integer> iterator = weekSet.iterator(); iterator.hasNext(); ) {
                            int weekDay = iterator.next();
                            // The builder starts with one character, so a length above one means a
                            // weekday is already there and a slash is needed. The set {1, 5}
                            // yields weeks[0], a slash, then weeks[4].
                            if (stringBuilder.length() > 1) {
                                stringBuilder.append("/");
                            }
                            stringBuilder.append(Hospital.WorkDayUtil.weeks[weekDay - 1]);
                        }
                        stringBuilder.append("可补种");
                        return stringBuilder.toString();
                    } else {
                        // Any date type other than 1 gives the matched day's date followed by the
                        // same suffix.
                        return DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd") + "可补种";
                    }
                }
            }
            calendar.add(Calendar.DATE, 1);
        }
        return "";
    }

    /**
     * Orders entries by ascending getDateType(). Integer.compare avoids the overflow a subtraction
     * could hit.
     */
    private static int compareByType(DBWorkDay o1, DBWorkDay o2) {
        return Integer.compare(o1.getDateType(), o2.getDateType());
    }

    /**
     * 构建服务说明
     *
     * @param hospital 医院信息
     * @param vccIds   疫苗ID列表
     * @return 说明文字
     */
    public static String buildServiceDescription(Hospital hospital, List<String> vccIds) {
        // A null hospital gives null, unlike the empty string returned when there are no working
        // days.
        if (hospital == null) {
            return null;
        }
        if (vccIds != null && vccIds.size() > 0) {
            try {
                // Reads the per-vaccine service days that VaccineServiceDayCallback stored for
                // this hospital and any of the given vaccine ids.
                List<DBVaccineServiceDay> vaccineServiceDays = DBFactory.sharedSessions().getDBVaccineServiceDayDao()
                        .queryBuilder()
                        .where(DBVaccineServiceDayDao.Properties.HospitalId.eq(hospital.getId()),
                                DBVaccineServiceDayDao.Properties.VccId.in(vccIds))
                        .list();
                List<DBWorkDay> workDays = new ArrayList<>();
                if (vaccineServiceDays != null && vaccineServiceDays.size() > 0) {
                    // 存在单独的疫苗补种日
                    for (DBVaccineServiceDay serviceDay : vaccineServiceDays) {
                        // Builds temporary, unsaved DBWorkDay objects, mapping the service-day
                        // type to date type and the day to date value, so the same description
                        // logic applies.
                        DBWorkDay workDay = new DBWorkDay();
                        workDay.setDateType(serviceDay.getType());
                        workDay.setDateValue(serviceDay.getDay());
                        workDays.add(workDay);
                    }
                    return buildWorkDayDescription(workDays);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Used when no vaccine ids are given, when no vaccine-specific days are stored, or when
        // the query threw.
        return buildWorkDayDescription(hospital.getWorkingDays());
    }

    /**
     * 获取特殊服务日信息
     *
     * @param hospitalId 医院ID
     */
    private void fetchSpecialVaccineDays(Long hospitalId) {
        // Called from HospitalCallback after a hospital load succeeds.
        HospitalApi.getSpecialVaccineServiceDays(hospitalId, new VaccineServiceDayCallback(hospitalId));
    }

    /**
     * 单例实例类
     */
    private static class InstanceHolder {

        private static final HospitalCache instance = new HospitalCache();
    }

    /**
     * Replaces all stored vaccine service days of one hospital with the server's data. Errors are
     * ignored, so the earlier rows stay.
     */
    private static class VaccineServiceDayCallback extends TypedApiCallback<ResultHospitalSpecialVaccineServiceDay> {

        private Long hospitalId;

        VaccineServiceDayCallback(Long hospitalId) {
            this.hospitalId = hospitalId;
        }

        @Override
        public void onSuccess(ApiResponse<ResultHospitalSpecialVaccineServiceDay> response) {
            saveVaccineServiceDays(response);
        }

        @Override
        public void onError(ApiException e) {

        }

        /**
         * The delete runs in its own try before the response is read, so rows are cleared even
         * when the result is null and nothing is inserted.
         */
        public void saveVaccineServiceDays(ApiResponse<ResultHospitalSpecialVaccineServiceDay> response) {
            try {
                DBVaccineServiceDayDao vaccineServiceDayDao = DBFactory.sharedSessions().getDBVaccineServiceDayDao();
                vaccineServiceDayDao.queryBuilder()
                        .where(DBVaccineServiceDayDao.Properties.HospitalId.eq(hospitalId))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ResultHospitalSpecialVaccineServiceDay result = response.getData();
            if (result != null && result.vaccDays != null) {
                List<DBVaccineServiceDay> vaccineServiceDays = new ArrayList<>();
                // 存一份
                for (ResultHospitalSpecialVaccineServiceDay.VaccineServiceInfo serviceInfo : result.vaccDays) {
                    // Each day of each vaccine entry becomes one row. A null dayList adds nothing
                    // for that vaccine.
                    for (int i = 0; serviceInfo.dayList != null && i < serviceInfo.dayList.size(); i++) {
                        ResultHospitalSpecialVaccineServiceDay.ServiceDay day = serviceInfo.dayList.get(i);
                        DBVaccineServiceDay vaccineServiceDay = new DBVaccineServiceDay();
                        vaccineServiceDay.setHospitalId(hospitalId);
                        vaccineServiceDay.setVccId(serviceInfo.vccId);
                        vaccineServiceDay.setType(serviceInfo.type);
                        vaccineServiceDay.setDay(day.day);
                        StringBuilder builder = new StringBuilder();
                        // hh values are joined with commas, so 9, 10 and 14 become "9,10,14". A
                        // missing list gives an empty string.
                        for (int j = 0; day.hhList != null && j < day.hhList.size(); j++) {
                            if (j != 0) {
                                builder.append(",");
                            }
                            builder.append(day.hhList.get(j).hh);
                        }
                        vaccineServiceDay.setHhs(builder.toString());
                        vaccineServiceDays.add(vaccineServiceDay);
                    }
                }
                try {
                    DBFactory.sharedSessions().getDBVaccineServiceDayDao().insertOrReplaceInTx(vaccineServiceDays);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both success paths and both error paths end in the same dispatch. Nothing is stored, and the
     * id is kept only to find the dispatcher again.
     */
    private static class AnnouncementCallback extends TypedApiCallback<HospitalAnnouncement> {

        private Long hospitalId;

        AnnouncementCallback(Long hospitalId) {
            this.hospitalId = hospitalId;
        }

        @Override
        public void onSuccess(ApiResponse<HospitalAnnouncement> response) {
            handleAnnouncementSuccess(response);
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<HospitalAnnouncement> response) {
            applyAnnouncement(response);
        }

        public void applyAnnouncement(ApiResponse<HospitalAnnouncement> response) {
            // A null announcement in the response is still dispatched as a success, marked as not
            // cached.
            HospitalAnnouncement announcement = response.getData();
            CallbackDispatcher<HospitalAnnouncement> dispatcher = getInstance().announcementCaches.get(hospitalId);
            if (dispatcher != null) {
                dispatcher.dispatchSuccess(announcement, false);
            }
        }

        public void handleAnnouncementSuccess(ApiResponse<HospitalAnnouncement> response) {
            applyAnnouncement(response);
        }

        @Override
        public void onErrorWhenActivityFinishing(ApiException e) {
            CallbackDispatcher<HospitalAnnouncement> dispatcher = getInstance().announcementCaches.get(hospitalId);
            if (dispatcher != null) {
                dispatcher.dispatchFail(e.getDetail());
            }
        }

        @Override
        public void onError(ApiException e) {
            onErrorWhenActivityFinishing(e);
        }
    }

    /**
     * onComplete stores the response's hospital through saveHospital, separately from the success
     * and error paths that notify the dispatcher. Storing relies on the hospital's own id, not the
     * field below.
     */
    private static class HospitalCallback extends TypedApiCallback<Hospital> {

        private Long hospitalId;

        HospitalCallback(Long hospitalId) {
            this.hospitalId = hospitalId;
        }

        @Override
        public void onComplete(ApiResponse<Hospital> response) {
            completeHospital(response);
        }

        @Override
        public void onSuccess(ApiResponse<Hospital> response) {
            handleHospitalSuccess(response);
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<Hospital> response) {
            notifyHospital(response);
        }

        public void completeHospital(ApiResponse<Hospital> response) {
            Hospital hospital = response.getData();
            HospitalCache.getInstance().saveHospital(hospital);
        }

        /**
         * Dispatches the network hospital as fresh, then starts the vaccine service-day fetch for
         * the same id.
         */
        public void notifyHospital(ApiResponse<Hospital> response) {
            HospitalCache cache = HospitalCache.getInstance();
            if (hospitalId != null) {
                CallbackDispatcher<Hospital> dispatcher = cache.hospitalCaches.get(hospitalId);
                if (dispatcher != null) {
                    Hospital hospital = response.getData();
                    dispatcher.dispatchSuccess(hospital, false);
                }
                cache.fetchSpecialVaccineDays(hospitalId);
                // Clearing the id makes any further success or error call on this callback do
                // nothing.
                hospitalId = null;
            }
        }

        public void handleHospitalSuccess(ApiResponse<Hospital> response) {
            notifyHospital(response);
        }

        @Override
        public void onErrorWhenActivityFinishing(ApiException e) {
            // On failure a stored copy from memory or the database is dispatched as a cached
            // success. Only when nothing is stored does the caller receive the failure.
            if (hospitalId != null) {
                HospitalCache cache = HospitalCache.getInstance();
                CallbackDispatcher<Hospital> dispatcher = cache.hospitalCaches.get(hospitalId);
                if (dispatcher != null) {
                    Hospital hospital = cache.getHospital(hospitalId);
                    if (hospital != null) {
                        dispatcher.dispatchSuccess(hospital, true);
                    } else {
                        dispatcher.dispatchFail(e.getDetail());
                    }
                }
                // Cleared for the same reason as in notifyHospital, so the first handled outcome
                // wins.
                hospitalId = null;
            }
        }

        @Override
        public void onError(ApiException e) {
            onErrorWhenActivityFinishing(e);
        }
    }

    /**
     * 获取服务列表的回调
     */
    private static class ServiceListCallback extends TypedApiCallback<List<DBHospitalService>> {

        private Long hospitalId;
        private Long childId;
        private String cacheKey;

        ServiceListCallback(Long hospitalId, Long childId, String cacheKey) {
            this.hospitalId = hospitalId;
            this.cacheKey = cacheKey;
            this.childId = childId;
        }

        @Override
        public void onSuccess(ApiResponse<List<DBHospitalService>> response) {
            onServicesLoaded(response);
        }

        /**
         * Stores, then dispatches. A null list deletes the pair's stored rows and dispatches null.
         * The fields are not cleared here, unlike in onError.
         */
        public void onServicesLoaded(ApiResponse<List<DBHospitalService>> response) {
            List<DBHospitalService> services = response.getData();
            HospitalCache cache = HospitalCache.getInstance();
            cache.saveServices(hospitalId, childId, services);
            CallbackDispatcher<List<DBHospitalService>> dispatcher = cache.serviceCaches.get(cacheKey);
            if (dispatcher != null) {
                dispatcher.dispatchSuccess(services, false);
            }
        }

        @Override
        public void onError(ApiException e) {
            // Falls back to whatever is stored for the pair, which may be empty or null, and
            // dispatches it as a cached success instead of a failure. The fields are then nulled
            // so a repeated call does nothing.
            if (hospitalId != null && cacheKey != null) {
                HospitalCache cache = HospitalCache.getInstance();
                CallbackDispatcher<List<DBHospitalService>> dispatcher = cache.serviceCaches.get(cacheKey);
                List<DBHospitalService> services = cache.loadServices(hospitalId, childId);
                if (dispatcher != null) {
                    dispatcher.dispatchSuccess(services, true);
                }
                hospitalId = null;
                childId = null;
                cacheKey = null;
            }
        }
    }

}
