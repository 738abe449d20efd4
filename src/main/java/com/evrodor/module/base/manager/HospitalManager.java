/*
 * Loads hospital records with their settings, working days, appointment configuration and
 * per-vaccine service days. Each is served from the local database while fresh and otherwise
 * fetched through the API. requestHospital and fetchAppointmentConfig each keep one
 * ManagerCallbacks per hospital id in a concurrent map. They queue callers there and send a
 * network request only when that entry is not already loading. The static response listeners find
 * the entry again through getInstance() to notify callers. A successful hospital response is saved
 * by saveHospital and then triggers a fetch of special vaccine service days, which
 * describeServiceDays and findNextServiceDay read later.
 */
package com.evrodor.module.base.manager;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHospitalSpecialVaccineServiceDay;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBHospital;
import com.evrodor.module.base.model.db.DBHospitalAppointmentConfig;
import com.evrodor.module.base.model.db.DBVaccineServiceDay;
import com.evrodor.module.base.model.db.DBWorkDay;
import com.evrodor.module.base.model.db.dao.DBHospitalSettingDao;
import com.evrodor.module.base.model.db.dao.DBVaccineServiceDayDao;
import com.evrodor.module.base.model.db.dao.DBWorkDayDao;
import com.evrodor.module.base.model.vo.Hospital;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class HospitalManager {
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;

    /**
     * Single shared instance; the static listener classes reach the request maps only through
     * getInstance(), so the entries they notify are this instance's.
     */
    private static HospitalManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized HospitalManager getInstance() {
        if (instance == null) {
            instance = new HospitalManager();
        }
        return instance;
    }

    /**
     * One entry per hospital id, created on first request and never removed in this class; it
     * supplies the last update time and loading state that requestHospital checks, and
     * HospitalResponseListener looks it up again by id.
     */
    private final ConcurrentHashMap<Long, ManagerCallbacks<Hospital>> hospitalRequests=new ConcurrentHashMap<>();

    /**
     * Persists a hospital and replaces its dependent rows: the setting row keyed by the hospital
     * id and every work-day row with that hospital id are deleted before the new ones are
     * inserted, so entries the response no longer has do not remain. A null hospital writes
     * nothing; any exception is printed and swallowed, and writes made before it stay in place.
     */
    private void saveHospital(Hospital hospital) {
        if(hospital==null){
            return;
        }
        try {
            DBFactory.sharedSessions().getDBHospitalDao().insertOrReplace(hospital);

            DBHospitalSettingDao dbHospitalSettingDao= DBFactory.sharedSessions().getDBHospitalSettingDao();
            // Deleting first means a hospital whose setting is now null ends up with no stored
            // setting row.
            dbHospitalSettingDao.deleteByKey(hospital.getId());
            if(hospital.getSetting()!=null){
                // The setting row is keyed by hospital id, so the id is stamped on it before
                // insert.
                hospital.getSetting().setHospitalId(hospital.getId());
                dbHospitalSettingDao.insertOrReplace(hospital.getSetting());
            }

            List<DBWorkDay> workDayDaos=hospital.getWorkingDays();
            DBWorkDayDao dbWorkDayDao= DBFactory.sharedSessions().getDBWorkDayDao();
            // Bulk delete by hospital id without detaching cached entities; the new days are then
            // inserted in one transaction.
            dbWorkDayDao.queryBuilder().where(DBWorkDayDao.Properties.HospitalId.eq(hospital.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
            if(workDayDaos!=null&&workDayDaos.size()>0){
                for (DBWorkDay workDayDao:workDayDaos){
                    workDayDao.setHospitalId(hospital.getId());
                }
                dbWorkDayDao.insertOrReplaceInTx(workDayDaos);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a Hospital from the database: null for a null id, a missing row or a failed
     * hospital query; otherwise the setting and working days loaded by the same id are attached.
     * If loading those fails, the hospital is still returned with whatever was set before the
     * exception.
     */
    public Hospital loadHospital(Long hospitalId){
        Hospital hospital = null;

        if(hospitalId==null){
            return hospital;
        }

        DBHospital dbHospital=null;
        try{
            dbHospital= DBFactory.sharedSessions().getDBHospitalDao().load(hospitalId);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(dbHospital!=null){
            hospital=new Hospital(dbHospital);
            try {
                hospital.setSetting(DBFactory.sharedSessions().getDBHospitalSettingDao().load(hospitalId));
                hospital.setWorkingDays(DBFactory.sharedSessions().getDBWorkDayDao().queryBuilder().where(DBWorkDayDao.Properties.HospitalId.eq(hospitalId)).list());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return hospital;
    }

    /**
     * Delegates with isDetail and refresh false, so the ten-minute freshness check in
     * requestHospital applies.
     */
    public void fetchHospital(Long hospitalId,ManagerCallbacks.LoadCallback<Hospital> callback,boolean REFRESH_WHEN_ERROR){
        fetchHospitalWithFlags(hospitalId,callback,false,false,REFRESH_WHEN_ERROR);
    }

    public void fetchHospitalWithFlags(Long hospitalId,ManagerCallbacks.LoadCallback<Hospital> callback, boolean isDetail,boolean refresh,boolean REFRESH_WHEN_ERROR){
        requestHospital(hospitalId, callback, false,isDetail,refresh,REFRESH_WHEN_ERROR);
    }

    /**
     * Forced variant: when the entry is stale, any stored hospital is delivered at once and a
     * network fetch still follows.
     */
    public void fetchHospitalForced(Long hospitalId,
                                    ManagerCallbacks.LoadCallback<Hospital> callback) {
        requestHospital(hospitalId, callback, true, false, false,false);
    }

    /**
     * Chooses between the stored copy and a network fetch. A null or -1 id gets callEmpty. Without
     * refresh, if the last update is under ten minutes old the stored hospital is delivered, and a
     * fetch happens only if none is stored; when stale, a fetch is needed and isForced first
     * delivers the stored copy. With refresh a fetch always happens.
     */
    public void requestHospital(Long hospitalId,ManagerCallbacks.LoadCallback<Hospital> callback,boolean isForced,boolean isDetail,boolean refresh,boolean REFRESH_WHEN_ERROR){
        if(hospitalId==null||hospitalId==-1){
            ManagerCallbacks.callEmpty(callback);
            return;
        }
        boolean fetchData=false;
        ManagerCallbacks<Hospital> calls = hospitalRequests.get(hospitalId);
        if (calls == null) {
            calls = new ManagerCallbacks<>();
            hospitalRequests.put(hospitalId, calls);
        }
        if (!refresh){
            long dis = System.currentTimeMillis() - calls.getLastUpdateTime();
            // Example: an update 5 minutes ago gives dis 300000, inside the window, so the
            // database copy is used; a negative dis, as after a clock change, counts as stale.
            if (dis < 600000L && dis >= 0) {
                Hospital hospital = loadHospital(hospitalId);
                if(hospital!=null){
                    if (callback != null) {
                        ManagerCallbacks.callSuccess(callback, hospital, true);
                    }
                }else{
                    fetchData=true;
                }
            } else {
                if(isForced){
                    Hospital hospital = loadHospital(hospitalId);
                    if(hospital!=null){
                        ManagerCallbacks.callSuccess(callback, hospital, true);
                    }
                }
                fetchData=true;
            }
        }else{
            fetchData=true;
        }

        if(fetchData) {
            // The callback is queued even when the forced branch already served it from the
            // database, so it can be called twice, once with stored data and once with the network
            // result.
            calls.addCallback(callback);
            // While the entry reports loading, the listener of the earlier request notifies this
            // same entry, so no second request is sent.
            if(calls.isLoading()){
                return;
            }
            calls.startLoading();
            HospitalApi.getHospitalDetail(null, hospitalId, new HospitalResponseListener(hospitalId,REFRESH_WHEN_ERROR));
        }
    }

    /**
     * Handles the detail response for one hospital id. hospitalId is cleared after the first
     * handled response, so any later invocation of the same listener does nothing.
     */
    private static class HospitalResponseListener extends TypedApiCallback<Hospital>{
        private Long hospitalId;
        private boolean REFRESH_WHEN_ERROR;
        HospitalResponseListener(Long hospitalId,boolean refresh_error){
            this.hospitalId=hospitalId;
            this.REFRESH_WHEN_ERROR=refresh_error;
        }

        public void onResponse(final ApiResponse<Hospital> response) {
            HospitalManager hospitalManager=HospitalManager.getInstance();
            // The data may be null; saveHospital ignores null, but queued callers are still
            // notified with it.
            Hospital hospital=response.getData();
            hospitalManager.saveHospital(hospital);
            if(hospitalId!=null) {
                ManagerCallbacks<Hospital> calls = hospitalManager.hospitalRequests.get(hospitalId);
                calls.notifySuccess(hospital, false);
                // Special service days are fetched only after a hospital detail response arrives,
                // not on failure.
                HospitalManager.getInstance().requestSpecialServiceDays(hospitalId);
                hospitalId = null;
            }
        }

        @Override
        public void onSuccess(ApiResponse<Hospital> response) {
            onResponse(response);
        }

        public void onFailure(ApiException error) {
            if(hospitalId!=null) {
                HospitalManager hospitalManager=HospitalManager.getInstance();
                ManagerCallbacks<Hospital> calls = hospitalManager.hospitalRequests.get(hospitalId);
                // Fallback to the stored copy, passed with the same true flag that requestHospital
                // uses for database results; with nothing stored the entry gets an error.
                Hospital hospital = hospitalManager.loadHospital(hospitalId);
                if (hospital != null) {
                    calls.notifySuccess(hospital,true);
                } else {
                    calls.notifyError();
                }
                hospitalId = null;
            }
        }

        @Override
        public void onError(ApiException error) {
            onFailure(error);
            // The base class receives the error only when REFRESH_WHEN_ERROR is set, and only
            // after the stored-copy fallback has run.
            if(REFRESH_WHEN_ERROR){
                super.onError(error);
            }
        }
    }

    /**
     * Per-hospital entries for appointment config requests, shared with
     * HospitalAppointmentConfigResponseListener.
     */
    private final ConcurrentHashMap<Long,ManagerCallbacks<DBHospitalAppointmentConfig>> appointmentConfigRequests=new ConcurrentHashMap<>();
    /**
     * Serves the stored config when the last update is under ten minutes old and both the stored
     * row and the callback are non-null; otherwise it queues the callback and calls
     * AdvertisementApi once per hospital at a time. Here the age must be strictly positive, so a
     * dis of 0 leads to a fetch.
     */
    public void fetchAppointmentConfig(Long hospitalId,ManagerCallbacks.LoadCallback<DBHospitalAppointmentConfig> callback){
        if(hospitalId==null||hospitalId==-1){
            ManagerCallbacks.callEmpty(callback);
            return;
        }
        ManagerCallbacks<DBHospitalAppointmentConfig> calls = appointmentConfigRequests.get(hospitalId);
        if (calls == null) {
            calls = new ManagerCallbacks<>();
            appointmentConfigRequests.put(hospitalId, calls);
        }

        long dis = System.currentTimeMillis() - calls.getLastUpdateTime();
        if (dis < 600000L && dis > 0) {
            DBHospitalAppointmentConfig result=null;
            try {
                result=DBFactory.sharedSessions().getDBHospitalAppointmentConfigDao().load(hospitalId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null callback or a missing row falls through to the queue-and-fetch path, even
            // when the entry is fresh.
            if(result!=null&&callback!=null){
                ManagerCallbacks.callSuccess(callback,result,true);
                return;
            }
        }

        calls.addCallback(callback);
        if(calls.isLoading()){
            return;
        }
        calls.startLoading();
        AdvertisementApi.getHospitalAppointmentConfig(null, hospitalId, new HospitalAppointmentConfigResponseListener(hospitalId));
    }

    /**
     * Stores a non-null config and notifies the hospital's entry, even with null data; errors go
     * to the entry's error path with no stored fallback.
     */
    private static class HospitalAppointmentConfigResponseListener extends TypedApiCallback<DBHospitalAppointmentConfig>{
        private Long hospitalId;
        HospitalAppointmentConfigResponseListener(Long hospitalId){
            this.hospitalId=hospitalId;
        }

        public void onResponse(ApiResponse<DBHospitalAppointmentConfig> response) {
            DBHospitalAppointmentConfig result=response.getData();
            if(result!=null){
                try {
                    DBFactory.sharedSessions().getDBHospitalAppointmentConfigDao().insertOrReplace(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            HospitalManager.getInstance().appointmentConfigRequests.get(hospitalId).notifySuccess(result,false);
        }

        @Override
        public void onSuccess(ApiResponse<DBHospitalAppointmentConfig> response) {
            onResponse(response);
        }

        public void onFailure(ApiException error) {
            HospitalManager.getInstance().appointmentConfigRequests.get(hospitalId).notifyError();
        }

        @Override
        public void onError(ApiException error) {
            onFailure(error);
        }
    }

    /**
     * Builds a label from work days. Type-1 values are deduplicated and sorted by the TreeSet;
     * values 1 to 7 index Hospital.WorkDayUtil.weeks and follow a fixed prefix, separated by
     * slashes, and a fixed suffix replaces the last slash. Example: values 3, 1, 3 give prefix,
     * weeks[0], "/", weeks[2], suffix. With no usable weekday, the next work date within 60 days
     * is formatted yyyy-MM-dd plus the suffix, or "" if none is found.
     */
    private static String describeWorkDays(List<DBWorkDay> workDayDaos){
        if(workDayDaos==null||workDayDaos.size()==0){
            return "";
        }
        Set<Integer> weeks=new TreeSet<Integer>();
        for (DBWorkDay workDay:workDayDaos){
            // type 1 entries hold a day of the week
            if(workDay.getDateType()==1){
                weeks.add(workDay.getDateValue());
            }
        }

        StringBuilder description=new StringBuilder("\u5468");
        for (Integer week:weeks){
            if(week<8&&week>0){
                description.append(Hospital.WorkDayUtil.weeks[week-1]);
                description.append("/");
            }
        }
        // The prefix is one character, so a length above 1 means at least one weekday was
        // appended; the delete drops the trailing slash.
        if(description.length()>1) {
            description.delete(description.length() - 1, description.length());
            description.append("\u53ef\u8865\u79cd");
            return description.toString();
        } else {
            Date current = new Date();
            Date date;
            date = findNextWorkDay(current, workDayDaos);
            if (date != null) {
                return DateUtils2.formatDate(date, "yyyy-MM-dd") + "\u53ef\u8865\u79cd";
            } else {
                return "";
            }
        }
    }

    /**
     * Checks each day from current, current itself included, for up to 60 days and returns the
     * first date that any entry accepts through Hospital.WorkDayUtil.isWorkDay. The result keeps
     * current's time of day; null if none matches or the list is empty.
     */
    private static Date findNextWorkDay(Date current,List<DBWorkDay> workDayDaos){
        if(workDayDaos==null||workDayDaos.size()==0){
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(current);
        for (int i = 0; i < 60; i++) {
            for (DBWorkDay week : workDayDaos) {
                if (Hospital.WorkDayUtil.isWorkDay(week, calendar.getTime())) {
                    return calendar.getTime();
                }
            }
            calendar.add(Calendar.DATE, 1);
        }
        return null;
    }

    /**
     * With a non-empty vccIds, stored service days for this hospital and those ids are turned into
     * DBWorkDay objects (type and day copied) and described. If there are none, or the query
     * throws, the hospital's own working days are used. Only a null hospital returns null.
     */
    public static String describeServiceDays(Hospital hospital, List<String> vccIds){
        if(hospital==null){
            return null;
        }
        List<DBWorkDay> workDays = null;
        if(vccIds!=null&&vccIds.size()>0){
            try {
                DBVaccineServiceDayDao dbVaccineServiceDayDao = DBFactory.sharedSessions().getDBVaccineServiceDayDao();
                List<DBVaccineServiceDay> serviceDays = dbVaccineServiceDayDao.queryBuilder().where(DBVaccineServiceDayDao.Properties.HospitalId.eq(hospital.getId()),DBVaccineServiceDayDao.Properties.VccId.in(vccIds)).list();
                workDays = new ArrayList<>();
                if(serviceDays!=null&&serviceDays.size()>0){
                    for (DBVaccineServiceDay serviceDay : serviceDays) {
                        DBWorkDay workDay = new DBWorkDay();
                        workDay.setDateType(serviceDay.getType());
                        workDay.setDateValue(serviceDay.getDay());
                        workDays.add(workDay);
                    }
                    return describeWorkDays(workDays);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return describeWorkDays(hospital.getWorkingDays());
    }

    /**
     * Chooses its source the same way as describeServiceDays, but returns the next matching date
     * from the given date instead of a label.
     */
    public static Date findNextServiceDay(Hospital hospital, Date date, List<String> vccIds){
        if(hospital==null){
            return null;
        }
        List<DBWorkDay> workDays = null;
        if(vccIds!=null&&vccIds.size()>0){
            try {
                DBVaccineServiceDayDao dbVaccineServiceDayDao = DBFactory.sharedSessions().getDBVaccineServiceDayDao();
                List<DBVaccineServiceDay> serviceDays = dbVaccineServiceDayDao.queryBuilder().where(DBVaccineServiceDayDao.Properties.HospitalId.eq(hospital.getId()),DBVaccineServiceDayDao.Properties.VccId.in(vccIds)).list();
                workDays = new ArrayList<>();
                if(serviceDays!=null&&serviceDays.size()>0){
                    for (DBVaccineServiceDay serviceDay : serviceDays) {
                        DBWorkDay workDay = new DBWorkDay();
                        workDay.setDateType(serviceDay.getType());
                        workDay.setDateValue(serviceDay.getDay());
                        workDays.add(workDay);
                    }
                    return findNextWorkDay(date,workDays);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return findNextWorkDay(date,hospital.getWorkingDays());
    }

    /**
     * No callers are queued for this request, and its listener ignores errors.
     */
    private void requestSpecialServiceDays(Long hospitalId){
        HospitalApi.getSpecialVaccineServiceDays(hospitalId, new HospitalSpecialVaccineServiceDayResponseListener(hospitalId));
    }

    /**
     * Replaces all stored service days of the hospital with the response. Existing rows are
     * deleted even when the data is null; then one row per vaccine and day is inserted in a single
     * transaction.
     */
    private static class HospitalSpecialVaccineServiceDayResponseListener extends TypedApiCallback<ResultHospitalSpecialVaccineServiceDay>{

        private Long hospitalId;

        HospitalSpecialVaccineServiceDayResponseListener(Long hospitalId){
            this.hospitalId=hospitalId;
        }

        @Override
        public void onSuccess(final ApiResponse<ResultHospitalSpecialVaccineServiceDay> response) {
            try {
                DBVaccineServiceDayDao dbVaccineServiceDayDao = DBFactory.sharedSessions().getDBVaccineServiceDayDao();
                dbVaccineServiceDayDao.queryBuilder().where(DBVaccineServiceDayDao.Properties.HospitalId.eq(hospitalId)).buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ResultHospitalSpecialVaccineServiceDay result=response.getData();
            if(result!=null&&result.vaccDays!=null){
                List<DBVaccineServiceDay> vaccineServiceDays=new ArrayList<>();
                for (ResultHospitalSpecialVaccineServiceDay.VaccineServiceInfo vaccineServiceInfo:result.vaccDays){
                    // The loop condition treats a null dayList as empty.
                    for (int i=0;vaccineServiceInfo.dayList!=null&&i<vaccineServiceInfo.dayList.size();i++){
                        ResultHospitalSpecialVaccineServiceDay.ServiceDay serviceDayInfo=vaccineServiceInfo.dayList.get(i);
                        DBVaccineServiceDay vaccineServiceDay=new DBVaccineServiceDay();
                        vaccineServiceDay.setHospitalId(hospitalId);
                        vaccineServiceDay.setVccId(vaccineServiceInfo.vccId);
                        vaccineServiceDay.setType(vaccineServiceInfo.type);
                        vaccineServiceDay.setDay(serviceDayInfo.day);
                        // Hour values are joined with commas, e.g. hh 9 and 14 become "9,14"; a
                        // null or empty hhList stores an empty string.
                        StringBuilder hhSb=new StringBuilder();
                        for (int j=0;serviceDayInfo.hhList!=null&&j<serviceDayInfo.hhList.size();j++){
                            if(j!=0){
                                hhSb.append(",");
                            }
                            hhSb.append(serviceDayInfo.hhList.get(j).hh);
                        }
                        vaccineServiceDay.setHhs(hhSb.toString());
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

        @Override
        public void onError(ApiException error) {

        }
    }
}
