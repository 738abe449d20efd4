/*
 * Static helpers for a child's DBVaccine records: status checks that read integer flags, a day
 * count from a date string, DAO reads and writes through the session from DBFactory, and selection
 * of upcoming or last vaccine groups. The selection methods first filter the records. They then
 * group them in a TreeMap keyed by inoculate-time string, whose ascending key order matches date
 * order for yyyy-MM-dd strings, and return one group. Most persistence methods catch exceptions,
 * print them and return null or do nothing. Only update(DBVaccine, true) posts a ChildVaccineEvent
 * on the default EventBus, and only after the row is written.
 */
package com.evrodor.yeemiao.util;

import com.evrodor.common.util.StringUtils;

import com.evrodor.yeemiao.event.ChildVaccineEvent;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.dao.DBVaccineDao;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.db.dao.DBVaccineDetailDao;
import com.evrodor.module.base.model.vo.Child;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 疫苗相关服务
 */
public class VaccineUtils {

    public static final int VERSION = 1;
    /**
     * 疫苗状态，正常状态
     */
    public static final int STATES_NORMAL = 0;

    public static final int GAV_VACCINE = 1;//国家免疫计划疫苗
    /**
     * Compared with getClsType() in findRecentUnInoculateVaccines, where only groups made entirely
     * of these records can be skipped as overdue.
     */
    public static final int PAY_VACCINE = 2;//自费疫苗

    /**
     * A single stateless instance shared by every caller of getComparator. Example: two
     * unvaccinated records with clsType 1 and 2 sort clsType 1 first before times are looked at.
     * Inoculate times are strings, so compareTo orders them character by character.
     */
    private static Comparator<DBVaccine> vaccineComparable = new Comparator<DBVaccine>() {
        @Override
        public int compare(DBVaccine lhs, DBVaccine rhs) {
            // Ordering: vaccinated records first, then lower clsType, then by inoculate time. A
            // record with no time sorts after one with a time; when both times are null, fall back
            // to vccId and then idx.
            int result = 1;
            // Completion status decides first, so a vaccinated record with a higher clsType still
            // sorts ahead of an unvaccinated one.
            if (VaccineUtils.isVaccinated(lhs) && !VaccineUtils.isVaccinated(rhs)) {
                result = -1;
            } else if (!VaccineUtils.isVaccinated(lhs) && VaccineUtils.isVaccinated(rhs)) {
                result = 1;
            } else {
                if (lhs.getClsType() != rhs.getClsType()) {
                    if (lhs.getClsType() > rhs.getClsType()) {
                        result = 1;
                    } else {
                        result = -1;
                    }
                } else {
                    // A null time on just one side puts the untimed record last, so a timed record
                    // never compares against an untimed one by date.
                    if (lhs.getInoculateTime() == null && rhs.getInoculateTime() == null) {
                        // Both times are null here, so vccId and then idx give a stable order;
                        // result 0 only when both match.
                        if (lhs.getVccId().equals(rhs.getVccId())) {
                            if (lhs.getIdx() == rhs.getIdx()) {
                                result = 0;
                            } else if (lhs.getIdx() > rhs.getIdx()) {
                                result = 1;
                            } else {
                                result = -1;
                            }
                        } else {
                            result = lhs.getVccId().compareTo(rhs.getVccId());
                        }

                    } else if (lhs.getInoculateTime() == null) {
                        result = 1;
                    } else if (rhs.getInoculateTime() == null) {
                        result = -1;
                    } else {
                        result = lhs.getInoculateTime().compareTo(rhs.getInoculateTime());
                    }
                }
            }
            return result;
        }
    };

    /**
     * Returns the same shared comparator on every call.
     */
    public static Comparator<DBVaccine> getComparator() {
        return vaccineComparable;
    }


    /**
     * 判断疫苗是否已接种
     */
    public static boolean isVaccinated(DBVaccine vaccine) {
        // Only 1 counts as vaccinated, and isUnVaccinated only accepts 0, so any other value makes
        // both checks false.
        return vaccine.getIsComplete() == 1;
    }

    /**
     * 判断疫苗是否未接种
     */
    public static boolean isUnVaccinated(DBVaccine vaccine) {
        return vaccine.getIsComplete() == 0;
    }

    /**
     * 判断疫苗是否已加锁（和服务端已同步）
     */
    public static boolean isLocked(Child child, DBVaccine vacc) {
        // The result depends only on the child's synchronized flag; the vaccine argument is not
        // read.
        return child.isSynchronized();
    }

    /**
     * 判断是否为加强针
     */
    public static boolean isStrengthen(DBVaccine vaccine) {
        return vaccine.getInocProperty() == 2;
    }

    /**
     * 判断疫苗是否已更换
     */
    public static boolean hasReplaced(DBVaccine vaccine) {
        // True when isReplace is 0, so getUnInoculateVaccines keeps only records whose isReplace
        // is non-zero.
        return vaccine.getIsReplace() == 0;
    }

    public static boolean isRecommend(DBVaccine vacc) {
        return vacc.getIsRecommend() == 1;
    }

    public static boolean isMockLog(DBVaccine vacc) {
        return vacc.getIsMockLog() == 1;
    }

    /**
     * 判断是否已过接种时间
     */
    public static boolean isInoculateTimeExpire(DBVaccine vaccine) {
        Date date = null;
        try {
            // A parse failure is printed and leaves date null, and a null date counts as expired
            // in the return below.
            date = TimeUtils.parse(vaccine.getMinInoculateTime(), "yyyy-MM-dd");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date == null || new Date().after(date);
    }

    /**
     * 计算接种剩余天数
     */
    public static int calLeftDays(DBVaccine vaccine) {
        return calLeftDays(vaccine.getInoculateTime());
    }

    /**
     * Truncates now to the hour, minute and second but keeps its milliseconds. The ±1000 ms nudge
     * pushes the difference away from zero before truncating division. Example: a date 86,400,000
     * ms after the truncated midnight with 300 ms left over gives 86,399,700 + 1000 ms, which is
     * 86,400 s and so 1 day; without the nudge it would be 86,399 s and 0 days. A date on the same
     * day gives 0. The parsed date is used without a null check, so the time must parse.
     */
    public static int calLeftDays(String time) {
        Date now = new Date();
        now.setHours(0);
        now.setMinutes(0);
        now.setSeconds(0);
        Date date = TimeUtils.parse(time, "yyyy-MM-dd");
        long leftSeconds;
        if (date.after(now)) {
            leftSeconds = (date.getTime() - now.getTime() + 1000) / 1000;
        } else {
            leftSeconds = (date.getTime() - now.getTime() - 1000) / 1000;
        }
        return (int) (leftSeconds / (60 * 60 * 24));
    }

    // ------------------------------------------------

    public static void updateStateToNormal(DBVaccine vacc) {
        // Writes only when the state actually changes. The in-memory object is changed before the
        // DB update, so a failed update leaves it differing from the stored row.
        if (vacc.getStates() != STATES_NORMAL) {
            vacc.setStates(STATES_NORMAL);
            try {
                DBVaccineDao adapter = DBFactory.sharedSessions().getDBVaccineDao();
                adapter.update(vacc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the query throws, otherwise the matching rows, possibly none.
     */
    public static List<DBVaccine> query(Long childId) {
        List<DBVaccine> results = null;
        try {
            DBVaccineDao adapter = DBFactory.sharedSessions().getDBVaccineDao();
            results = adapter.queryBuilder().where(DBVaccineDao.Properties.ChildId.eq(childId)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    public static List<DBVaccine> query(Child child) {
        List<DBVaccine> results = null;
        // A null child skips the query and returns null, the same as a failed query.
        if (child != null) {
            try {
                DBVaccineDao adapter = DBFactory.sharedSessions().getDBVaccineDao();
                results = adapter.queryBuilder().where(DBVaccineDao.Properties.ChildId.eq(child.getId())).list();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    public static DBVaccine query(String yeemiaoLogId) {
        DBVaccine result = null;
        try {
            DBVaccineDao adapter = DBFactory.sharedSessions().getDBVaccineDao();
            // If more than one row has this vccId, unique() fails and the catch returns null.
            result = adapter.queryBuilder().where(DBVaccineDao.Properties.VccId.eq(yeemiaoLogId)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void update(DBVaccine vacc, boolean fireUpdateEvent) {
        try {
            DBVaccineDao adapter = DBFactory.sharedSessions().getDBVaccineDao();
            adapter.update(vacc);
            // The event is posted only when the update did not throw; its child id lets listeners
            // reload that child's records.
            if (fireUpdateEvent) {
                EventBus.getDefault().post(new ChildVaccineEvent(2, vacc.getChildId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DBVaccineDetail queryDetail(String yeemiaoLogId) {
        DBVaccineDetail result = null;
        try {
            DBVaccineDetailDao adapter = DBFactory.sharedSessions().getDBVaccineDetailDao();
            // The current schema keys details by row id; the vaccine code is the VCC_ID column.
            List<DBVaccineDetail> details = adapter.queryBuilder()
                    .where(DBVaccineDetailDao.Properties.VccId.eq(yeemiaoLogId)).list();
            // Takes the first of possibly several matches; returns null when none match or the
            // query throws.
            if (details.size() > 0) {
                result = details.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void update(long childId, List<DBVaccine> vaccines) {
        // An empty or null list returns before the delete, so the child's stored records stay
        // untouched.
        if (vaccines == null || vaccines.size() == 0) {
            return;
        }
        DBVaccineDao adapter = DBFactory.sharedSessions().getDBVaccineDao();
        try {
            // 替换该儿童的全部疫苗记录
            for (DBVaccine vacc : vaccines) {
                // Child ids are set before the insert so every new row belongs to this child.
                vacc.setChildId(childId);
            }
            // Deletes every stored row for the child before inserting, so records missing from the
            // new list disappear.
            adapter.queryBuilder().where(DBVaccineDao.Properties.ChildId.eq(childId)).buildDelete().executeDeleteWithoutDetachingEntities();
            adapter.insertOrReplaceInTx(vaccines);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertOrUpdateDetail(DBVaccineDetail detail) {
        try {
            DBVaccineDetailDao adapter = DBFactory.sharedSessions().getDBVaccineDetailDao();
            // Replaces any stored detail with the same key instead of failing on a duplicate.
            adapter.insertOrReplace(detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 列表转成treeMap
     */
    public static TreeMap<String, List<DBVaccine>> list2TreeMap(List<DBVaccine> logs) {
        // Null input gives a null map, not an empty one. Records with a null inoculate time are
        // dropped. Records sharing a time string share one list in input order. Example: records
        // with times A, A and null give one key A holding two records.
        TreeMap<String, List<DBVaccine>> map = new TreeMap<>();
        if (logs == null) {
            map = null;
        } else {
            for (DBVaccine log : logs) {
                String inocTime = log.getInoculateTime();
                if (inocTime != null) {
                    List<DBVaccine> tmpList = map.get(inocTime);
                    if (tmpList == null) {
                        tmpList = new ArrayList<>();
                        map.put(inocTime, tmpList);
                    }
                    tmpList.add(log);
                }
            }
        }
        return map;
    }

    /**
     * 获取未接种过的疫苗列表
     */
    private static List<DBVaccine> getUnInoculateVaccines(List<DBVaccine> logs) {
        List<DBVaccine> unVaccinatedItems;
        if (logs == null || logs.size() == 0) {
            unVaccinatedItems = new ArrayList<>();
        } else {
            // Iterates a copy, so the caller's list is only read. The result keeps input order.
            List<DBVaccine> vaccinatedItems = new ArrayList<>(logs);
            unVaccinatedItems = new ArrayList<>();
            Iterator<DBVaccine> iterator = vaccinatedItems.listIterator();
            while (iterator.hasNext()) {
                DBVaccine item = iterator.next();
                // 已替换的排除
                if (!isVaccinated(item) && !hasReplaced(item)) {
                    unVaccinatedItems.add(item);
                }
            }
        }
        return unVaccinatedItems;
    }

    /**
     * 计算出推荐的疫苗列表
     *
     * @param logs 所有的疫苗接种日志
     */
    public static List<DBVaccine> findNextVaccines(List<DBVaccine> logs) {
        List<DBVaccine> planVaccines = new ArrayList<>();
        // getUnInoculateVaccines never returns null, so the map here is never null.
        TreeMap<String, List<DBVaccine>> unVaccinatedMap = list2TreeMap(getUnInoculateVaccines(logs));

        for (Map.Entry<String, List<DBVaccine>> entry : unVaccinatedMap.entrySet()) {
            List<DBVaccine> value = entry.getValue();
            if (value.size() > 0) {
                DBVaccine first = value.get(0);
                // All records in a group share the key's time, so the first record's day count
                // stands for the whole group.
                int leftDays = VaccineUtils.calLeftDays(first);
                // Returns the earliest group due today or later. Example: groups at -3, 0 and 5
                // days give the 0-day group. If all groups are overdue, the result is an empty
                // list.
                if (leftDays >= 0) {
                    planVaccines = value;
                    break;
                }
            }

        }

        return planVaccines;
    }

    /**
     * 计算出推荐的疫苗列表
     *
     * @param logs 所有的疫苗接种日志
     */
    public static List<DBVaccine> findRecentUnInoculateVaccines(List<DBVaccine> logs, boolean needSkipOverdue) {
        List<DBVaccine> planVaccines = new ArrayList<>();
        TreeMap<String, List<DBVaccine>> unVaccinatedMap = list2TreeMap(getUnInoculateVaccines(logs));
        // The skip logic runs only with two or more groups; with a single group, the else branch
        // returns it even if overdue.
        if (needSkipOverdue && unVaccinatedMap.size() > 1) {
            StringBuffer skipIds = new StringBuffer();
            Set<Map.Entry<String, List<DBVaccine>>> set = unVaccinatedMap.entrySet();
            Iterator<Map.Entry<String, List<DBVaccine>>> iter = set.iterator();
            List<DBVaccine> lastSkipOverdueVaccine = null;
            while (iter.hasNext()) {
                Map.Entry<String, List<DBVaccine>> entry = iter.next();
                // Assigned on each pass, so if every group is skipped, the loop ends still holding
                // the last group visited.
                planVaccines = entry.getValue();
                int len  = planVaccines.size();
                if (len > 0) {
                    int count = 0;
                    StringBuffer ids = new StringBuffer();
                    // The s and e markers bound each id sequence, so a sequence like s1,e is not
                    // found inside s11,e.
                    ids.append("s");
                    for (DBVaccine vacc : planVaccines) {
                        if (PAY_VACCINE == vacc.getClsType() && StringUtils.isEmpty(vacc.getReplaceIds())) {
                            ids.append(vacc.getVccId());
                            ids.append(",");
                            count++;
                        }
                    }
                    ids.append("e");
                    DBVaccine first = planVaccines.get(0);
                    int leftDays = VaccineUtils.calLeftDays(first);
                    // A group is skipped only when it is overdue and every record in it is a
                    // PAY_VACCINE with empty replaceIds.
                    if (count == len && leftDays < 0) {
                        // A repeated id sequence is not stored again, so the earliest overdue
                        // group with that sequence stays remembered.
                        if (skipIds.indexOf(ids.toString()) == -1) {// 过滤掉已经存在于跳过列表的字符串
                            lastSkipOverdueVaccine = entry.getValue();
                            skipIds.append(ids);
                        }
                        continue;
                    }

                    // Example: a skipped group at -10 days and a next group at 5 days return the
                    // skipped group; a next group at 1 day returns itself.
                    if (leftDays > 2 && lastSkipOverdueVaccine != null) {// 当前这组还有2天以上时，取最后一组被跳过的过期自费疫苗
                        planVaccines = lastSkipOverdueVaccine;
                    } else {// 否则取当前这一组
                        planVaccines = entry.getValue();
                    }
                    break;
                }
            }
        } else if (unVaccinatedMap.size() > 0) {
            // Without skipping, returns the earliest group, or the empty list when nothing is left
            // to inoculate.
            planVaccines = unVaccinatedMap.firstEntry().getValue();
        }

        return planVaccines;
    }

    /**
     * 获取最后的一次已完成的疫苗接种列表
     */
    public static List<DBVaccine> findLastCompleteVaccines(List<DBVaccine> logs) {
        List<DBVaccine> lastVaccines = new ArrayList<>();
        List<DBVaccine> vaccinatedItems;
        // Null or empty input returns an empty list.
        if (logs == null || logs.size() == 0) {
            vaccinatedItems = lastVaccines;
        } else {
            vaccinatedItems = new ArrayList<>();
            for (DBVaccine item : logs) {
                // Same test as isVaccinated: only isComplete 1 counts.
                if (item.getIsComplete() == 1) {
                    vaccinatedItems.add(item);
                }
            }
            TreeMap<String, List<DBVaccine>> vaccinatedMap = list2TreeMap(vaccinatedItems);
            if (vaccinatedMap != null) {
                if (vaccinatedMap.size() > 0) {
                    // The greatest time key is the latest completed group. If no completed record
                    // has a time, the method returns null rather than an empty list.
                    lastVaccines = vaccinatedMap.lastEntry().getValue();
                } else {
                    lastVaccines = null;
                }
            }
        }

        return lastVaccines;
    }

    /**
     * 通过日期查询该日期下的所有疫苗
     *
     * @param list 所有的疫苗
     * @param date 接种日期
     */
    public static List<DBVaccine> findVaccinesByDate(List<DBVaccine> list, String date) {
        List<DBVaccine> result = null;
        // A null list or date returns null; otherwise the result is a list, possibly empty.
        if (list != null && date != null) {
            result = new ArrayList<>();
            for (DBVaccine item : list) {
                // Compares only the first ten characters, the date part. A record with a null time
                // is skipped; a shorter time throws here.
                if (item.getInoculateTime() != null && item.getInoculateTime().substring(0, 10).equals(date)) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
