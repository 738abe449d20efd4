/*
 * Stores each child's vaccine records in the local greenDAO database and picks from them the group
 * of doses to show, and keeps in-memory caches for three network lookups: consent check, vaccine
 * detail and self-check URL. Most query and save methods wrap one DAO call, print any exception
 * and then return null or do nothing. The select methods drop vaccinated or replaced doses and
 * bucket the rest by inoculation time in a TreeMap. Each then puts one bucket into a VaccineGroup,
 * which works out its date and day count lazily from its first vaccine. The three load methods
 * share one pattern: answer from a cache when they can, add the caller to a per-key
 * ManagerCallbacks holder, and start a request only when none is running; the nested listeners
 * reach the singleton to fill the cache and notify that holder.
 */
package com.evrodor.module.base.manager;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.consent.sign.VaccineConsentApi;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultCheckConsentTmp;
import com.evrodor.module.base.manager.ManagerCallbacks.LoadCallback;
import com.evrodor.module.base.model.db.DBChildNextPlan;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.db.dao.DBChildNextPlanDao;
import com.evrodor.module.base.model.db.dao.DBVaccineDao;
import com.evrodor.module.base.model.db.dao.DBVaccineDetailDao;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.query.WhereCondition;

public class VaccineManager {

    public static final int MODE_RAW = 1;

    private static VaccineManager instance;

    private VaccineManager() {

    }

    /**
     * Lazy singleton guarded by the class lock. The response listeners also call this to reach the
     * shared cache and callback maps, so every caller must use the same instance.
     */
    public static synchronized VaccineManager getInstance() {
        if (instance == null) {
            instance = new VaccineManager();
        }
        return instance;
    }

    /**
     * Returns a new stateless comparator on each call; see VaccineComparator for the sort order.
     */
    public static Comparator<DBVaccine> vaccineComparator() {
        return new VaccineComparator();
    }

    /**
     * True when the child reports itself as synchronized, or when its data type equals 3 even if
     * it is not synchronized.
     */
    public static boolean isSynchronizedChild(Child child) {
        return child.isSynchronized() || 3 == child.getDataType();
    }

    /**
     * 根据孩子id查询疫苗
     *
     * @param childId 孩子id
     * @return 疫苗列表
     */
    public List<DBVaccine> queryVaccinesByChildId(Long childId) {
        // Returns every row for the child, possibly an empty list; returns null only when the DAO
        // call throws.
        try {
            return DBFactory.sharedSessions().getDBVaccineDao()
                    .queryBuilder()
                    .where(DBVaccineDao.Properties.ChildId.eq(childId)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据孩子查询疫苗
     *
     * @param child 孩子
     */
    public List<DBVaccine> queryVaccinesByChild(Child child) {
        if (child != null) {
            return queryVaccinesByChildId(child.getId());
        }
        return null;
    }

    /**
     * 根据IDX_ID获得疫苗
     *
     * @param childId 孩子id
     * @param idxId   idx
     * @return DBVaccine
     */
    private DBVaccine queryVaccineByIdxId(long childId, long idxId) {
        // greenDAO's unique() throws when more than one row matches; that exception is caught here
        // as well, so both "no row" and "several rows" give null.
        try {
            return DBFactory.sharedSessions().getDBVaccineDao()
                    .queryBuilder()
                    .where(
                            DBVaccineDao.Properties.ChildId.eq(childId),
                            DBVaccineDao.Properties.VccIdxId.eq(idxId)
                    ).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据VccId获得一剂疫苗
     *
     * @param vccId vccId
     */
    public DBVaccine queryVaccineByVccId(long childId, String vccId) {
        // When several rows share the vccId, the first row in query order is returned; null when
        // there is none or the query fails.
        try {
            List<DBVaccine> list = DBFactory.sharedSessions().getDBVaccineDao()
                    .queryBuilder()
                    .where(DBVaccineDao.Properties.ChildId.eq(childId),
                            DBVaccineDao.Properties.VccId.eq(vccId))
                    .list();
            if (list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateVaccine(DBVaccine dbVaccine) {
        try {
            DBFactory.sharedSessions().getDBVaccineDao().update(dbVaccine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateVaccines(List<DBVaccine> dbVaccines) {
        try {
            // updateInTx writes the whole list in one transaction; a failure is printed and the
            // list is left as it was passed in.
            DBFactory.sharedSessions().getDBVaccineDao().updateInTx(dbVaccines);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存孩子的疫苗
     *
     * @param childId     childId
     * @param vaccineList 疫苗列表
     */
    public void saveChildVaccines(long childId, List<DBVaccine> vaccineList) {
        // Replaces the child's stored vaccines with the given list. A null or empty list does
        // nothing, so the old rows stay in place rather than being cleared.
        if (vaccineList != null && vaccineList.size() > 0) {
            try {
                DBVaccineDao dao = DBFactory.sharedSessions().getDBVaccineDao();
                // 删除原有的疫苗
                dao.queryBuilder().where(DBVaccineDao.Properties.ChildId.eq(childId)).buildDelete().executeDeleteWithoutDetachingEntities();
                // Each incoming entity is stamped with the child id before the insert, so rows
                // that arrive without an owner still land under this child and match later ChildId
                // queries.
                for (DBVaccine vaccine : vaccineList) {
                    vaccine.setChildId(childId);
                }
                dao.insertOrReplaceInTx(vaccineList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the region id on the passed entity before insertOrReplace, so the caller's object is
     * changed too. ConsentUrlResponseListener passes the child id here, and loadVaccineDetail
     * looks rows up by the same value.
     */
    void saveVaccineDetail(Long regionId, DBVaccineDetail detail) {
        try {
            detail.setRegionId(regionId);
            DBFactory.sharedSessions().getDBVaccineDetailDao().insertOrReplace(detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when either key is null, when nothing matches, or when the query throws;
     * otherwise it returns the first matching row.
     */
    DBVaccineDetail queryVaccineDetail(Long regionId, String vccId) {
        if (regionId != null && vccId != null) {
            try {
                List<DBVaccineDetail> list = DBFactory.sharedSessions().getDBVaccineDetailDao().queryBuilder()
                        .where(DBVaccineDetailDao.Properties.RegionId.eq(regionId), DBVaccineDetailDao.Properties.VccId.eq(vccId))
                        .list();
                if (list.size() > 0) {
                    return list.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Keeps at most one next-plan row per child: the vaccines' VccIdxIds joined with commas, plus
     * the planned time.
     */
    public void saveNextPlan(Long childId, String inoculateTime, List<DBVaccine> vaccineList) {
        if (childId != null) {
            try {
                // The delete runs before the argument checks, so calling with a null time or an
                // empty list still clears the child's old plan.
                DBFactory.sharedSessions().getDBChildNextPlanDao().queryBuilder()
                        .where(DBChildNextPlanDao.Properties.ChildId.eq(childId)).buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (vaccineList == null || inoculateTime == null) {
                return;
            }
            if (vaccineList.size() == 0) {
                return;
            }
            try {
                DBChildNextPlanDao dao = DBFactory.sharedSessions().getDBChildNextPlanDao();
                DBChildNextPlan nextPlan = new DBChildNextPlan();
                nextPlan.setChildId(childId);
                nextPlan.setInoculateTime(inoculateTime);
                // Example: vaccines with VccIdxId 12 and 15 give "12,15". selectNextPlanGroup
                // splits this string back into ids.
                StringBuilder vccIds = new StringBuilder();
                for (int i = 0; i < vaccineList.size(); i++) {
                    DBVaccine vaccine = vaccineList.get(i);
                    if (i != 0) {
                        vccIds.append(",");
                    }
                    vccIds.append(vaccine.getVccIdxId());
                }
                nextPlan.setVccIds(vccIds.toString());
                dao.insertOrReplaceInTx(nextPlan);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null times are skipped. The TreeMap orders keys by plain string comparison, so times in
     * yyyy-MM-dd form come out earliest first. The select methods rely on that order through
     * firstEntry, lastEntry and iteration.
     */
    public TreeMap<String, ArrayList<DBVaccine>> groupByInoculateTime(List<DBVaccine> source) {
        TreeMap<String, ArrayList<DBVaccine>> map = new TreeMap<>();
        if (source != null) {
            for (DBVaccine vaccine : source) {
                String time = vaccine.getInoculateTime();
                if (time == null) {
                    continue;
                }
                ArrayList<DBVaccine> list = map.get(time);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(time, list);
                }
                list.add(vaccine);
            }
        }
        return map;
    }

    /**
     * Keeps first-seen order. It checks with a linear contains, so each id, null included, is
     * added once.
     */
    public ArrayList<String> distinctVccIds(List<DBVaccine> source) {
        ArrayList<String> dest = new ArrayList<>();
        if (source != null) {
            for (DBVaccine vaccine : source) {
                if (!dest.contains(vaccine.getVccId())) {
                    dest.add(vaccine.getVccId());
                }
            }
        }
        return dest;
    }

    /**
     * Always returns a new list, empty for null or empty input. The input is copied, so the
     * caller's list is never changed.
     */
    private List<DBVaccine> filterUnfinished(List<DBVaccine> sources) {
        List<DBVaccine> vaccines = new ArrayList<>();
        if (sources != null && sources.size() > 0) {
            List<DBVaccine> vaccineList = new ArrayList<>(sources);
            ListIterator<DBVaccine> iterator = vaccineList.listIterator();
            while (iterator.hasNext()) {
                DBVaccine dbVaccine = iterator.next();
                // 过滤已经接种或者被替换的疫苗
                if (!dbVaccine.isVaccinated() && !dbVaccine.hasReplaced()) {
                    vaccines.add(dbVaccine);
                }
            }
        }
        return vaccines;
    }

    /**
     * Picks the earliest unfinished date bucket whose day count is zero or more, which isPastDate
     * treats as not past. When every bucket is past, the group keeps an empty list.
     */
    public VaccineGroup selectCurrentGroup(List<DBVaccine> vaccines) {
        // 找到一个推荐组
        VaccineGroup currentGroup = new VaccineGroup();
        currentGroup.setVaccines(new ArrayList<DBVaccine>());

        vaccines = filterUnfinished(vaccines);

        TreeMap<String, ArrayList<DBVaccine>> groupMap = groupByInoculateTime(vaccines);
        for (Map.Entry<String, ArrayList<DBVaccine>> item : groupMap.entrySet()) {
            ArrayList<DBVaccine> group = item.getValue();
            if (group.size() > 0) {
                // Only the first vaccine's time is tested; every member of a bucket has the same
                // time string, so it stands for the whole bucket.
                int day = DateUtils2.getDaysFromToday(group.get(0).getInoculateTime(), "yyyy-MM-dd");
                if (day >= 0) {
                    currentGroup.setVaccines(group);
                    break;
                }
            }
        }

        return currentGroup;
    }

    /**
     * Rebuilds the stored next plan against the current unfinished doses. MODE_RAW makes
     * getDisplayVaccines skip the recommended filter.
     */
    public VaccineGroup selectNextPlanGroup(Long childId, List<DBVaccine> vaccines) {
        VaccineGroup currentGroup = new VaccineGroup();
        currentGroup.setMode(VaccineGroup.MODE_RAW);
        currentGroup.setVaccines(new ArrayList<DBVaccine>());
        if (childId == null) {
            return currentGroup;
        }
        vaccines = filterUnfinished(vaccines);
        if (vaccines == null || vaccines.size() == 0) {
            // With no unfinished doses, the group is flagged as loading instead of just empty, so
            // callers can tell this case apart from a null child or a missing plan.
            currentGroup.setLoading(true);
            return currentGroup;
        }
        DBChildNextPlan nextPlan = null;
        // 根据孩子获取下次接种计划
        try {
            List<DBChildNextPlan> plans = DBFactory.sharedSessions()
                    .getDBChildNextPlanDao().queryBuilder().where(DBChildNextPlanDao.Properties.ChildId.eq(childId))
                    .list();
            if (plans.size() > 0) {
                // 取最后一项
                nextPlan = plans.get(plans.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 有推荐的
        if (nextPlan != null) {
            String vccIds = nextPlan.getVccIds();
            if (vccIds == null) {
                return currentGroup;
            }
            // The ids come from saveNextPlan's comma join. An entry that is not a number is
            // printed and skipped, so the other ids still resolve.
            String[] ids = vccIds.split(",");
            if (ids.length == 0) {
                return currentGroup;
            }
            ArrayList<DBVaccine> list = new ArrayList<>();
            for (String id : ids) {
                int idxId = 0;
                try {
                    idxId = Integer.valueOf(id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;
                }
                // Only the first matching unfinished dose is taken for each id. Ids that match
                // none, for example doses already vaccinated, are dropped without notice.
                for (DBVaccine vaccine : vaccines) {
                    // 找index_id一致的
                    if (vaccine.getVccIdxId() == idxId) {
                        list.add(vaccine);
                        break;
                    }
                }
            }
            currentGroup.setVaccines(list);
            // Set after setVaccines on purpose: setInoculateDate clears the stale flag, so the
            // plan's own date is kept and is not recomputed from the first vaccine.
            currentGroup.setInoculateDate(nextPlan.getInoculateTime());
        }
        return currentGroup;
    }

    /**
     * Without the rule, or with at most one date bucket, returns the earliest unfinished bucket.
     * With the rule, it walks the buckets earliest first. It may hold back a past bucket made up
     * only of second-kind doses that do not stand in for a first-kind one, and show it in place of
     * a later bucket.
     */
    public VaccineGroup selectDisplayGroup(List<DBVaccine> vaccines, boolean applyRule) {
        // 找到一个推荐组
        VaccineGroup currentGroup = new VaccineGroup();
        currentGroup.setVaccines(new ArrayList<DBVaccine>());

        vaccines = filterUnfinished(vaccines);

        TreeMap<String, ArrayList<DBVaccine>> groupMap = groupByInoculateTime(vaccines);
        // A single bucket gives the rule nothing to compare, so that case takes the plain
        // earliest-bucket path.
        boolean rule = applyRule && groupMap.size() > 1;
        if (!rule) {
            if (groupMap.size() > 0) {
                currentGroup.setVaccines(groupMap.firstEntry().getValue());
            }
            return currentGroup;
        }
        int counter = 0;
        ArrayList<DBVaccine> lastDosage = null;
        // setVaccines on each pass marks the date stale, so getDayCount below is worked out from
        // this bucket's own first vaccine.
        for (Map.Entry<String, ArrayList<DBVaccine>> item : groupMap.entrySet()) {
            currentGroup.setVaccines(item.getValue());
            int size = currentGroup.getVaccines().size();
            if (size > 0) {
                // Counts the second-kind doses that do not replace a first-kind dose, stopping at
                // the first first-kind dose. Doses of neither kind are passed over and not
                // counted, so such a bucket can never reach exceptFirstCount == size.
                int exceptFirstCount = 0;
                for (DBVaccine vaccine : currentGroup.getVaccines()) {
                    if (vaccine.isTheFirstKind()) {
                        break;
                    } else if (vaccine.isTheSecondKind()) {
                        // 统计未替换一类疫苗的二类疫苗数量，遇到替换一类疫苗的则停止统计
                        if (TextUtils.isEmpty(vaccine.getReplaceIds())) {
                            exceptFirstCount++;
                        } else {
                            // Each replace id is looked up as a VccIdxId of the same child. One id
                            // that points at a first-kind dose stops the count for this bucket.
                            // Non-numeric ids are printed and ignored.
                            String[] ids = vaccine.getReplaceIds().split(",");
                            boolean replaceFirst = false;
                            for (String id : ids) {
                                long idxId = 0;
                                try {
                                    idxId = Long.parseLong(id);
                                    DBVaccine vaccine1 = queryVaccineByIdxId(vaccine.getChildId(), idxId);
                                    if (vaccine1 != null && vaccine1.isTheFirstKind()) {
                                        replaceFirst = true;
                                        break;
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!replaceFirst) {
                                exceptFirstCount++;
                            } else {
                                break;
                            }
                        }
                    }
                }
                int day = currentGroup.getDayCount();
                // Example: bucket A is past and holds only second-kind doses, and bucket B is 5
                // days ahead with a first-kind dose. A sets counter to 1 and lastDosage to A. B
                // has day 5 > 2, so A is shown with partial false. If B were 1 day ahead, B would
                // be shown with partial true.
                if (exceptFirstCount == size && day < 0) {
                    lastDosage = item.getValue();
                    counter++;
                } else if (day > 2 && lastDosage != null) {
                    if (counter > 1) {
                        currentGroup.setPartial(true);
                    } else {
                        currentGroup.setPartial(false);
                    }
                    currentGroup.setVaccines(lastDosage);
                    break;
                } else {
                    // A bucket that is current or near, or comes after no skipped bucket, is shown
                    // itself; partial marks whether earlier second-kind buckets were skipped.
                    currentGroup.setPartial(counter > 0);
                    currentGroup.setVaccines(item.getValue());
                    break;
                }
            }
        }
        // When every bucket is a past second-kind one, the loop ends without a break; the group
        // then holds the last bucket and partial stays false.
        return currentGroup;
    }

    /**
     * 搜索最近一次已经完成的接种组次
     *
     * @param vaccineList 疫苗列表
     */
    public List<DBVaccine> findLastCompleteGroup(List<DBVaccine> vaccineList) {
        // Returns a new empty list for null or empty input, but null when no record has isComplete
        // equal to 1. Otherwise it returns the bucket with the greatest time string.
        List<DBVaccine> list = new ArrayList<>();
        if (vaccineList == null || vaccineList.size() == 0) {
            return list;
        }
        vaccineList = new ArrayList<>(vaccineList);
        List<DBVaccine> completeVaccines = new ArrayList<>();
        for (DBVaccine vaccine : vaccineList) {
            if (vaccine.getIsComplete() == 1) {
                completeVaccines.add(vaccine);
            }
        }
        TreeMap<String, ArrayList<DBVaccine>> completeVaccinesMap = groupByInoculateTime(completeVaccines);
        if (completeVaccinesMap != null && completeVaccinesMap.size() > 0) {
            return completeVaccinesMap.lastEntry().getValue();
        }
        return null;
    }

    /**
     * Compares only the first ten characters of each time, so a value shaped like "yyyy-MM-dd
     * HH:mm:ss" matches the plain date "yyyy-MM-dd". Shorter or null times never match; null
     * arguments give null.
     */
    public ArrayList<DBVaccine> filterByInoculateDate(List<DBVaccine> vaccines, String inoculateTime) {
        if (vaccines == null || inoculateTime == null) {
            return null;
        }
        ArrayList<DBVaccine> list = new ArrayList<>();
        for (DBVaccine vaccine : vaccines) {
            String time = vaccine.getInoculateTime();
            // 获取年月日
            if (time != null && time.length() >= 10) {
                time = time.substring(0, 10);
                if (time.equals(inoculateTime)) {
                    list.add(vaccine);
                }
            }
        }
        return list;
    }

    /**
     * Returns the recommended doses, or every dose when none is recommended, so a non-empty input
     * never yields an empty result.
     */
    public List<DBVaccine> filterRecommended(List<DBVaccine> vaccines) {
        List<DBVaccine> filtered = new ArrayList<>();
        if (vaccines != null && !vaccines.isEmpty()) {
            for (DBVaccine vaccine : vaccines) {
                if (vaccine.isRecommend()) {
                    filtered.add(vaccine);
                }
            }
            if (filtered.isEmpty()) {
                filtered.addAll(vaccines);
            }
        }
        return filtered;
    }

    /**
     * 默认查找约束得疫苗，如果结果为空，则使用根据vccId查找
     *
     * @param childId  孩子id
     * @param vaccines 疫苗列表
     * @return 受限疫苗列表
     */
    public List<DBVaccine> queryReplacedVaccines(long childId, List<DBVaccine> vaccines) {
        // Tries the direct replace ids of the given doses first; only when that finds nothing does
        // it take the two-step route through the child's stored rows with the same vccIds.
        List<DBVaccine> result = queryByReplaceIds(childId, vaccines);
        return result.isEmpty() ? queryVaccinesByVccIds(childId, vaccines) : result;
    }

    /**
     * 根据約束得idx
     *
     * @param childId  孩子id
     * @param vaccines 疫苗列表
     * @return 受限疫苗列表
     */
    public List<DBVaccine> queryByReplaceIds(long childId, List<DBVaccine> vaccines) {
        // Gathers the distinct replace ids from all given doses and fetches the child's rows whose
        // VccIdxId is among them. Unlike the single-row queries, it catches no exception, so
        // database errors reach the caller.
        List<DBVaccine> list = new ArrayList<>();
        if (vaccines != null && vaccines.size() > 0) {
            List<String> idxList = new ArrayList<>();
            for (DBVaccine vaccine : vaccines) {
                if (!StringUtils.isEmpty(vaccine.getReplaceIds())) {
                    String[] idxArray = vaccine.getReplaceIds().split(",");
                    for (String idx : idxArray) {
                        if (!idxList.contains(idx)) {
                            idxList.add(idx);
                        }
                    }
                }
            }
            return DBFactory.sharedSessions()
                    .getDBVaccineDao()
                    .queryBuilder()
                    .where(DBVaccineDao.Properties.ChildId.eq(childId), DBVaccineDao.Properties.VccIdxId.in(idxList)).list();
        }
        return list;
    }

    /**
     * 根据疫苗id列表查询疫苗
     *
     * @param childId 孩子id
     * @param vaccines 疫苗列表
     * @return 返回疫苗列表
     */
    private List<DBVaccine> queryVaccinesByVccIds(long childId, List<DBVaccine> vaccines) {
        // Two steps: load the child's stored rows whose vccId matches any given dose, then gather
        // those rows' replace ids and fetch the rows with those VccIdxIds. Exceptions are not
        // caught here.
        List<DBVaccine> list = new ArrayList<>();
        if (vaccines == null || vaccines.isEmpty()) {
            return list;
        }
        List<String> vccs = new ArrayList<>();
        for (DBVaccine vaccine : vaccines) {
            // vccid取出
            if (!StringUtils.isEmpty(vaccine.getVccId()) && !vccs.contains(vaccine.getVccId())) {
                vccs.add(vaccine.getVccId());
            }
        }
        List<DBVaccine> appliedVaccines = DBFactory.sharedSessions()
                .getDBVaccineDao()
                .queryBuilder()
                .where(
                        DBVaccineDao.Properties.ChildId.eq(childId),
                        DBVaccineDao.Properties.VccId.in(vccs),
                        new WhereCondition.StringCondition(" 1=1 GROUP BY ? ", DBVaccineDao.Properties.VccId.columnName))
                .list();
        // The vccs list is cleared and reused to gather replace ids, so after this point it no
        // longer holds vccIds.
        vccs.clear();

        for (DBVaccine vaccine : appliedVaccines) {
            // 取出被替换的idx
            if (!StringUtils.isEmpty(vaccine.getReplaceIds())) {
                String replaceIds[] = vaccine.getReplaceIds().split(",");
                for (String id : replaceIds) {
                    if (!vccs.contains(id)) {
                        vccs.add(id);
                    }
                }
            }
        }
        return DBFactory.sharedSessions()
                .getDBVaccineDao()
                .queryBuilder()
                .where(DBVaccineDao.Properties.ChildId.eq(childId), DBVaccineDao.Properties.VccIdxId.in(vccs)).list();
    }

    /**
     * Joins the vaccine names with newlines when fold is set, or with "、" otherwise. A null name
     * is left out, but its separator is still written. With displayFee, a fee tag image follows
     * each name.
     */
    public static CharSequence buildDisplayText(List<DBVaccine> vaccines, boolean fold, boolean displayFee) {
        if (vaccines == null || vaccines.size() == 0) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int count = vaccines.size();
        for (int i = 0; i < count; i++) {
            DBVaccine vaccine = vaccines.get(i);
            if (vaccine.getVccName() != null) {
                builder.append(vaccine.getVccName());
            }
            if (displayFee) {
                if (vaccine.isFree()) {
                    // Seven characters are appended, three spaces and the bracketed label. The
                    // span covers start+2 to the end, that is the third space and the label, so
                    // the tag image shows after a two-space gap.
                    int start = builder.length();
                    builder.append("   (免费)");
                    Drawable freeTag = YeemiaoApp.getContext().getResources().getDrawable(R.drawable.icon_tag_free);
                    freeTag.setBounds(0, 0, freeTag.getIntrinsicWidth(), freeTag.getIntrinsicHeight());
                    VerticalImageSpan tagImageSpan = new VerticalImageSpan(freeTag);
                    builder.setSpan(tagImageSpan, start + 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    int start = builder.length();
                    builder.append("   (自费)");
                    Drawable freeTag = YeemiaoApp.getContext().getResources().getDrawable(R.drawable.icon_tag_unfree);
                    freeTag.setBounds(0, 0, freeTag.getIntrinsicWidth(), freeTag.getIntrinsicHeight());
                    VerticalImageSpan tagImageSpan = new VerticalImageSpan(freeTag);
                    builder.setSpan(tagImageSpan, start + 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (i != count - 1) {
                if (fold) {
                    builder.append("\n");
                } else {
                    builder.append("、");
                }
            }
        }
        return builder;
    }

    /**
     * Holds the chosen doses plus a date, a day count and flags for the UI. The date and day count
     * follow the first vaccine until setInoculateDate fixes them.
     */
    public static class VaccineGroup {

        public static final int MODE_FILTERED = 0;

        public static final int MODE_RAW = 1;

        private boolean partial = false;
        private ArrayList<DBVaccine> vaccines;
        private String inoculateDate;
        private int dayCount;
        private boolean loading = false;
        /**
         * Starts true and is reset by every setVaccines, so the next date read recomputes from the
         * new list unless setInoculateDate has been called since.
         */
        private boolean dateStale = true;
        private int mode = MODE_FILTERED;

        public boolean isPartial() {
            return partial;
        }

        public void setPartial(boolean partial) {
            this.partial = partial;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        /**
         * Past means a negative day count from getDaysFromToday. A group with no date, such as an
         * empty one, never counts as past.
         */
        public boolean isPastDate() {
            String time = getInoculateDate();
            if (time == null) {
                return false;
            }
            return DateUtils2.getDaysFromToday(time, "yyyy-MM-dd") >= 0 ? false : true;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        public void setVaccines(ArrayList<DBVaccine> vaccines) {
            this.vaccines = vaccines;
            this.dateStale = true;
        }

        public ArrayList<DBVaccine> getVaccines() {
            return vaccines;
        }

        public boolean hasVaccines() {
            return vaccines != null && vaccines.size() > 0;
        }

        /**
         * Recomputes only when stale or unset, and only when there is a first vaccine. An empty
         * group keeps a null date and a day count of 0.
         */
        private void refreshDate() {
            if (dateStale || inoculateDate == null) {
                if (vaccines != null && vaccines.size() > 0) {
                    setInoculateDate(DateUtils2.convertDateFormat(vaccines.get(0).getInoculateTime(), "yyyy-MM-dd", "yyyy-MM-dd"));
                }
            }
        }

        /**
         * The day count is worked out here and nowhere else, so the date and the count always
         * change together.
         */
        public void setInoculateDate(String inoculateDate) {
            this.inoculateDate = inoculateDate;
            this.dayCount = DateUtils2.getDaysFromToday(this.inoculateDate, "yyyy-MM-dd");
            this.dateStale = false;
        }

        public String getInoculateDate() {
            refreshDate();
            return inoculateDate;
        }

        public int getDayCount() {
            refreshDate();
            return dayCount;
        }

        /**
         * True as soon as any dose has a source type of 1 or 2.
         */
        public boolean hasSpecialSource() {
            if (vaccines != null) {
                for (DBVaccine vaccine : vaccines) {
                    if (vaccine.getSrcType() == 1) {
                        return true;
                    } else if (vaccine.getSrcType() == 2) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Filtered groups show only recommended doses, falling back to all of them through
         * filterRecommended; raw groups return their list as is.
         */
        public List<DBVaccine> getDisplayVaccines() {
            if (mode == MODE_RAW) {
                return vaccines;
            }
            return VaccineManager.getInstance().filterRecommended(vaccines);
        }

    }

    /**
     * Sorts vaccinated doses first, then by ascending clsType, then by inoculation time string
     * when both have one, then by vccId, and for the same vccId by idx.
     */
    private static class VaccineComparator implements Comparator<DBVaccine> {

        @Override
        public int compare(DBVaccine p1, DBVaccine p2) {
            if (p1.isVaccinated() && !p2.isVaccinated()) {
                return -1;
            }
            if (!p1.isVaccinated() && p2.isVaccinated()) {
                return 1;
            }

            if (p1.getClsType() != p2.getClsType()) {
                return p1.getClsType() > p2.getClsType() ? 1 : -1;
            }
            // If only one of the two has a time, this step is skipped and the order falls through
            // to vccId. That step assumes vccId is not null.
            if (p1.getInoculateTime() != null && p2.getInoculateTime() != null) {
                return p1.getInoculateTime().compareTo(p2.getInoculateTime());
            }
            // Example: two doses with the same vccId and idx 1 and 2 sort as 1 then 2.
            if (p1.getVccId().equals(p2.getVccId())) {
                return p1.getIdx() == p2.getIdx() ? 0 : p1.getIdx() > p2.getIdx() ? 1 : -1;
            }
            return p1.getVccId().compareTo(p2.getVccId());
        }
    }

    /**
     * Finishes a checkConsent request for one child: consent is true when any returned entry has
     * isHave set.
     */
    private static class CheckConsentTmpResponseListener extends TypedApiCallback<List<ResultCheckConsentTmp>> {

        private Long childId;

        CheckConsentTmpResponseListener(Long childId) {
            this.childId = childId;
        }

        @Override
        public void onSuccess(ApiResponse<List<ResultCheckConsentTmp>> response) {
            // Reads the holder that checkConsent registered under the same child id before
            // starting the request.
            ManagerCallbacks<Boolean> callbacks = getInstance().consentCallbacks.get(childId);
            boolean checked = false;
            if (response.getData() != null) {
                for (ResultCheckConsentTmp tmp : response.getData()) {
                    if (tmp.isHave) {
                        checked = true;
                        break;
                    }
                }
            }
            // The cache is filled before callers are notified, so a checkConsent call made during
            // notification already sees the new value. A null data list caches false.
            getInstance().consentCache.put(childId, checked);
            callbacks.notifySuccess(checked, false);
        }

        @Override
        public void onError(ApiException error) {
            ManagerCallbacks<Boolean> callbacks = getInstance().consentCallbacks.get(childId);
            callbacks.notifyError(1000000, error.getDetail());
        }
    }

    /**
     * Finishes loadConsentUrl for one key; only a non-null URL is cached, but callers are notified
     * either way.
     */
    private static class SelfCheckingUrlResponseListener extends TypedApiCallback<String> {

        private String key;

        SelfCheckingUrlResponseListener(String key) {
            this.key = key;
        }

        @Override
        public void onSuccess(ApiResponse<String> response) {
            final String url = response.getData();

            final VaccineManager manager = VaccineManager.getInstance();
            if (url != null) {
                manager.urlCache.put(key, url);
            }
            ManagerCallbacks<String> callbacks = manager.urlCallbacks.get(key);
            callbacks.notifySuccess(url, false);
        }

        @Override
        public void onError(ApiException error) {
            ManagerCallbacks<String> callbacks = getInstance().urlCallbacks.get(key);
            callbacks.notifyError(1000000, error.getDetail());
        }
    }

    /**
     * Finishes loadVaccineDetail: the detail is stored under the child id, then the callers
     * waiting on the child-and-vccId key are notified.
     */
    private static class ConsentUrlResponseListener extends TypedApiCallback<DBVaccineDetail> {

        private String cacheKey;
        private Long childId;

        ConsentUrlResponseListener(Long childId, String cacheKey) {
            this.cacheKey = cacheKey;
            this.childId = childId;
        }

        @Override
        public void onSuccess(final ApiResponse<DBVaccineDetail> response) {
            DBVaccineDetail result = response.getData();
            getInstance().saveVaccineDetail(childId, result);
            ManagerCallbacks<DBVaccineDetail> callbacks = getInstance().detailCallbacks.get(cacheKey);
            callbacks.notifySuccess(result, false);
        }

        @Override
        public void onError(ApiException error) {
            ManagerCallbacks<DBVaccineDetail> callbacks = getInstance().detailCallbacks.get(cacheKey);
            callbacks.notifyError(1000000, error.getDetail());
        }

    }

    /**
     * In-memory results kept for the life of the singleton; nothing in this class removes entries.
     */
    private Map<String, String> urlCache = new ConcurrentHashMap<>();
    private Map<Long, Boolean> consentCache = new ConcurrentHashMap<>();

    /**
     * One ManagerCallbacks holder per key collects every caller waiting on the same request, so
     * repeat calls while one is loading do not start another.
     */
    private final ConcurrentHashMap<Long, ManagerCallbacks<Boolean>> consentCallbacks = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, ManagerCallbacks<DBVaccineDetail>> detailCallbacks = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, ManagerCallbacks<String>> urlCallbacks = new ConcurrentHashMap<>();

    /**
     * A cached answer goes to this caller at once with the flag true. The method then still
     * registers the caller and may start a network check, so the caller can hear a second, fresh
     * result.
     */
    public void checkConsent(Long childId, LoadCallback<Boolean> callback) {
        if (consentCache.containsKey(childId)) {
            callback.onSuccess(1000000, consentCache.get(childId), true);
        }
        ManagerCallbacks<Boolean> callbacks = consentCallbacks.get(childId);
        if (callbacks == null) {
            callbacks = new ManagerCallbacks<>();
            consentCallbacks.put(childId, callbacks);
        }
        // The caller is added before the loading check, so a caller that arrives during a request
        // is notified by that request's listener.
        callbacks.addCallback(callback);
        if (callbacks.isLoading()) {
            return;
        }
        // Marks the holder busy before the request is sent, so calls made before the response
        // arrives only join the waiting list.
        callbacks.startLoading();
        VaccineConsentApi.checkConsentTmp(null, childId, new CheckConsentTmpResponseListener(childId));
    }

    /**
     * Answers from the database row when there is one, then still refreshes from the network under
     * a string key.
     */
    public void loadVaccineDetail(Long childId, String vccId, LoadCallback<DBVaccineDetail> callback) {
        // Example: child 42 and vcc "abc" give "42_abc"; a null child gives "_abc".
        String cacheKey = String.format("%1$s_%2$s", childId == null ? "" : childId.toString(), vccId);
        // The child id goes in the region position, the same value ConsentUrlResponseListener
        // saves under. A null child id makes this lookup return null.
        DBVaccineDetail result = VaccineManager.getInstance().queryVaccineDetail(childId, vccId);
        if (result != null) {
            callback.onSuccess(1000000, result, true);
        }
        ManagerCallbacks<DBVaccineDetail> callbacks = detailCallbacks.get(cacheKey);
        if (callbacks == null) {
            callbacks = new ManagerCallbacks<>();
            detailCallbacks.put(cacheKey, callbacks);
        }
        callbacks.addCallback(callback);
        if (callbacks.isLoading()) {
            return;
        }
        callbacks.startLoading();
        VaccineConsentApi.getConsentUrl(null, childId, vccId, new ConsentUrlResponseListener(childId, cacheKey));
    }

    /**
     * Unlike the other two loaders, a cache hit returns right away and no request is made. A null
     * child id uses the empty-string key.
     */
    public void loadConsentUrl(Long childId, LoadCallback<String> callback) {
        final String key = childId == null ? "" : childId.toString();

        if (urlCache.containsKey(key)) {
            callback.onSuccess(1000000, urlCache.get(key), true);
            return;
        }

        ManagerCallbacks<String> callbacks = urlCallbacks.get(key);
        if (callbacks == null) {
            callbacks = new ManagerCallbacks<>();
            urlCallbacks.put(key, callbacks);
        }
        callbacks.addCallback(callback);
        if (callbacks.isLoading()) {
            return;
        }
        callbacks.startLoading();
        AdvertisementApi.getSelfCheckingUrl(null, childId, new SelfCheckingUrlResponseListener(key));
    }
}
