/*
 * Keeps a child's vaccine schedule in the local greenDAO store, works out the next appointment
 * from it, and forwards plan, record, log and detail requests to VaccineApi. The store helpers go
 * through DBFactory.sharedSessions() and catch and print exceptions, so a failure shows up as
 * null, an unchanged table or a default object rather than a throw. The plan builders keep only
 * pending vaccines, group them by the date part of their inoculate time in a sorted map, and walk
 * the dates oldest first to choose one day's list. Vaccine details and the per-region string are
 * loaded through one CallbackDispatcher per key, kept in concurrent maps on the single instance,
 * so callers asking for the same key share one request. The static callback classes look that
 * instance up again to store the result and notify every waiting caller.
 */
package com.evrodor.module.base.model.inoculate;

import android.text.TextUtils;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.request.RequestInoculateLog;
import com.evrodor.module.base.api.request.RequestMultipleInoculateLog;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.InoculateRecord;
import com.evrodor.module.base.api.response.result.ResultEmpty;
import com.evrodor.module.base.api.response.result.ResultNextPlan;
import com.evrodor.module.base.api.response.result.ResultRuleVaccine;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBNextPlan;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.db.dao.DBNextVaccineDao;
import com.evrodor.module.base.model.db.dao.DBVaccineDao;
import com.evrodor.module.base.model.db.dao.DBVaccineDetailDao;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.InoculatePlan;
import com.evrodor.module.base.model.vo.NatureNextPlan;
import com.evrodor.module.base.model.vo.NextPlan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class VaccineRepository {

    /**
     * Holder-class idiom: the JVM creates INSTANCE lazily and thread-safely the first time
     * SingletonHolder is touched, so every caller gets the same repository and the same callback
     * maps.
     */
    public static VaccineRepository getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final VaccineRepository INSTANCE = new VaccineRepository();
    }

    /**
     * Only non-null strings are cached, under the region id text or "" for a null region; entries
     * are never removed here.
     */
    private Map<String, String> stringCache = new ConcurrentHashMap<>();
    /**
     * One dispatcher per key collects callbacks while a request is in flight; entries are created
     * on first use and stay in the map afterwards.
     */
    private final ConcurrentHashMap<String, CallbackDispatcher<String>> stringCallbacks = new ConcurrentHashMap<>();
    /**
     * Keyed by "orgId_vccId", e.g. orgId 12 and vccId "A1" give "12_A1", and a null orgId gives
     * "_A1".
     */
    private final ConcurrentHashMap<String, CallbackDispatcher<DBVaccineDetail>> detailCallbacks = new ConcurrentHashMap<>();

    /**
     * Returns a fresh comparator each call; it keeps no state, so sharing one would behave the
     * same.
     */
    public static Comparator<DBVaccine> getVaccineComparator() {
        return new VaccineComparator();
    }

    public static boolean isChildSynchronized(Child child) {
        return child.isSynchronized();
    }

    /**
     * Returns an empty list when the child has no rows, and null only when the query throws, so
     * callers must handle both.
     */
    public List<DBVaccine> queryVaccines(Long childId) {
        try {
            return DBFactory.sharedSessions().getDBVaccineDao().queryBuilder().where(DBVaccineDao.Properties.ChildId.eq(childId)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * greenDAO's unique() throws when more than one row matches; that exception is caught here and
     * turns into null, the same result as no match.
     */
    private DBVaccine findVaccineByIndex(long childId, long idx){
        DBVaccine vaccine = null;
        try {
            vaccine = DBFactory.sharedSessions().getDBVaccineDao().queryBuilder()
                    .where(DBVaccineDao.Properties.ChildId.eq(childId), DBVaccineDao.Properties.VccIdxId.eq(idx))
                    .unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vaccine;
    }

    /**
     * Several rows may share a vccId for one child; only the first in query order is returned.
     */
    public DBVaccine findVaccine(long childId, String vccId) {
        try {
            List<DBVaccine> vaccines = DBFactory.sharedSessions().getDBVaccineDao().queryBuilder()
                    .where(DBVaccineDao.Properties.ChildId.eq(childId), DBVaccineDao.Properties.VccId.eq(vccId))
                    .list();
            if (vaccines.size() > 0) {
                return vaccines.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateVaccine(DBVaccine vaccine) {
        try {
            DBFactory.sharedSessions().getDBVaccineDao().update(vaccine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateVaccines(List<DBVaccine> vaccines) {
        try {
            DBFactory.sharedSessions().getDBVaccineDao().updateInTx(vaccines);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list is ignored, so the child's existing rows stay in place rather than
     * being wiped.
     */
    public void replaceVaccines(long childId, List<DBVaccine> vaccines) {
        if (vaccines != null && vaccines.size() > 0) {
            try {
                DBVaccineDao dao = DBFactory.sharedSessions().getDBVaccineDao();
                // Deletes the child's rows without detaching cached entities, then stamps each
                // incoming vaccine with childId so the inserted rows belong to this child even if
                // the server sent another id.
                dao.queryBuilder().where(DBVaccineDao.Properties.ChildId.eq(childId)).buildDelete().executeDeleteWithoutDetachingEntities();
                for (DBVaccine vaccine : vaccines) {
                    vaccine.setChildId(childId);
                }
                dao.insertOrReplaceInTx(vaccines);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stamps the region id on the detail before storing, which is what lets findVaccineDetail find
     * it again by region and vccId.
     */
    private void saveVaccineDetail(Long regionId, DBVaccineDetail detail) {
        try {
            detail.setRegionId(regionId);
            DBFactory.sharedSessions().getDBVaccineDetailDao().insertOrReplace(detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DBVaccineDetail findVaccineDetail(Long regionId, String vaccCode) {
        // A null region or code skips the lookup and returns null, so a detail fetched with a null
        // orgId is never served from the store.
        if (regionId != null && vaccCode != null) {
            try {
                List<DBVaccineDetail> details = DBFactory.sharedSessions().getDBVaccineDetailDao().queryBuilder()
                        .where(DBVaccineDetailDao.Properties.RegionId.eq(regionId), DBVaccineDetailDao.Properties.VccId.eq(vaccCode))
                        .list();
                if (details.size() > 0) {
                    return details.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Replaces both the plan row, keyed by childId, and the child's next-vaccine rows; the two
     * steps have separate try blocks, so a failure in the first does not stop the second.
     */
    public void saveNextPlan(long childId, ResultNextPlan serverNextPlan) {
        try {
            // The old plan is deleted before the null check, so passing null clears the stored
            // plan.
            DBFactory.sharedSessions().getDBNextPlanDao().deleteByKey(childId);
            if (serverNextPlan != null) {
                DBNextPlan dbNextPlan = new DBNextPlan();
                dbNextPlan.setChildId(childId);
                dbNextPlan.setDataSource(serverNextPlan.dataSource);
                dbNextPlan.setInoculateTime(serverNextPlan.inoculateTime);
                dbNextPlan.setRemark(serverNextPlan.remark);
                dbNextPlan.setSkip(serverNextPlan.skip);
                dbNextPlan.setUserMod(serverNextPlan.userMod);
                DBFactory.sharedSessions().getDBNextPlanDao().insertOrReplace(dbNextPlan);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DBNextVaccineDao dao = DBFactory.sharedSessions().getDBNextVaccineDao();
            // The vaccine rows are cleared before the new list is checked, so a server plan with
            // no vccList leaves the child with no next vaccines.
            dao.queryBuilder().where(DBNextVaccineDao.Properties.ChildId.eq(childId)).buildDelete().executeDeleteWithoutDetachingEntities();
            if (serverNextPlan.vccList != null) {
                for (DBNextVaccine nextVaccine : serverNextPlan.vccList) {
                    nextVaccine.setChildId(childId);
                }
                dao.insertOrReplaceInTx(serverNextPlan.vccList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a NextPlan for the child; its fields and vaccine list are filled only when a
     * stored plan row exists.
     */
    public NextPlan getNextPlan(Child child) {
        NextPlan nextPlan = new NextPlan(child);
        try {
            DBNextPlan dbNextPlan = DBFactory.sharedSessions().getDBNextPlanDao().load(child.getId());
            if (dbNextPlan != null) {
                nextPlan.setDataSource(dbNextPlan.getDataSource());
                nextPlan.setInoculateTime(dbNextPlan.getInoculateTime());
                nextPlan.setUserMod(dbNextPlan.getUserMod());
                nextPlan.setRemark(dbNextPlan.getRemark());
                // If this inner query fails the plan keeps its copied fields and gets a null
                // vaccine list instead of losing everything.
                List<DBNextVaccine> vaccines = null;
                try {
                    vaccines = DBFactory.sharedSessions().getDBNextVaccineDao().queryBuilder().where(DBNextVaccineDao.Properties.ChildId.eq(child.getId())).list();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nextPlan.setVaccineList(vaccines);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nextPlan;
    }

    /**
     * Keys are the first 10 characters of the inoculate time, e.g. "yyyy-MM-dd HH:mm:ss" becomes
     * "yyyy-MM-dd"; with that fixed-width form the TreeMap's string order is date order. Null
     * vaccines and vaccines without a time are dropped, and strings of 10 characters or fewer are
     * used whole.
     */
    private TreeMap<String, ArrayList<DBVaccine>> groupByInoculateDate(List<DBVaccine> vaccines) {
        TreeMap<String, ArrayList<DBVaccine>> group = new TreeMap<>();
        if (vaccines != null) {
            for (DBVaccine vaccine : vaccines) {
                if (vaccine != null) {
                    String date = vaccine.getInoculateTime();
                    if (date != null) {
                        if (date.length() > 10) {
                            date = date.substring(0, 10);
                        }
                        ArrayList<DBVaccine> vaccinesList = group.get(date);
                        if (vaccinesList == null) {
                            vaccinesList = new ArrayList<>();
                            group.put(date, vaccinesList);
                        }
                        vaccinesList.add(vaccine);
                    }
                }
            }
        }
        return group;
    }

    /**
     * Keeps entries that are neither vaccinated nor replaced, iterating over a copy of the input;
     * null or empty input yields an empty list.
     */
    private List<DBVaccine> filterPending(List<DBVaccine> vaccines) {
        List<DBVaccine> filterList = new ArrayList<>();
        if (vaccines != null && vaccines.size() > 0) {
            List<DBVaccine> list = new ArrayList<>(vaccines);
            for (DBVaccine vaccine : list) {
                if (vaccine != null) {
                    if (!vaccine.isVaccinated() && !vaccine.hasReplaced()) {
                        filterList.add(vaccine);
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * Same as the pending filter plus getLeftDays() < 0, i.e. only pending vaccines whose day has
     * already passed.
     */
    public List<DBVaccine> filterOverdue(List<DBVaccine> vaccines) {
        List<DBVaccine> filterList = new ArrayList<>();
        if (vaccines != null && vaccines.size() > 0) {
            List<DBVaccine> list = new ArrayList<>(vaccines);
            for (DBVaccine vaccine : list) {
                if (vaccine != null) {
                    if (!vaccine.isVaccinated() && !vaccine.hasReplaced() && vaccine.getLeftDays() < 0) {
                        filterList.add(vaccine);
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * Picks the earliest date group whose day is today or later by DateUtils2.getDaysFromToday,
     * judged by the first vaccine in the group; if every pending date is past or none exists, the
     * plan is returned without a vaccine list.
     */
    public NatureNextPlan buildNaturePlan(Child child, List<DBVaccine> vaccines) {
        NatureNextPlan natureNextPlan = new NatureNextPlan(child);
        List<DBVaccine> remains = filterPending(vaccines);
        TreeMap<String, ArrayList<DBVaccine>> remainGrouped = groupByInoculateDate(remains);
        for (Map.Entry<String, ArrayList<DBVaccine>> entry : remainGrouped.entrySet()) {
            ArrayList<DBVaccine> todayList = entry.getValue();
            if (todayList.size() > 0) {
                int days = DateUtils2.getDaysFromToday(todayList.get(0).getInoculateTime(), "yyyy-MM-dd");
                if (days >= 0) {
                    natureNextPlan.setNatureVaccineList(todayList);
                    return natureNextPlan;
                }
            }
        }
        return natureNextPlan;
    }

    /**
     * Groups by date; with the flag set and at least two dates, walks oldest first and sets each
     * group on the plan so getLeftDays() reflects that group. Otherwise it simply takes the
     * earliest group.
     */
    public NatureNextPlan buildNaturePlanSkipping(Child child, List<DBVaccine> vaccines, boolean isChild) {
        NatureNextPlan natureNextPlan = new NatureNextPlan(child);
        List<DBVaccine> list = filterPending(vaccines);
        TreeMap<String, ArrayList<DBVaccine>> days = groupByInoculateDate(list);
        if (isChild && days.size() > 1) {
            ArrayList<DBVaccine> firstMissed = null;
            int missedDays = 0;

            for (Map.Entry<String, ArrayList<DBVaccine>> entry : days.entrySet()) {
                ArrayList<DBVaccine> todayList = entry.getValue();
                natureNextPlan.setNatureVaccineList(todayList);
                int daysFromToday = natureNextPlan.getLeftDays();
                // A past group is remembered and counted, so firstMissed ends up holding the
                // latest past-due group seen, not the oldest.
                if (daysFromToday < 0) {
                    firstMissed = entry.getValue();
                    missedDays++;
                } else if (firstMissed != null && daysFromToday > 0) {
                    natureNextPlan.setSkip(missedDays > 1);
                    natureNextPlan.setNatureVaccineList(firstMissed);
                    break;
                } else {
                    natureNextPlan.setSkip(missedDays > 0);
                    natureNextPlan.setNatureVaccineList(entry.getValue());
                    break;
                }
            }
        } else {
            if (days.size() > 0) {
                natureNextPlan.setNatureVaccineList(days.firstEntry().getValue());
            }
        }
        return natureNextPlan;
    }

    /**
     * Works like the skipping builder, but a past-due day counts as missed only when none of its
     * vaccines is of the first kind, directly or through a replacement. The flag and two-date rule
     * choose between this walk and taking the earliest group.
     */
    public NatureNextPlan buildNaturePlanWithReplaces(Child child, List<DBVaccine> vaccines, boolean isOldChild){
        NatureNextPlan natureNextPlan = new NatureNextPlan(child);
        List<DBVaccine> list = filterPending(vaccines);
        TreeMap<String, ArrayList<DBVaccine>> days = groupByInoculateDate(list);
        if (isOldChild && days.size() > 1) {
            ArrayList<DBVaccine> firstMissed = null;
            int missedDays = 0;

            for (Map.Entry<String, ArrayList<DBVaccine>> entry : days.entrySet()) {
                ArrayList<DBVaccine> todayList = entry.getValue();
                natureNextPlan.setNatureVaccineList(todayList);
                int size = todayList.size();
                if(size >0){
                    // replaceCount reaches size only if every vaccine is of the second kind and
                    // none of them replaces a first-kind vaccine; a first-kind vaccine stops the
                    // count, and vaccines of neither kind are passed over uncounted.
                    int replaceCount = 0;
                    for(DBVaccine vaccine : todayList){
                        if(vaccine.isTheFirstKind()){
                            break;
                        }
                        if(vaccine.isTheSecondKind()){
                            // A second-kind vaccine with no replacement ids counts straight away.
                            if(TextUtils.isEmpty(vaccine.getReplaceIds())){
                                ++replaceCount;
                                continue;
                            }
                            // Each comma-separated entry is a vaccine index for the same child;
                            // text that does not parse as a long is printed and ignored.
                            String[] replaceIds = vaccine.getReplaceIds().split(",");
                            boolean noReplace = true;
                            for(String idStr : replaceIds){
                                try {
                                    long idx = Long.parseLong(idStr);
                                    DBVaccine dbVaccine = findVaccineByIndex(vaccine.getChildId(),idx);
                                    // Finding one first-kind vaccine among the replaced ones is
                                    // enough to treat the whole day as not skippable.
                                    if(dbVaccine != null && dbVaccine.isTheFirstKind()){
                                        noReplace = false;
                                        break;
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(noReplace){
                                ++replaceCount;
                            }else{
                                break;
                            }
                        }else {
                            continue;
                        }
                    }

                    int daysFromToday = natureNextPlan.getLeftDays();
                    // A fully replaceable day that is already past is recorded as missed and the
                    // walk moves on to the next date.
                    if(replaceCount == size && daysFromToday < 0){
                        firstMissed = entry.getValue();
                        missedDays++;
                        continue;
                    }
                    // Only a day more than 2 days away falls back to the latest missed group.
                    // Example: a missed -10 day followed by a -3 day holding a first-kind vaccine
                    // picks the -3 day with skip true, since -3 is not above 2.
                    if (daysFromToday > 2 && firstMissed != null) {
                        natureNextPlan.setSkip(missedDays > 1);
                        natureNextPlan.setNatureVaccineList(firstMissed);
                        break;
                    } else {
                        natureNextPlan.setSkip(missedDays > 0);
                        natureNextPlan.setNatureVaccineList(entry.getValue());
                        break;
                    }
                }
            }
        } else {
            if (days.size() > 0) {
                natureNextPlan.setNatureVaccineList(days.firstEntry().getValue());
            }
        }
        return natureNextPlan;
    }

    /**
     * Null or empty input returns an empty list, while complete vaccines that all lack an
     * inoculate time leave the map empty and return null.
     */
    public List<DBVaccine> getLatestCompleteVaccines(List<DBVaccine> vaccines) {
        ArrayList<DBVaccine> dbVaccines = new ArrayList<>();
        if (vaccines == null || vaccines.size() == 0) {
            return dbVaccines;
        }
        List<DBVaccine> listVaccines = new ArrayList<>(vaccines);
        List<DBVaccine> completeVaccines = new ArrayList<>();
        for (DBVaccine vaccine : listVaccines) {
            // isComplete is compared to 1; any other value leaves the vaccine out.
            if (vaccine.getIsComplete() == 1) {
                completeVaccines.add(vaccine);
            }
        }
        TreeMap<String, ArrayList<DBVaccine>> treeMap = groupByInoculateDate(completeVaccines);
        if (treeMap != null && treeMap.size() > 0) {
            // The last key in the map is the latest date, so this is every complete vaccine given
            // on the most recent day.
            return treeMap.lastEntry().getValue();
        }
        return null;
    }

    /**
     * Matches on the first 10 characters of the inoculate time against date; times shorter than 10
     * characters never match, unlike the grouping, which keeps them whole. Null input gives null
     * rather than an empty list.
     */
    public ArrayList<DBVaccine> filterByInoculateDate(List<DBVaccine> vaccines, String date) {
        if (vaccines != null && date != null) {
            ArrayList<DBVaccine> vaccineArrayList = new ArrayList<>();
            for (DBVaccine dbVaccine : vaccines) {
                String scheduleDate = dbVaccine.getInoculateTime();
                if (scheduleDate != null && scheduleDate.length() >= 10 && scheduleDate.substring(0, 10).equals(date)) {
                    vaccineArrayList.add(dbVaccine);
                }
            }
            return vaccineArrayList;
        }
        return null;
    }

    public static final int DEFAULT_VALUE = 1;

    /**
     * Passes the caller's callback to an ApiCallback wrapper, which handles the response; the
     * anonymous subclass adds no behavior.
     */
    public void fetchInoculatePlan(Long childId, final ResultCallback<InoculatePlan> resultCallback) {
        VaccineApi.getNextInoculatePlan(childId, new ApiCallback<InoculatePlan>(resultCallback) {
        });
    }

    public void fetchInoculateRecord(Long childId, final ResultCallback<InoculateRecord> resultCallback) {
        VaccineApi.getInoculateHistory(childId, new ApiCallback<InoculateRecord>(resultCallback) {
        });
    }


    public void submitInoculateLogs(Long childId, List<RequestInoculateLog> requestInoculateLogs, ResultCallback<ResultEmpty> resultCallback) {
        VaccineApi.updateInoculateLog(childId, requestInoculateLogs, new ApiCallback<ResultEmpty>(resultCallback) {
        });
    }

    public void fetchRuleVaccines(Long childId, ResultCallback<ResultRuleVaccine> resultCallback) {
        // The first argument is passed as null and only the child id identifies the request.
        VaccineApi.getInoculatePlan(null, childId, new ApiCallback<ResultRuleVaccine>(resultCallback) {
        });
    }

    public void submitMultipleInoculateLogs(Long orgId, List<RequestMultipleInoculateLog> inoculateLogs, ResultCallback<ResultEmpty> resultCallback) {
        VaccineApi.saveInoculateLog(orgId, inoculateLogs, new ApiCallback<ResultEmpty>(resultCallback) {
        });
    }

    /**
     * Unlike the ApiCallback wrappers, this maps the response by hand, passing the fixed code
     * 1000000 with the data and false for the cache flag, or the exception detail on error.
     */
    public void fetchOptionalVaccines(Long orgId, List<String> vaccNames, Long compositeId, final ResultCallback<List<AppointmentOptionalVaccine>> resultCallback) {
        VaccineApi.findPlanList(orgId, vaccNames, compositeId, new TypedApiCallback<List<AppointmentOptionalVaccine>>() {
            @Override
            public void onSuccess(ApiResponse<List<AppointmentOptionalVaccine>> result) {
                resultCallback.onSuccess(1000000, result.getData(), false);
            }

            @Override
            public void onError(ApiException exception) {
                resultCallback.onFail(1000000, exception.getDetail());
            }
        });
    }


    /**
     * A stored detail is reported at once with the cache flag true, yet the network load still
     * runs, so the same callback can receive two successes, the second with the flag false.
     */
    public void fetchVaccineDetail(Long orgId, String typeSlug, final String vccId, ResultCallback<DBVaccineDetail> resultCallback) {
        String key = String.format("%1$s_%2$s", orgId == null ? "" : orgId.toString(), vccId);
        DBVaccineDetail vaccineDetail = getInstance().findVaccineDetail(orgId, vccId);
        if (vaccineDetail != null) {
            resultCallback.onSuccess(1000000, vaccineDetail, true);
        }
        // The callback is added to this key's dispatcher, and a request is issued only when the
        // dispatcher is not already loading, so repeated calls for the same key share one request.
        CallbackDispatcher<DBVaccineDetail> dispatcher = detailCallbacks.get(key);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            detailCallbacks.put(key, dispatcher);
        }
        dispatcher.addCallback(resultCallback);
        if (!dispatcher.isLoading()) {
            dispatcher.startLoading();
            // orgId goes to DetailLoadCallback as the id under which the fetched detail is stored,
            // matching the id used for the store lookup above.
            VaccineApi.getVaccineDetail(null, orgId, typeSlug, vccId, new DetailLoadCallback(orgId, key));
        }
    }

    /**
     * A cached value is returned immediately with the flag true and no request; otherwise the
     * callback joins this key's dispatcher and at most one request runs per key.
     */
    public void fetchStringValue(final Long regionId, ResultCallback<String> resultCallback) {
        final String key = regionId == null ? "" : regionId.toString();
        if (stringCache.containsKey(key)) {
            resultCallback.onSuccess(1000000, stringCache.get(key), true);
        } else {
            CallbackDispatcher<String> dispatcher = stringCallbacks.get(key);
            if (dispatcher == null) {
                dispatcher = new CallbackDispatcher<>();
                stringCallbacks.put(key, dispatcher);
            }
            dispatcher.addCallback(resultCallback);
            if (!dispatcher.isLoading()) {
                dispatcher.startLoading();
                VaccineApi.getPreCheckUrl(null, regionId, new StringLoadCallback(key));
            }
        }
    }

    /**
     * Stores the fetched detail and then notifies the waiting callbacks for its key through the
     * singleton's dispatcher map.
     */
    private static class DetailLoadCallback extends TypedApiCallback<DBVaccineDetail> {

        private String key;
        /**
         * Holds whatever id the caller passed, which fetchVaccineDetail fills with orgId; it is
         * used as the region id when saving.
         */
        private Long childId;

        DetailLoadCallback(Long childId, String key) {
            this.key = key;
            this.childId = childId;
        }

        @Override
        public void onSuccess(ApiResponse<DBVaccineDetail> result) {
            DBVaccineDetail detail = result.getData();
            // Saving before dispatch means a callback that calls fetchVaccineDetail again can
            // already find the detail in the store.
            getInstance().saveVaccineDetail(childId,detail);
            CallbackDispatcher<DBVaccineDetail> dispatcher = getInstance().detailCallbacks.get(key);
            if (dispatcher != null) {
                dispatcher.dispatchSuccess(detail, false);
            }
        }

        @Override
        public void onError(ApiException exception) {
            // Failures are not stored; the waiting callbacks get the fixed code 1000000 and the
            // exception detail.
            CallbackDispatcher<DBVaccineDetail> dispatcher = getInstance().detailCallbacks.get(key);
            if (dispatcher != null) {
                dispatcher.dispatchFail(1000000, exception.getDetail());
            }
        }
    }


    private static class StringLoadCallback extends TypedApiCallback<String> {
        private String key;

        StringLoadCallback(String key) {
            this.key = key;
        }

        @Override
        public void onSuccess(ApiResponse<String> result) {
            // A null value is passed to the callbacks but not cached, so the next call for this
            // key requests it again.
            String value = result.getData();
            VaccineRepository repository = VaccineRepository.getInstance();
            if (value != null) {
                repository.stringCache.put(key, value);
            }
            CallbackDispatcher<String> dispatcher = repository.stringCallbacks.get(key);
            if (dispatcher != null) {
                dispatcher.dispatchSuccess(value, false);
            }
        }

        @Override
        public void onError(ApiException exception) {
            CallbackDispatcher<String> dispatcher = getInstance().stringCallbacks.get(key);
            if (dispatcher != null) {
                dispatcher.dispatchFail(1000000, exception.getDetail());
            }
        }
    }

    /**
     * Orders vaccinated entries first, then by clsType, then by inoculate time, with vccId and idx
     * as the last tie-breakers; the ordering rules are on compareVaccines.
     */
    private static class VaccineComparator implements Comparator<DBVaccine> {

        @Override
        public int compare(DBVaccine lhs, DBVaccine rhs) {
            return compareVaccines(lhs, rhs);
        }

        /**
         * Vaccinated entries sort first, then lower clsType. Then inoculate time is compared as a
         * string when both are set. An entry with a time sorts before one without. When both lack
         * a time, entries sort by vccId, then idx, which assumes vccId is non-null.
         */
        public int compareVaccines(DBVaccine lhs, DBVaccine rhs) {
            if (lhs.isVaccinated() && !rhs.isVaccinated()) {
                return -1;
            } else if (!lhs.isVaccinated() && rhs.isVaccinated()) {
                return 1;
            }
            if (lhs.getClsType() != rhs.getClsType()) {
                return lhs.getClsType() > rhs.getClsType() ? 1 : -1;
            }
            if (lhs.getInoculateTime() != null && rhs.getInoculateTime() != null) {
                // Times are compared as plain strings, which matches date order only when both use
                // the same fixed-width format.
                return lhs.getInoculateTime().compareTo(rhs.getInoculateTime());
            } else if (lhs.getInoculateTime() != null || rhs.getInoculateTime() != null) {
                return lhs.getInoculateTime() != null ? -1 : 1;
            } else {
                if (lhs.getVccId().equals(rhs.getVccId())) {
                    if (lhs.getIdx() == rhs.getIdx()) {
                        return 0;
                    } else {
                        return lhs.getIdx() > rhs.getIdx() ? 1 : -1;
                    }
                }
                return lhs.getVccId().compareTo(rhs.getVccId());
            }
        }
    }

}
