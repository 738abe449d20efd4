/*
 * Loads hospital (vaccination point) data for callers, either from the local database or from the
 * network, and writes each network result back to the database. Each hospital id has one
 * PendingRequest per data kind, held in a concurrent map. Callers that ask while a request is
 * running are queued on it instead of starting a second call. Each response listener saves the
 * data, then completes or resets the matching PendingRequest. A successful hospital-detail
 * response also fetches per-vaccine service days, which the static helpers use to build a
 * service-date text or find the next service date.
 */
package com.evrodor.module.base.model.service;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHospitalSpecialVaccineServiceDay;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBHospital;
import com.evrodor.module.base.model.db.DBHospitalAnnouncement;
import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;
import com.evrodor.module.base.model.db.DBHospitalService;
import com.evrodor.module.base.model.db.DBVaccineServiceDay;
import com.evrodor.module.base.model.db.DBWorkDay;
import com.evrodor.module.base.model.db.dao.DBHospitalDao;
import com.evrodor.module.base.model.db.dao.DBHospitalServiceDao;
import com.evrodor.module.base.model.db.dao.DBHospitalSettingDao;
import com.evrodor.module.base.model.db.dao.DBVaccineServiceDayDao;
import com.evrodor.module.base.model.db.dao.DBWorkDayDao;
import com.evrodor.module.base.model.vo.Hospital;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 打针接种点数据读取类
 */
public class HospitalService {

    /**
     * Work-day entries whose date type equals this value count as weekdays (1 to 7) in
     * buildWorkDayText, which checks against the literal 1 rather than this constant.
     */
    public static final int DATE_TYPE_WEEK = 1;
    public static final int DATE_TYPE_DAY = 2;

    /**
     * Created lazily by the synchronized getInstance, so every listener and caller shares the same
     * caches.
     */
    private static HospitalService instance;

    /**
     * One PendingRequest per hospital id. It is created on first use and then reused, so its last
     * request time and requesting flag carry over between calls for that id.
     */
    private final ConcurrentHashMap<Long, PendingRequest<Hospital>> hospitalCache = new ConcurrentHashMap<>();

    /**
     * Service lists are cached per hospital id and follow the same queuing rules as the hospital
     * cache.
     */
    private final ConcurrentHashMap<Long, PendingRequest<List<DBHospitalService>>> serviceCache = new ConcurrentHashMap<>();

    /**
     * Appointment-config and announcement requests reset their PendingRequest on error instead of
     * falling back to database data.
     */
    private final ConcurrentHashMap<Long, PendingRequest<DBHospitalAppointmentConfig>> appointmentConfigCache = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<Long, PendingRequest<DBHospitalAnnouncement>> announcementCache = new ConcurrentHashMap<>();

    /**
     * 获取实例
     *
     * @return 打针接种点数据读取类
     */
    public synchronized static HospitalService getInstance() {
        // The method is synchronized, so two threads calling at once cannot create two instances
        // with separate caches.
        if (instance == null) {
            instance = new HospitalService();
        }
        return instance;
    }

    /**
     * Writes the hospital row, then replaces its setting and work days. These steps are not
     * wrapped in one transaction here, so an exception partway leaves the earlier writes in place
     * and skips the rest.
     */
    private void saveHospital(Hospital hospital) {
        if (hospital != null) {
            try {
                DBFactory.sharedSessions().getDBHospitalDao().insertOrReplace(hospital);

                //保存配置信息
                DBHospitalSettingDao settingDao = DBFactory.sharedSessions().getDBHospitalSettingDao();
                // The setting is keyed by hospital id. Deleting first means a response without a
                // setting clears the stored one instead of leaving a stale copy.
                settingDao.deleteByKey(hospital.getId());
                if (hospital.getSetting() != null) {
                    hospital.getSetting().setHospitalId(hospital.getId());
                    settingDao.insertOrReplace(hospital.getSetting());
                }

                //保存接种日期
                List<DBWorkDay> workDays = hospital.getWorkingDays();
                DBWorkDayDao dao = DBFactory.sharedSessions().getDBWorkDayDao();
                // All stored work days for this hospital are removed before inserting the new
                // list, so days dropped on the server disappear locally. An empty or null list
                // leaves the hospital with no work days.
                dao.queryBuilder().where(DBWorkDayDao.Properties.HospitalId.eq(hospital.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
                if (workDays != null && workDays.size() > 0) {
                    for (DBWorkDay workDay : workDays) {
                        // Each work day is tagged with the owning hospital id so the query in
                        // loadHospital can find it again.
                        workDay.setHospitalId(hospital.getId());
                    }
                    dao.insertOrReplaceInTx(workDays);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取DB接种点信息
     *
     * @param id 医院ID
     * @return DB接种点
     */
    public Hospital loadHospital(Long id) {
        if (id != null) {
            DBHospital dbHospital = null;
            // A database error here is printed and treated the same as a missing row, so the
            // method returns null.
            try {
                DBHospitalDao dao = DBFactory.sharedSessions().getDBHospitalDao();
                dbHospital = dao.load(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dbHospital != null) {
                Hospital dbHospital1 = new Hospital(dbHospital);
                //读取并设置配置信息
                try {
                    DBHospitalSettingDao dao = DBFactory.sharedSessions().getDBHospitalSettingDao();
                    dbHospital1.setSetting(dao.load(id));

                    //读取并设置设置接种日期
                    DBWorkDayDao workDayDao = DBFactory.sharedSessions().getDBWorkDayDao();
                    List<DBWorkDay> workDays = workDayDao.queryBuilder().where(DBWorkDayDao.Properties.HospitalId.eq(id)).list();
                    dbHospital1.setWorkingDays(workDays);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The result is built entirely from local tables, with the setting loaded by the
                // same key that saveHospital deletes and inserts.
                return dbHospital1;
            }
        }
        return null;
    }

    /**
     * Replaces all stored services for a hospital. A null id does nothing, and a null list just
     * clears the old rows.
     */
    private void saveServices(Long id, List<DBHospitalService> serviceList) {
        if (id != null) {
            try {
                DBHospitalServiceDao dao = DBFactory.sharedSessions().getDBHospitalServiceDao();
                // The delete runs before the insert, so services removed on the server are not
                // kept locally.
                dao.queryBuilder().where(DBHospitalServiceDao.Properties.HospitalId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
                if (serviceList != null) {
                    for (DBHospitalService service : serviceList) {
                        service.setHospitalId(id);
                    }
                    dao.insertOrReplaceInTx(serviceList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the id is null or the query fails. Otherwise it returns a possibly empty
     * list.
     */
    private List<DBHospitalService> loadServices(Long id) {
        if (id != null) {
            try {
                DBHospitalServiceDao dao = DBFactory.sharedSessions().getDBHospitalServiceDao();
                return dao.queryBuilder().where(DBHospitalServiceDao.Properties.HospitalId.eq(id)).list();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取医院服务列表
     *
     * @param id       医院ID
     * @param callback 响应回调
     */
    public void loadHospitalServices(Long id, PendingRequest.Callback<List<DBHospitalService>> callback, boolean isForceRemote) {
        // An id of null or -1 means no hospital, and the callback gets an empty delivery without
        // touching the cache.
        if (id == null || id == -1) {
            PendingRequest.deliverEmpty(callback);
            return;
        }
        PendingRequest<List<DBHospitalService>> pendingRequest = serviceCache.get(id);
        if (pendingRequest == null) {
            pendingRequest = new PendingRequest<>();
            serviceCache.put(id, pendingRequest);
        }
        // With local data present, the callback receives it at once. The method returns only if
        // the last request was within 600000 ms (for example 300000 ms ago). Otherwise it falls
        // through, so the same callback is also queued for the network result and may be called
        // twice.
        if (!isForceRemote) {
            List<DBHospitalService> dbHospitalServices = loadServices(id);
            if (dbHospitalServices != null && dbHospitalServices.size() > 0) {
                PendingRequest.deliver(callback, dbHospitalServices, true);
                final long nowTime = System.currentTimeMillis();
                // 缓存10分钟内有效
                if (nowTime - pendingRequest.getLastRequestTime() < 600000L &&
                        nowTime - pendingRequest.getLastRequestTime() >= 0) {
                    return;
                }
            }
        }
        // Queuing the callback before the requesting check lets a call that arrives during a
        // running request share that request's result.
        pendingRequest.addCallback(callback);
        if (!pendingRequest.isRequesting()) {
            pendingRequest.markRequesting();
            AdvertisementApi.getHospitalServiceList(null, id, new HospitalServiceListResponseListener(id));
        }
    }

    /**
     * 读取接种点信息
     * 1. 加载数据，超出时限时先回调本地数据，再请求网络刷新
     *
     * @param id       医院ID
     * @param callback 响应回调
     */
    public void refreshHospital(Long id, PendingRequest.Callback<Hospital> callback) {
        // Uses isPre true, so stale local data is delivered first and a network refresh still
        // follows.
        fetchHospital(id, callback, true, false);
    }

    /**
     * 读取接种点信息
     * 1. 加载数据，网络请求不一定执行,按照缓存时限读取
     *
     * @param id       医院ID
     * @param callback 响应回调
     */
    public void getHospital(Long id, PendingRequest.Callback<Hospital> callback) {
        // Uses isPre false, so stale data triggers only the network request, with no local
        // delivery first.
        fetchHospital(id, callback, false, false);
    }

    /**
     * 读取接种点信息
     *
     * @param id            医院ID
     * @param callback      响应回调
     * @param isPre         是否预读数据
     * @param isForceRemote 是否强制远程获取
     */
    public void fetchHospital(Long id, PendingRequest.Callback<Hospital> callback, boolean isPre, boolean isForceRemote) {
        // An id of null or -1 gets an empty delivery and no network call.
        if (id == null || id == -1) {
            PendingRequest.deliverEmpty(callback);
            return;
        }

        PendingRequest<Hospital> hospitalPendingRequest = hospitalCache.get(id);
        if (hospitalPendingRequest == null) {
            hospitalPendingRequest = new PendingRequest<>();
            hospitalCache.put(id, hospitalPendingRequest);
        }

        if (!isForceRemote) {
            final long nowTime = System.currentTimeMillis();
            // The window is 0 to 599999 ms since the last request time. A negative difference, for
            // example after the clock moved back, counts as stale. When fresh and the database has
            // the hospital, the callback gets it and no request is made. When fresh but nothing is
            // stored, control falls through to the network.
            if (nowTime - hospitalPendingRequest.getLastRequestTime() < 600000L &&
                    nowTime - hospitalPendingRequest.getLastRequestTime() >= 0) {
                Hospital hospital = loadHospital(id);
                if (hospital != null) {
                    if (callback != null) {
                        PendingRequest.deliver(callback, hospital, true);
                    }
                    return;
                }
            } else {
                // When stale and isPre is set, stored data is delivered first and the network
                // request below still runs, so the callback can fire twice.
                if (isPre) {
                    Hospital hospital = loadHospital(id);
                    if (hospital != null) {
                        PendingRequest.deliver(callback, hospital, true);
                    }
                }
            }
        }

        // Only the first caller starts HospitalApi.getHospitalDetail. Later callers are queued
        // until the listener completes or fails the request.
        hospitalPendingRequest.addCallback(callback);
        if (!hospitalPendingRequest.isRequesting()) {
            hospitalPendingRequest.markRequesting();
            HospitalApi.getHospitalDetail(null, id, new HospitalResponseListener(id));
        }
    }

    /**
     * 获取预约配置信息
     *
     * @param id       医院ID
     * @param callback 响应回调
     */
    public void getAppointmentConfig(Long id, PendingRequest.Callback<DBHospitalAppointmentConfig> callback) {
        if (id == null || id == -1) {
            PendingRequest.deliverEmpty(callback);
            return;
        }

        PendingRequest<DBHospitalAppointmentConfig> pendingRequest = appointmentConfigCache.get(id);
        if (pendingRequest == null) {
            pendingRequest = new PendingRequest<>();
            appointmentConfigCache.put(id, pendingRequest);
        }

        final long nowTime = System.currentTimeMillis();
        // Unlike fetchHospital, this test uses a strict greater-than, so a difference of exactly 0
        // ms counts as stale. A null callback never gets the stored config and falls through to
        // the network path.
        if (nowTime - pendingRequest.getLastRequestTime() < 600000L
                && nowTime - pendingRequest.getLastRequestTime() > 0) {
            DBHospitalAppointmentConfig configDao = null;
            try {
                configDao = DBFactory.sharedSessions().getDBHospitalAppointmentConfigDao().load(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (configDao != null && callback != null) {
                PendingRequest.deliver(callback, configDao, true);
                return;
            }
        }

        // The network request runs when the cache is stale, the database has no config, or the
        // read failed.
        pendingRequest.addCallback(callback);
        if (!pendingRequest.isRequesting()) {
            pendingRequest.markRequesting();
            AdvertisementApi.getHospitalAppointmentConfig(null, id, new HospitalAppointmentConfigResponseListener(id));
        }
    }

    /**
     * 获取公告信息
     *
     * @param id       医院ID
     * @param callback 响应回调
     */
    public void getAnnouncement(Long id, PendingRequest.Callback<DBHospitalAnnouncement> callback) {
        if (id == null || id == -1) {
            PendingRequest.deliverEmpty(callback);
            return;
        }

        PendingRequest<DBHospitalAnnouncement> pendingRequest = announcementCache.get(id);
        if (pendingRequest == null) {
            pendingRequest = new PendingRequest<>();
            announcementCache.put(id, pendingRequest);
        }

        final long nowTime = System.currentTimeMillis();
        // This uses the same strict 0 to 600000 ms window as getAppointmentConfig. Stored
        // announcements are read by hospital id.
        if (nowTime - pendingRequest.getLastRequestTime() < 600000L
                && nowTime - pendingRequest.getLastRequestTime() > 0) {
            DBHospitalAnnouncement configDao = null;
            try {
                configDao = DBFactory.sharedSessions().getDBHospitalAnnouncementDao().load(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (configDao != null && callback != null) {
                PendingRequest.deliver(callback, configDao, true);
                return;
            }
        }

        pendingRequest.addCallback(callback);
        if (!pendingRequest.isRequesting()) {
            pendingRequest.markRequesting();
            AdvertisementApi.getHospitalAnnouncement(null, id, new HospitalAnnouncementResponseListener(id));
        }
    }

    /**
     * 根据接种点数据和疫苗编码列表获取接种日期的描述
     * 1.首先，疫苗是否有时间上限制，然后考虑接种点
     * 2.有编码列表，需要考虑疫苗接种系列
     * 3.获取距离现在最近的一个接种日期
     *
     * @param dbHospital 接种hospital信息
     * @return 日期描述
     */
    public static String getServiceDescription(Hospital dbHospital, List<String> vccName) {
        // Vaccine-specific service days take priority. When vaccine codes are given and matching
        // rows exist for this hospital, they are turned into work days and described. Otherwise,
        // including when the query throws, the hospital's general working days are used.
        if (dbHospital == null) {
            return null;
        }
        List<DBVaccineServiceDay> serviceDays;
        if (vccName != null && vccName.size() > 0) {
            try {
                DBVaccineServiceDayDao serviceDayDao = DBFactory.sharedSessions().getDBVaccineServiceDayDao();
                // The query matches rows for this hospital whose vaccine id is any of the given
                // codes, so several vaccines' days are merged into one description.
                serviceDays = serviceDayDao.queryBuilder().where(
                        DBVaccineServiceDayDao.Properties.HospitalId.eq(dbHospital.getId()),
                        DBVaccineServiceDayDao.Properties.VccId.in(vccName)).list();
                // Each service day becomes a work day with only its type and day copied, which is
                // all buildWorkDayText and findNextWorkDate read.
                List<DBWorkDay> workDays = new ArrayList<>();
                if (serviceDays != null && serviceDays.size() > 0) {
                    for (int i = 0; i < serviceDays.size(); i++) {
                        DBVaccineServiceDay serviceDay = serviceDays.get(i);
                        DBWorkDay workDay = new DBWorkDay();
                        workDay.setDateType(serviceDay.getType());
                        workDay.setDateValue(serviceDay.getDay());
                        workDays.add(workDay);
                    }
                    return buildWorkDayText(workDays);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This path also runs when vaccine codes were given but matched no rows.
        return buildWorkDayText(dbHospital.getWorkingDays());
    }

    /**
     * 通过日期范围，接种点数据和编码列表获取一个根据本地数据返回的最近接种时间
     *
     * @param dbHospital 接种hospital信息
     * @return 最近接种日期
     */
    public static Date getNextServiceDate(Hospital dbHospital, Date nowDate, List<String> vccName) {
        // Picks its source of days the same way as getServiceDescription, but returns the first
        // matching date from nowDate onward instead of text.
        if (dbHospital == null) {
            return null;
        }
        List<DBVaccineServiceDay> serviceDays;
        if (vccName != null && vccName.size() > 0) {
            try {
                DBVaccineServiceDayDao serviceDayDao = DBFactory.sharedSessions().getDBVaccineServiceDayDao();
                serviceDays = serviceDayDao.queryBuilder().where(DBVaccineServiceDayDao.Properties.HospitalId.eq(dbHospital.getId()),
                        DBVaccineServiceDayDao.Properties.VccId.in(vccName)).list();
                List<DBWorkDay> workDays = new ArrayList<>();
                if (serviceDays != null && serviceDays.size() > 0) {
                    for (int i = 0; i < serviceDays.size(); i++) {
                        DBVaccineServiceDay serviceDay = serviceDays.get(i);
                        DBWorkDay workDay = new DBWorkDay();
                        workDay.setDateType(serviceDay.getType());
                        workDay.setDateValue(serviceDay.getDay());
                        workDays.add(workDay);
                    }
                    return findNextWorkDate(nowDate, workDays);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The fallback to the hospital's working days also covers a failed vaccine-day query.
        List<DBWorkDay> workDays = dbHospital.getWorkingDays();
        return findNextWorkDate(nowDate, workDays);
    }

    /**
     * Returns an empty string for no work days. Otherwise it lists the weekday entries, or, when
     * none are usable, the next matching date as yyyy-MM-dd, each followed by the same suffix.
     */
    private static String buildWorkDayText(List<DBWorkDay> workDays) {

        if (workDays == null || workDays.size() == 0) {
            return "";
        }
        // The TreeSet sorts and removes duplicates. For example, weekday values 3, 1, 3 become 1,
        // 3, giving weeks[0] and weeks[2] joined by "/".
        TreeSet<Integer> weeks = new TreeSet<>();
        for (DBWorkDay workDay : workDays) {
            if (workDay.getDateType() == 1) {
                weeks.add(workDay.getDateValue());
            }
        }
        StringBuilder sb = new StringBuilder("周");
        for (Integer week : weeks) {
            // Only values 1 to 7 index into Hospital.WorkDayUtil.weeks, offset by one. Other
            // values are skipped silently.
            if (week < 8 && week > 0) {
                sb.append(Hospital.WorkDayUtil.weeks[week - 1]);
                sb.append("/");
            }
        }
        // A length above 1 means at least one weekday was appended. The trailing "/" is removed
        // before the suffix is added.
        if (sb.length() > 1) {
            sb.delete(sb.length() - 1, sb.length());
            sb.append("可补种");
            return sb.toString();
        } else {
            // With no usable weekday entries, for example only date-type entries, the search
            // starts from the current time rather than a caller-given date.
            Date nextWorkDate = findNextWorkDate(new Date(), workDays);
            if (nextWorkDate != null) {
                return DateUtils2.formatDate(nextWorkDate, "yyyy-MM-dd") + "可补种";
            }
        }
        return "";
    }

    /**
     * Returns null for a null or empty list. The returned Date keeps the time of day of rangeDate,
     * since only whole days are added to it.
     */
    private static Date findNextWorkDate(Date rangeDate, List<DBWorkDay> workDays) {
        if (workDays == null || workDays.size() == 0) {
            return null;
        }
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(rangeDate);
        // Checks rangeDate itself and the next 59 days. If nothing matches within 60 days, the
        // result is null.
        for (int i = 0; i < 60; i++) {
            for (DBWorkDay workDay : workDays) {
                // Any one matching work day is enough. Calendar.add carries across month and year
                // ends.
                if (Hospital.WorkDayUtil.isWorkDay(workDay, dateCal.getTime())) {
                    return dateCal.getTime();
                }
            }
            dateCal.add(Calendar.DATE, 1);
        }
        return null;
    }

    /**
     * Completes the hospital PendingRequest. On error it falls back to the stored hospital, and on
     * success it saves the data and then requests special vaccine service days.
     */
    private static class HospitalResponseListener extends TypedApiCallback<Hospital> {

        private Long hospitalId;


        @Override
        public void onError(ApiException error) {
            // Both error paths share one body, so the queued callbacks are answered even when the
            // screen is closing.
            onErrorWhenActivityFinishing(error);
        }

        @Override
        public void onErrorWhenActivityFinishing(ApiException error) {
            if (hospitalId != null) {
                HospitalService service = HospitalService.getInstance();
                PendingRequest<Hospital> pendingRequest = service.hospitalCache.get(hospitalId);
                if (pendingRequest != null) {
                    // On a network error, stored data completes the request with the flag true,
                    // the same flag used for local deliveries. The request fails only when nothing
                    // is stored.
                    Hospital hospital = service.loadHospital(hospitalId);
                    if (hospital != null) {
                        pendingRequest.complete(hospital, true);
                    } else {
                        pendingRequest.fail(error.getDetail());
                    }
                }
                // Clearing the id makes any later error callback on this listener a no-op.
                hospitalId = null;
            }
        }

        @Override
        public void onSuccess(ApiResponse<Hospital> response) {
            handleResponse(response);
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<Hospital> response) {
            handleResponse(response);
        }

        HospitalResponseListener(Long hospitalId) {
            this.hospitalId = hospitalId;
        }

        /**
         * The data is saved even if the id was already cleared. saveHospital ignores a null
         * result, but the pending request is still completed with null.
         */
        void handleResponse(ApiResponse<Hospital> response) {
            HospitalService service = HospitalService.getInstance();
            Hospital result = response.getData();
            service.saveHospital(result);
            if (hospitalId != null) {
                PendingRequest<Hospital> pendingRequest = service.hospitalCache.get(hospitalId);
                if (pendingRequest != null) {
                    pendingRequest.complete(result, false);
                }
                //获取特殊接种时间
                HospitalService.getInstance().requestSpecialServiceDays(hospitalId);
                hospitalId = null;
            }
        }
    }

    /**
     * 获取特殊接种时间
     *
     * @param hospitalId 医院ID
     */
    private void requestSpecialServiceDays(Long hospitalId) {
        // Fire-and-forget. No PendingRequest tracks this call, and its listener only writes the
        // database.
        HospitalApi.getSpecialVaccineServiceDays(hospitalId, new HospitalSpecialVaccineServiceDayResponseListener(hospitalId));
    }

    /**
     * Rebuilds the stored vaccine service days for one hospital from the response.
     */
    private static class HospitalSpecialVaccineServiceDayResponseListener extends TypedApiCallback<ResultHospitalSpecialVaccineServiceDay> {
        private Long hospitalId;

        HospitalSpecialVaccineServiceDayResponseListener(Long hospitalId) {
            this.hospitalId = hospitalId;
        }

        @Override
        public void onSuccess(ApiResponse<ResultHospitalSpecialVaccineServiceDay> response) {
            try {
                //先删除原有的信息
                DBVaccineServiceDayDao serviceDayDao = DBFactory.sharedSessions().getDBVaccineServiceDayDao();
                // Old rows are deleted before the data is checked, so a response without vaccDays
                // leaves the hospital with no vaccine-specific days.
                serviceDayDao.queryBuilder().where(DBVaccineServiceDayDao.Properties.HospitalId.eq(hospitalId)).buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ResultHospitalSpecialVaccineServiceDay result = response.getData();
            if (result != null && result.vaccDays != null) {
                List<DBVaccineServiceDay> serviceDays = new ArrayList<>();
                for (ResultHospitalSpecialVaccineServiceDay.VaccineServiceInfo serviceInfo : result.vaccDays) {
                    // Each day in each vaccine's dayList becomes one row, carrying that vaccine's
                    // id and type. A null dayList adds nothing.
                    for (int i = 0; serviceInfo.dayList != null && i < serviceInfo.dayList.size(); i++) {
                        ResultHospitalSpecialVaccineServiceDay.ServiceDay serviceDay = serviceInfo.dayList.get(i);
                        DBVaccineServiceDay day = new DBVaccineServiceDay();
                        day.setHospitalId(hospitalId);
                        day.setVccId(serviceInfo.vccId);
                        day.setType(serviceInfo.type);
                        day.setDay(serviceDay.day);
                        // The hour values are joined with commas. For example, hh values 9 and 14
                        // give "9,14", and a null or empty list gives "".
                        StringBuilder sb = new StringBuilder();
                        for (int j = 0; serviceDay.hhList != null && j < serviceDay.hhList.size(); j++) {
                            if (j != 0) {
                                sb.append(",");
                            }
                            sb.append(serviceDay.hhList.get(j).hh);
                        }
                        day.setHhs(sb.toString());
                        serviceDays.add(day);
                    }
                }
                try {
                    //写入新的接种日期信息
                    DBVaccineServiceDayDao serviceDayDao = DBFactory.sharedSessions().getDBVaccineServiceDayDao();
                    // All rows are inserted in one transaction.
                    serviceDayDao.insertOrReplaceInTx(serviceDays);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Errors are ignored, and the stored days are left as they were.
         */
        @Override
        public void onError(ApiException error) {

        }
    }

    /**
     * Completes the service-list PendingRequest with network data on success, or with stored
     * services on error.
     */
    private static class HospitalServiceListResponseListener extends TypedApiCallback<List<DBHospitalService>> {
        private Long hospitalId;

        HospitalServiceListResponseListener(Long hospitalId) {
            this.hospitalId = hospitalId;
        }

        @Override
        public void onError(ApiException error) {
            if (hospitalId != null) {
                HospitalService service = HospitalService.getInstance();
                PendingRequest<List<DBHospitalService>> pendingRequest = service.serviceCache.get(hospitalId);
                // The stored list, possibly null or empty, completes the request with the flag
                // true. The id is then cleared so a repeated error does nothing.
                List<DBHospitalService> dbServices = service.loadServices(hospitalId);
                if (pendingRequest != null) {
                    pendingRequest.complete(dbServices, true);
                }
                hospitalId = null;
            }
        }

        @Override
        public void onSuccess(ApiResponse<List<DBHospitalService>> response) {
            List<DBHospitalService> result = response.getData();
            HospitalService service = HospitalService.getInstance();
            // The id is not cleared on success. saveServices skips a null id, and the map lookup
            // uses whatever id the listener holds.
            service.saveServices(hospitalId, result);
            PendingRequest<List<DBHospitalService>> pendingRequest = service.serviceCache.get(hospitalId);
            if (pendingRequest != null) {
                pendingRequest.complete(result, false);
            }
        }
    }


    /**
     * Saves a received appointment config and completes its PendingRequest. On error the request
     * is reset rather than completed.
     */
    private static class HospitalAppointmentConfigResponseListener extends TypedApiCallback<DBHospitalAppointmentConfig> {
        private Long hospitalId;

        HospitalAppointmentConfigResponseListener(Long hospitalId) {
            this.hospitalId = hospitalId;
        }

        @Override
        public void onError(ApiException error) {
            onErrorWhenActivityFinishing(error);
        }

        @Override
        public void onErrorWhenActivityFinishing(ApiException error) {
            HospitalService service = HospitalService.getInstance();
            PendingRequest<DBHospitalAppointmentConfig> pendingRequest = service.appointmentConfigCache.get(hospitalId);
            if (pendingRequest != null) {
                // The request is reset, and no stored data is offered to the queued callbacks.
                pendingRequest.reset();
            }
        }

        @Override
        public void onSuccess(ApiResponse<DBHospitalAppointmentConfig> response) {
            handleResponse(response);
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<DBHospitalAppointmentConfig> response) {
            handleResponse(response);
        }

        void handleResponse(ApiResponse<DBHospitalAppointmentConfig> response) {
            DBHospitalAppointmentConfig result = response.getData();
            // A null result is not stored, but it still completes the pending request.
            if (result != null) {
                try {
                    DBFactory.sharedSessions().getDBHospitalAppointmentConfigDao().insertOrReplace(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            HospitalService service = HospitalService.getInstance();
            PendingRequest<DBHospitalAppointmentConfig> pendingRequest = service.appointmentConfigCache.get(hospitalId);
            if (pendingRequest != null) {
                pendingRequest.complete(result, false);
            }

        }
    }

    /**
     * Saves a received announcement. A null result is replaced by an empty one tagged with the
     * hospital id, which is not stored.
     */
    private static class HospitalAnnouncementResponseListener extends TypedApiCallback<DBHospitalAnnouncement> {
        private Long hospitalId;

        HospitalAnnouncementResponseListener(Long hospitalId) {
            this.hospitalId = hospitalId;
        }

        @Override
        public void onError(ApiException error) {
            onErrorWhenActivityFinishing(error);
        }

        @Override
        public void onErrorWhenActivityFinishing(ApiException error) {
            HospitalService service = HospitalService.getInstance();
            PendingRequest<DBHospitalAnnouncement> pendingRequest = service.announcementCache.get(hospitalId);
            if (pendingRequest != null) {
                pendingRequest.reset();
            }
        }

        @Override
        public void onSuccess(ApiResponse<DBHospitalAnnouncement> response) {
            handleResponse(response);
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<DBHospitalAnnouncement> response) {
            handleResponse(response);
        }

        void handleResponse(ApiResponse<DBHospitalAnnouncement> response) {
            DBHospitalAnnouncement result = response.getData();
            if (result != null) {
                try {
                    DBFactory.sharedSessions().getDBHospitalAnnouncementDao().insertOrReplace(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //无公告
                result = new DBHospitalAnnouncement();
                // The placeholder gets no update time, so the check below resets the request
                // instead of completing it.
                result.setHospitalId(hospitalId);
            }

            HospitalService service = HospitalService.getInstance();
            PendingRequest<DBHospitalAnnouncement> pendingRequest = service.announcementCache.get(hospitalId);
            if (pendingRequest != null) {
                // A missing update time, which includes the placeholder, leads to reset instead of
                // complete, so callers see no result.
                if (result.getUpdateTime() != null) {
                    pendingRequest.complete(result, false);
                } else {
                    pendingRequest.reset();
                }
            }
        }
    }

}
