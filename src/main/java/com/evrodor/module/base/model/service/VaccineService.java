/*
 * Stores and reads a child's vaccine records in a greenDAO database, groups unfinished vaccines by
 * inoculation day to pick which group a screen should show, and fetches per-child detail and URLs
 * from a remote API. Picking methods run filterUnfinished, then groupByInoculateDate, then walk
 * the ascending day groups and wrap the chosen one in a VaccineSchedule, whose date and day offset
 * are derived lazily from its first vaccine. A single lazily created instance owns the maps of
 * pending network requests, and the static response listeners reach them through getInstance. Most
 * database calls catch and print exceptions and then return null or an empty list.
 */
package com.evrodor.module.base.model.service;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBNextPlan;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.db.dao.DBNextVaccineDao;
import com.evrodor.module.base.model.db.dao.DBVaccineDao;
import com.evrodor.module.base.model.db.dao.DBVaccineDetailDao;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.R;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class VaccineService {
    /**
     * Equals VaccineSchedule.TYPE_NEXT and the value getNextVaccineSchedule falls back to when the
     * stored data source is 0.
     */
    public static final int DEFAULT_DATA_SOURCE = 1;

    private static VaccineService instance;

    private VaccineService() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances and split the
     * request maps between them.
     */
    public static synchronized VaccineService getInstance() {
        if (instance == null) {
            instance = new VaccineService();
        }
        return instance;
    }

    /**
     * Each call returns a new comparator; it holds no state, so sharing one would behave the same.
     */
    public static Comparator<DBVaccine> getVaccineComparator() {
        return new VaccineComparator();
    }

    /**
     * One group of vaccines, normally sharing an inoculation day, plus display state; the date is
     * taken from the first vaccine on demand rather than stored by callers.
     */
    public static class VaccineSchedule {
        /**
         * The state field holds one of these values or, through getNextVaccineSchedule, a stored
         * data source; any value other than 1 or 2 reads as none in hasState and isTypeNone, yet
         * getDisplayVaccines filters only when the state is exactly 0.
         */
        public final static int TYPE_NONE = 0x0;
        public final static int TYPE_NEXT = 0x1;
        public final static int TYPE_PAST = 0x01 << 1;

        private String date;
        /**
         * Days from today for date, as returned by DateUtils2.getDaysFromToday; negative means the
         * date has passed and 0 means today.
         */
        private int dateCompare;
        private ArrayList<DBVaccine> vaccines;
        /**
         * Set by the pick methods when earlier past groups were passed over on the way to the
         * returned group.
         */
        private boolean flagged = false;
        private boolean loaded = false;
        /**
         * True after setVaccines so the next getDate or getDateCompare re-derives the date from
         * the new first vaccine.
         */
        private boolean dateDirty = true;

        private int state = TYPE_NONE;

        public boolean getFlagged() {
            return flagged;
        }

        public void setFlagged(boolean flagged) {
            this.flagged = flagged;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public boolean hasState() {
            return state == TYPE_NEXT || state == TYPE_PAST;
        }

        public boolean isTypeNext() {
            return state == TYPE_NEXT;
        }

        public boolean isTypePast() {
            return state == TYPE_PAST;
        }

        public boolean isTypeNone() {
            return !hasState();
        }

        /**
         * A null date gives false, so a schedule with no vaccines never counts as past.
         */
        public boolean isDateBeforeToday() {
            String date = getDate();
            return date != null && DateUtils2.getDaysFromToday(date, "yyyy-MM-dd") < 0;
        }

        /**
         * Package-private, so only code in this package, such as getNextVaccineSchedule, changes
         * the state.
         */
        void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /**
         * The list is kept by reference, so later additions show up; getNextVaccineSchedule relies
         * on this when it fills the list after setting it.
         */
        public void setVaccines(ArrayList<DBVaccine> vaccines) {
            this.vaccines = vaccines;
            dateDirty = true;
        }

        public ArrayList<DBVaccine> getVaccines() {
            return vaccines;
        }

        public boolean hasVaccines() {
            return vaccines != null && vaccines.size() > 0;
        }

        /**
         * With a null or empty list nothing changes: date stays as it was and dirty stays set, so
         * a fresh schedule with no vaccines reports a null date and a dateCompare of 0, the same
         * as today.
         */
        private void ensureDateParsed() {
            if (dateDirty || date == null) {
                if (vaccines != null && vaccines.size() > 0) {
                    DBVaccine vaccine = vaccines.get(0);
                    String date = vaccine.getInoculateTime();
                    // Converting between the same pattern normalises a longer timestamp to its day
                    // part. For example, "2019-05-01 08:00:00" becomes "2019-05-01", as far as
                    // DateUtils2.convertDateFormat does that.
                    setDate(DateUtils2.convertDateFormat(date, "yyyy-MM-dd", "yyyy-MM-dd"));
                }
            }
        }

        /**
         * Computes dateCompare at once and clears the dirty mark, so a date set here stays until
         * setVaccines is called again, even if it differs from the first vaccine's time.
         */
        public void setDate(String date) {
            this.date = date;
            this.dateCompare = DateUtils2.getDaysFromToday(date, "yyyy-MM-dd");
            dateDirty = false;
        }

        public String getDate() {
            ensureDateParsed();
            return date;
        }

        public int getDateCompare() {
            ensureDateParsed();
            return dateCompare;
        }

        /**
         * True when any vaccine has source type 1 or 2; a null or empty list gives false.
         */
        public boolean hasSourceNotice() {
            if (vaccines != null) {
                for (DBVaccine vaccine : vaccines) {
                    if (vaccine.getSrcType() == 1 || vaccine.getSrcType() == 2) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Schedules without a state show only recommended vaccines, or all of them when none is
         * recommended; schedules with a state get the stored list itself.
         */
        public List<DBVaccine> getDisplayVaccines() {
            return state != TYPE_NONE ? vaccines : VaccineService.getInstance().filterRecommended(vaccines);
        }
    }

    /**
     * Ordering: vaccinated vaccines first, then lower clsType, then inoculate time as a string.
     * An entry with a time sorts before one without. When both times are null, the order falls
     * back to the same vccId by idx, otherwise to vccId. A null vccId on the left throws
     * NullPointerException.
     */
    private static class VaccineComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // Both arguments are cast to DBVaccine, so any other element type throws
            // ClassCastException.
            return compareVaccines((DBVaccine) lhs, (DBVaccine) rhs);
        }

        public int compareVaccines(DBVaccine vaccine1, DBVaccine vaccine2) {
            int result = 0;
            if (vaccine1.isVaccinated() && !vaccine2.isVaccinated()) {
                return -1;
            } else if (!vaccine1.isVaccinated() && vaccine2.isVaccinated()) {
                return 1;
            } else if (vaccine1.getClsType() != vaccine2.getClsType()) {
                // The clsType values already differ here, so the "<=" acts as "<".
                return vaccine1.getClsType() <= vaccine2.getClsType() ? -1 : 1;
            } else if (vaccine1.getInoculateTime() != null && vaccine2.getInoculateTime() != null) {
                // Plain string order, which follows the calendar only while both times use the
                // same zero-padded format, for example "2019-05-01" before "2019-06-01".
                result = vaccine1.getInoculateTime().compareTo(vaccine2.getInoculateTime());
            } else if (vaccine1.getInoculateTime() != null || vaccine2.getInoculateTime() != null) {
                return vaccine1.getInoculateTime() != null ? -1 : 1;
            } else if (vaccine1.getVccId().equals(vaccine2.getVccId())) {
                if (vaccine1.getIdx() == vaccine2.getIdx()) {
                    result = 0;
                } else {
                    // Same vccId and no times: lower idx comes first, equal idx counts as equal.
                    result = vaccine1.getIdx() <= vaccine2.getIdx() ? -1 : 1;
                }
            } else {
                result = vaccine1.getVccId().compareTo(vaccine2.getVccId());
            }

            return result;
        }
    }

    /**
     * Returns null, not an empty list, when the query throws, so callers must check for null.
     */
    public List<DBVaccine> getVaccinesByChild(Long childId) {
        List<DBVaccine> vaccines = null;

        try {
            QueryBuilder builder = DBFactory.sharedSessions().getDBVaccineDao().queryBuilder();
            vaccines = builder.where(DBVaccineDao.Properties.ChildId.eq(childId)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vaccines;
    }

    /**
     * greenDAO's unique() throws when more than one row matches; that is caught here, so duplicate
     * rows for the same child and idx give null just like no row.
     */
    private DBVaccine findVaccineByChildAndIdx(long childId, long vccIdxId) {
        DBVaccine vaccine = null;

        try {
            QueryBuilder builder = DBFactory.sharedSessions().getDBVaccineDao().queryBuilder();
            vaccine = (DBVaccine) builder.where(DBVaccineDao.Properties.ChildId.eq(childId), DBVaccineDao.Properties.VccIdxId.eq(vccIdxId)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vaccine;
    }

    /**
     * No ordering is set, so with several rows for the same vccId the returned one depends on the
     * database's row order.
     */
    public DBVaccine findVaccine(long childId, String vccid) {
        try {
            QueryBuilder builder = DBFactory.sharedSessions().getDBVaccineDao().queryBuilder();
            List<DBVaccine> vaccines = builder.where(DBVaccineDao.Properties.ChildId.eq(childId), DBVaccineDao.Properties.VccId.eq(vccid)).list();

            if (vaccines.size() > 0) {
                return vaccines.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Failures are only printed; the caller gets no signal that the row was not written.
     */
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
     * A null or empty list returns before the delete, so the child's stored vaccines stay as they
     * are rather than being cleared.
     */
    public void replaceChildVaccines(long childId, List<DBVaccine> vaccines) {
        if (vaccines == null || vaccines.size() <= 0) {
            return;
        }

        try {
            DBVaccineDao dao = DBFactory.sharedSessions().getDBVaccineDao();
            // The delete runs on its own, outside the later insert transaction, so if the insert
            // fails the child is left with no vaccine rows.
            dao.queryBuilder().where(DBVaccineDao.Properties.ChildId.eq(childId)).buildDelete().executeDeleteWithoutDetachingEntities();

            for (DBVaccine vaccine : vaccines) {
                // The caller's entities are changed in place so each one is stored under this
                // child regardless of the id it carried.
                vaccine.setChildId(childId);
            }

            dao.insertOrReplaceInTx(vaccines);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The child id goes into the regionId column; findVaccineDetail queries regionId by child id,
     * so the two must keep using the same column.
     */
    private void saveVaccineDetail(Long childId, DBVaccineDetail vaccineDetail) {
        try {
            vaccineDetail.setRegionId(childId);
            DBFactory.sharedSessions().getDBVaccineDetailDao().insertOrReplace(vaccineDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Either id being null returns null without touching the database.
     */
    private DBVaccineDetail findVaccineDetail(Long childId, String vccId) {
        if (childId == null || vccId == null) {
            return null;
        }

        try {
            QueryBuilder builder = DBFactory.sharedSessions().getDBVaccineDetailDao().queryBuilder();
            List<DBVaccineDetail> details = builder.where(DBVaccineDetailDao.Properties.RegionId.eq(childId), DBVaccineDetailDao.Properties.VccId.eq(vccId)).list();

            if (details.size() > 0) {
                return details.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only the next-vaccine rows are removed; the child's next plan row with its date and data
     * source stays.
     */
    public void deleteNextVaccines(long childId) {
        try {
            DBNextVaccineDao dao = DBFactory.sharedSessions().getDBNextVaccineDao();
            dao.queryBuilder().where(DBNextVaccineDao.Properties.ChildId.eq(childId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The old rows are always deleted first, so a null or empty list or a null time clears the
     * child's next vaccines and leaves the next plan row unchanged.
     */
    public void replaceNextVaccines(long childId, String inoculateTime, int dataSource, List<DBNextVaccine> nextVaccines) {
        try {
            DBNextVaccineDao dao = DBFactory.sharedSessions().getDBNextVaccineDao();
            dao.queryBuilder().where(DBNextVaccineDao.Properties.ChildId.eq(childId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (nextVaccines == null || inoculateTime == null || nextVaccines.size() == 0) {
            return;
        }

        try {
            DBNextVaccineDao dao = DBFactory.sharedSessions().getDBNextVaccineDao();
            for (DBNextVaccine vaccine : nextVaccines) {
                vaccine.setChildId(childId);
                // Every stored next vaccine gets the same source type, the data source passed in.
                vaccine.setSrcType(dataSource);
            }

            dao.insertOrReplaceInTx(nextVaccines);
            // The date and the data source are kept once per child, in its next plan, where
            // getNextVaccineSchedule reads them.
            DBNextPlan nextPlan = DBFactory.sharedSessions().getDBNextPlanDao().load(childId);
            if (nextPlan == null) {
                nextPlan = new DBNextPlan();
                nextPlan.setChildId(childId);
            }
            nextPlan.setInoculateTime(inoculateTime);
            nextPlan.setDataSource(dataSource);
            DBFactory.sharedSessions().getDBNextPlanDao().insertOrReplace(nextPlan);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // <Key,ArrayList<DBVaccine>>
    private TreeMap<String, ArrayList<DBVaccine>> groupByInoculateDate(List<DBVaccine> vaccines) {
        // Keys are the first 10 characters of the inoculate time, so "2019-05-01 08:00" and
        // "2019-05-01" share key "2019-05-01"; the TreeMap keeps keys in ascending string order,
        // each group keeps input order, and null vaccines or times are dropped.
        TreeMap<String, ArrayList<DBVaccine>> map = new TreeMap<>();

        if (vaccines != null) {
            String date;
            ArrayList<DBVaccine> list;

            for (DBVaccine vaccine : vaccines) {
                if (vaccine == null) {
                    continue;
                }

                date = vaccine.getInoculateTime();
                if (date == null) {
                    continue;
                }

                if (date.length() > 10) {
                    date = date.substring(0, 10);
                }

                list = map.get(date);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(date, list);
                }

                list.add(vaccine);
            }
        }

        return map;
    }

    /**
     * Keeps first-seen order and adds a null vccId once at most; the contains check makes it
     * quadratic in the list size.
     */
    public ArrayList<String> getDistinctVccIds(List<DBVaccine> vaccines) {
        ArrayList<String> ids = new ArrayList<>();
        if (vaccines != null) {
            for (DBVaccine vaccine : vaccines) {
                if (vaccine != null && !ids.contains(vaccine.getVccId())) {
                    ids.add(vaccine.getVccId());
                }
            }
        }

        return ids;
    }

    /**
     * Iterates over a copy, so the loop reads a snapshot of the caller's list; vaccinated and
     * replaced vaccines are left out.
     */
    private List<DBVaccine> filterUnfinished(List<DBVaccine> vaccines) {
        List<DBVaccine> list = new ArrayList<>();
        if (vaccines != null && vaccines.size() > 0) {
            vaccines = new ArrayList<>(vaccines);

            for (DBVaccine vaccine : vaccines) {
                if (vaccine == null || vaccine.isVaccinated() || vaccine.hasReplaced()) {
                    continue;
                }
                list.add(vaccine);
            }
        }

        return list;
    }

    /**
     * Same as filterUnfinished but also requires a negative getLeftDays, so a vaccine due today
     * with 0 days left is not overdue.
     */
    public List<DBVaccine> filterOverdue(List<DBVaccine> vaccines) {
        List<DBVaccine> list = new ArrayList<>();
        if (vaccines != null && vaccines.size() > 0) {
            vaccines = new ArrayList<>(vaccines);

            for (DBVaccine vaccine : vaccines) {
                if (vaccine == null || vaccine.isVaccinated() || vaccine.hasReplaced() || vaccine.getLeftDays() >= 0) {
                    continue;
                }
                list.add(vaccine);
            }
        }

        return list;
    }

    /**
     * The state stays none; if every group lies before today the schedule keeps its empty list,
     * with a null date.
     */
    public VaccineSchedule getNearestSchedule(List<DBVaccine> vaccines) {
        VaccineSchedule schedule = new VaccineSchedule();
        schedule.setVaccines(new ArrayList<DBVaccine>());

        vaccines = filterUnfinished(vaccines);
        TreeMap<String, ArrayList<DBVaccine>> map = groupByInoculateDate(vaccines);

        for (Map.Entry<String, ArrayList<DBVaccine>> entry : map.entrySet()) {
            ArrayList<DBVaccine> list = entry.getValue();

            // 找第一组日期今天之后的疫苗
            if (list.size() > 0 && DateUtils2.getDaysFromToday(list.get(0).getInoculateTime(), "yyyy-MM-dd") >= 0) {
                schedule.setVaccines(list);
                break;
            }
        }

        return schedule;
    }

    /**
     * Next-vaccine rows are turned into DBVaccine objects that all share the next plan's inoculate
     * time; without a plan that time is null, so the schedule's date is null too.
     */
    public VaccineSchedule getNextVaccineSchedule(Long childId) {
        VaccineSchedule schedule = new VaccineSchedule();
        schedule.setState(VaccineSchedule.TYPE_NEXT);

        ArrayList<DBVaccine> vaccines = new ArrayList<>();
        schedule.setVaccines(vaccines);

        if (childId == null) {
            return schedule;
        }

        List<DBNextVaccine> list = null;
        // The date and the data source of the next vaccines are kept once per child, in its next plan.
        DBNextPlan nextPlan = null;

        try {
            QueryBuilder builder = DBFactory.sharedSessions().getDBNextVaccineDao().queryBuilder();
            list = builder.where(DBNextVaccineDao.Properties.ChildId.eq(childId)).list();
            nextPlan = DBFactory.sharedSessions().getDBNextPlanDao().load(childId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the query threw, list is null and the schedule keeps TYPE_NEXT with no vaccines; an
        // empty result instead runs the code below and sets state 1.
        if (list != null) {
            DBNextVaccine nextVaccine;
            DBVaccine vaccine;

            int dataSource = 1;
            for (int i = 0, size = list.size(); i < size; i++) {
                nextVaccine = list.get(i);

                vaccine = new DBVaccine();
                // Reassigned on each pass with the same value; it only matters after the loop.
                dataSource = nextPlan != null ? nextPlan.getDataSource() : 0;

                vaccine.setChildId(nextVaccine.getChildId());
                vaccine.setClsType(nextVaccine.getClsType());
                vaccine.setFeeType(nextVaccine.getFeeType());
                vaccine.setVccId(nextVaccine.getVccId());
                vaccine.setVccName(nextVaccine.getVccName());
                vaccine.setInoculateTime(nextPlan != null ? nextPlan.getInoculateTime() : null);
                vaccines.add(vaccine);
            }

            // A missing plan or a stored 0 both end up as 1, for example a plan with data source 2
            // gives state 2 while no plan gives state 1.
            if (dataSource == 0) {
                dataSource = 1;
            }

            schedule.setState(dataSource);
            schedule.setVaccines(vaccines);
        }

        return schedule;
    }

    /**
     * Without checkNextGroups, or with at most one day group, the earliest group is returned
     * whatever its date. Otherwise past groups are passed over until the first group of today or
     * later; if that one lies strictly in the future and a past group exists, the latest past
     * group is returned instead.
     */
    public VaccineSchedule pickSchedule(List<DBVaccine> vaccines, boolean checkNextGroups) {
        VaccineSchedule schedule = new VaccineSchedule();
        schedule.setVaccines(new ArrayList<DBVaccine>());

        vaccines = filterUnfinished(vaccines);

        // <时间->疫苗>
        TreeMap<String, ArrayList<DBVaccine>> map = groupByInoculateDate(vaccines);

        if (!checkNextGroups || map.size() <= 1) {
            if (map.size() > 0) {
                schedule.setVaccines(map.firstEntry().getValue());
            }
            return schedule;
        }

        ArrayList<DBVaccine> previousGroup = null;
        int index = 0;

        for (Map.Entry<String, ArrayList<DBVaccine>> entry : map.entrySet()) {
            schedule.setVaccines(entry.getValue());
            // The offset comes from the group's first vaccine through the schedule's lazy date, so
            // setVaccines must come before this call.
            int compare = schedule.getDateCompare();

            if (compare < 0) {
                previousGroup = entry.getValue();
                index++;
                continue;
            }

            // Example: groups at -30, -5 and +10 days give index 2 and return the -5 group
            // flagged, because the -30 group was skipped; groups at -5 and 0 return today's group,
            // flagged.
            if (previousGroup != null && compare > 0) {
                schedule.setFlagged(index > 1);
                schedule.setVaccines(previousGroup);
                return schedule;
            }

            schedule.setFlagged(index > 0);
            schedule.setVaccines(entry.getValue());
            return schedule;
        }

        // Reached only when every group is past: the schedule then holds the latest past group,
        // unflagged.
        return schedule;
    }

    /**
     * Like pickSchedule, but a past group is passed over only when all its vaccines are
     * second-kind vaccines that no first-kind vaccine can replace; any other past group is
     * returned, flagged when earlier ones were skipped.
     */
    public VaccineSchedule pickReplaceableSchedule(List<DBVaccine> vaccines, boolean checkNextGroups) {
        VaccineSchedule schedule = new VaccineSchedule();
        schedule.setVaccines(new ArrayList<DBVaccine>());

        vaccines = filterUnfinished(vaccines);

        // <时间->疫苗>
        TreeMap<String, ArrayList<DBVaccine>> map = groupByInoculateDate(vaccines);

        if (!checkNextGroups || map.size() <= 1) {
            if (map.size() > 0) {
                schedule.setVaccines(map.firstEntry().getValue());
            }
            return schedule;
        }

        ArrayList<DBVaccine> previousGroup = null;
        int index = 0;

        for (Map.Entry<String, ArrayList<DBVaccine>> entry : map.entrySet()) {
            schedule.setVaccines(entry.getValue());

            int total = schedule.getVaccines().size();
            if (total <= 0) {
                continue;
            }

            // 遇到第一类疫苗或可替代的第二类疫苗即停止计数
            int noReplaceCount = 0;
            // Counting stops at the first vaccine that is of the first kind or that a first-kind
            // vaccine can replace; vaccines of neither kind are not counted, so they also stop the
            // group from being skipped.
            for (DBVaccine vaccine : schedule.getVaccines()) {
                if (vaccine.isTheFirstKind()) {
                    break;
                }

                if (vaccine.isTheSecondKind()) {
                    if (TextUtils.isEmpty(vaccine.getReplaceIds())) {
                        noReplaceCount++;
                        continue;
                    }

                    boolean replaceable = false;
                    // Each comma-separated entry is parsed as a vccIdxId and looked up with its
                    // own query for the same child; a non-numeric entry is printed and skipped.
                    for (String id : vaccine.getReplaceIds().split(",")) {
                        try {
                            DBVaccine vaccineReplace = findVaccineByChildAndIdx(vaccine.getChildId(), Long.parseLong(id));
                            if (vaccineReplace != null && vaccineReplace.isTheFirstKind()) {
                                replaceable = true;
                                break;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!replaceable) {
                        noReplaceCount++;
                    } else {
                        break;
                    }
                }
            }

            int compare = schedule.getDateCompare();

            // Example: groups at -10 days, all second kind without first-kind replacement, and +5
            // days give index 1; since 5 > 2 the -10 group is returned unflagged, while a +1 group
            // instead would be returned flagged.
            if (noReplaceCount == total && compare < 0) {
                previousGroup = entry.getValue();
                index++;
                continue;
            }

            // The earlier skipped group is kept only when this group is more than 2 units ahead of
            // today by DateUtils2.getDaysFromToday. Otherwise the nearer group wins. A plain "compare >
            // 0" here would behave like pickSchedule.
            if (compare > 2 && previousGroup != null) {
                schedule.setFlagged(index > 1);
                schedule.setVaccines(previousGroup);
                return schedule;
            }

            schedule.setFlagged(index > 0);
            schedule.setVaccines(entry.getValue());
            return schedule;
        }

        // Reached only when every group was skipped; the schedule then holds the last group,
        // unflagged.
        return schedule;
    }

    /**
     * A null or empty input gives an empty list, but input with no complete dated vaccines gives
     * null, so callers must handle both.
     */
    public List<DBVaccine> getLatestCompleteGroup(List<DBVaccine> vaccines) {
        List<DBVaccine> group;

        if (vaccines == null || vaccines.size() == 0) {
            group = new ArrayList<>();
        } else {
            vaccines = new ArrayList<>(vaccines);
            List<DBVaccine> list = new ArrayList<>();

            for (DBVaccine vaccine : vaccines) {
                if (vaccine.getIsComplete() == 1) {
                    list.add(vaccine);
                }
            }

            // Keys sort ascending, so lastEntry is the latest day that has complete vaccines.
            TreeMap<String, ArrayList<DBVaccine>> days = groupByInoculateDate(list);
            if (days == null || days.size() <= 0) {
                group = null;
            } else {
                group = days.lastEntry().getValue();
            }
        }

        return group;
    }

    /**
     * Returns null when the list or date is null. Dates match on the first 10 characters only, so
     * date must be exactly that long, for example "2019-05-01"; times shorter than 10 characters
     * are skipped, unlike groupByInoculateDate, which keeps them.
     */
    public ArrayList<DBVaccine> filterByInoculateDate(List<DBVaccine> list, String date) {
        ArrayList<DBVaccine> vaccines = null;

        if (list != null && date != null) {
            vaccines = new ArrayList<>();

            String inoculatedate;
            for (DBVaccine vaccine : list) {
                inoculatedate = vaccine.getInoculateTime();
                if (inoculatedate == null || inoculatedate.length() < 10) {
                    continue;
                }

                inoculatedate = inoculatedate.substring(0, 10);
                if (inoculatedate.equals(date)) {
                    vaccines.add(vaccine);
                }
            }
        }
        return vaccines;
    }

    private List<DBVaccine> filterRecommended(List<DBVaccine> vaccines) {
        List<DBVaccine> list = new ArrayList<>();

        if (vaccines != null && !vaccines.isEmpty()) {
            for (DBVaccine vaccine : vaccines) {
                if (vaccine.isRecommend()) {
                    list.add(vaccine);
                }
            }

            if (list.isEmpty()) {
                list.addAll(vaccines);
            }
        }

        return list;
    }

    /**
     * The vaccines' own replaceIds are tried first; only when that finds nothing are the child's
     * stored rows with the same vccIds read for their replaceIds.
     */
    public List<DBVaccine> getReplacementVaccines(long childId, List<DBVaccine> vaccines) {
        List<DBVaccine> list = queryVaccinesByReplaceIds(childId, vaccines);

        if (list.isEmpty()) {
            list = queryVaccinesByVccIds(childId, vaccines);
        }

        return list;
    }

    /**
     * Collects distinct ids from all comma lists, then loads this child's rows with those
     * vccIdxIds. Entries are not trimmed, so "1, 2" yields "1" and " 2". This method has no try
     * block, so a database exception reaches the caller.
     */
    private List<DBVaccine> queryVaccinesByReplaceIds(long childId, List<DBVaccine> vaccines) {
        List<DBVaccine> list = new ArrayList<>();

        if (vaccines != null && vaccines.size() > 0) {
            List<String> vccIdxIds = new ArrayList<>();

            for (DBVaccine vaccine : vaccines) {
                if (!StringUtils.isEmpty(vaccine.getReplaceIds())) {
                    String[] ids = vaccine.getReplaceIds().split(",");
                    for (String id : ids) {
                        if (!vccIdxIds.contains(id)) {
                            vccIdxIds.add(id);
                        }
                    }
                }
            }

            // 查询替代疫苗，每个vccId只取一条
            int size = vccIdxIds.size();
            if (size > 0) {
                // The raw condition appends GROUP BY on the vccId column to the WHERE clause,
                // giving one row per vccId; which row of each group SQLite returns is not fixed.
                QueryBuilder builder = DBFactory.sharedSessions().getDBVaccineDao().queryBuilder().where(DBVaccineDao.Properties.ChildId.eq(childId), DBVaccineDao.Properties.VccIdxId.in(vccIdxIds), new WhereCondition.StringCondition(" 1=1 GROUP BY " + DBVaccineDao.Properties.VccId.columnName));
                return builder.list();
            }
        }

        return list;
    }

    /**
     * Works in two queries: one row per distinct vccId of the given vaccines for this child, then
     * one row per vccId among the vccIdxIds listed in those rows' replaceIds.
     */
    private List<DBVaccine> queryVaccinesByVccIds(long childId, List<DBVaccine> vaccines) {
        List<DBVaccine> list = new ArrayList<>();

        if (vaccines == null || vaccines.isEmpty()) {
            return list;
        }

        List<String> vccIds = new ArrayList<>();

        for (DBVaccine vaccine : vaccines) {
            if (!StringUtils.isEmpty(vaccine.getVccId()) && !vccIds.contains(vaccine.getVccId())) {
                vccIds.add(vaccine.getVccId());
            }
        }

        try {
            QueryBuilder vaccineQuery = DBFactory.sharedSessions().getDBVaccineDao().queryBuilder().where(DBVaccineDao.Properties.ChildId.eq(childId), DBVaccineDao.Properties.VccId.in(vccIds), new WhereCondition.StringCondition(" 1=1 GROUP BY " + DBVaccineDao.Properties.VccId.columnName));
            List<DBVaccine> vaccineList = vaccineQuery.list();
            List<String> vccIdxIds = new ArrayList<>();

            for (DBVaccine vaccine : vaccineList) {
                if (!StringUtils.isEmpty(vaccine.getReplaceIds())) {
                    String[] ids = vaccine.getReplaceIds().split(",");
                    for (String id : ids) {
                        if (!vccIdxIds.contains(id)) {
                            vccIdxIds.add(id);
                        }
                    }
                }
            }

            QueryBuilder builder = DBFactory.sharedSessions().getDBVaccineDao().queryBuilder().where(DBVaccineDao.Properties.ChildId.eq(childId), DBVaccineDao.Properties.VccIdxId.in(vccIdxIds), new WhereCondition.StringCondition(" 1=1 GROUP BY " + DBVaccineDao.Properties.VccId.columnName));
            list = builder.list();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Names are joined by a line break when threeParts is set, otherwise by "、"; a vaccine without
     * a name still gets its tag.
     */
    public static CharSequence buildVaccineNames(List<DBVaccine> vaccines, boolean threeParts, boolean showTag) {
        if (vaccines == null || vaccines.size() == 0) {
            return "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start, size = vaccines.size();

        for (int i = 0; i < size; i++) {
            DBVaccine vaccine = vaccines.get(i);

            if (vaccine.getVccName() != null) {
                builder.append(vaccine.getVccName());
            }

            if (showTag) {
                if (vaccine.isFree()) {
                    // The tag text is three spaces then the bracketed label; the image span starts
                    // at the third space, so two spaces stay visible and the icon covers the rest.
                    // For a name "A" the text runs from 1 to 8 and the span from 3 to 8.
                    start = builder.length();
                    builder.append("   (免费)");
                    Drawable drawable = YeemiaoApp.getInstance().getResources().getDrawable(R.drawable.icon_tag_free);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    builder.setSpan(new VerticalImageSpan(drawable), start + 2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {
                    start = builder.length();
                    builder.append("   (自费)");
                    Drawable drawable = YeemiaoApp.getInstance().getResources().getDrawable(R.drawable.icon_tag_unfree);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    builder.setSpan(new VerticalImageSpan(drawable), start + 2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // 添加分隔符
            if (i != size - 1) {
                if (threeParts) {
                    builder.append("\n");
                } else {
                    builder.append("、");
                }
            }
        }

        return builder;
    }

    /**
     * Any stored detail is delivered at once with the last argument true, and the network request
     * is still joined or started, so the callback can be called twice: cached first, then fresh
     * with false. The key is the child id and vccId joined by an underscore, with an empty child
     * part when childId is null.
     */
    public void getVaccineDetail(Long childId, String inoculateTime, final String vccId, PendingRequest.Callback<DBVaccineDetail> callback) {
        final String key = String.format("%1$s_%2$s", childId == null ? "" : childId.toString(), vccId);

        // 从本地读取
        DBVaccineDetail vaccineDetail = getInstance().findVaccineDetail(childId, vccId);
        if (vaccineDetail != null) {
            callback.onResult(1000000, vaccineDetail, true);
        }

        PendingRequest<DBVaccineDetail> request = consentUrlRequests.get(key);
        if (request == null) {
            request = new PendingRequest<>();
            consentUrlRequests.put(key, request);
        }
        request.addCallback(callback);

        // Only the first caller sends the request; later callers for the same key just add their
        // callback to the pending request.
        if (!request.isRequesting()) {
            request.markRequesting();
            AdvertisementApi.getConsentUrl(null, childId, inoculateTime, vccId, new ConsentUrlResponseListener(childId, key));
        }
    }

    /**
     * Per-child cache of fetched URLs; once a URL is stored, later calls are answered from it and
     * no request is sent. A null URL is never stored, so the next call asks again.
     */
    private Map<String, String> selfCheckingUrls = new ConcurrentHashMap<>();

    /**
     * Pending requests keyed as in getVaccineDetail, shared by callers and the response listener.
     */
    private final ConcurrentHashMap<String, PendingRequest<DBVaccineDetail>> consentUrlRequests = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, PendingRequest<String>> selfCheckingRequests = new ConcurrentHashMap<>();

    /**
     * The key is the child id as text, or empty for a null child, and the response listener stores
     * and completes under the same key.
     */
    public void getSelfCheckingUrl(Long childId, PendingRequest.Callback<String> callback) {
        String key = childId == null ? "" : childId.toString();

        if (selfCheckingUrls.containsKey(key)) {
            callback.onResult(1000000, selfCheckingUrls.get(key), true);
        } else {
            PendingRequest<String> request = selfCheckingRequests.get(key);
            if (request == null) {
                request = new PendingRequest<>();
                selfCheckingRequests.put(key, request);
            }

            request.addCallback(callback);

            if (!request.isRequesting()) {
                request.markRequesting();
                AdvertisementApi.getSelfCheckingUrl(null, childId, new SelfCheckingUrlResponseListener(key));
            }
        }
    }

    /**
     * A child counts as synced when flagged so or when its data type is 3.
     */
    public static boolean isChildSynced(Child child) {
        return child.isSynchronized() || 3 == child.getDataType();
    }

    /**
     * Saves the fetched detail under the child before completing the pending callbacks, so a later
     * getVaccineDetail can answer from the database first.
     */
    private static class ConsentUrlResponseListener extends TypedApiCallback<DBVaccineDetail> {
        private String requestKey;
        private Long childId;

        ConsentUrlResponseListener(Long childId, String requestKey) {
            this.requestKey = requestKey;
            this.childId = childId;
        }

        @Override
        public void onSuccess(ApiResponse<DBVaccineDetail> response) {
            DBVaccineDetail vaccineDetail = response.getData();
            // A null payload makes saveVaccineDetail throw inside its own try, which only prints
            // it; the callbacks are then completed with null.
            getInstance().saveVaccineDetail(childId, vaccineDetail);

            PendingRequest<DBVaccineDetail> request = getInstance().consentUrlRequests.get(requestKey);
            if (request != null) {
                request.complete(vaccineDetail, false);
            }
        }

        @Override
        public void onError(ApiException error) {
            PendingRequest<DBVaccineDetail> request = getInstance().consentUrlRequests.get(requestKey);
            if (request != null) {
                // Errors are passed on with code 1000000 and the error's detail text.
                request.onError(1000000, error.getDetail());
            }
        }
    }

    /**
     * Caches a non-null URL before completing the callbacks, so a call arriving afterwards is
     * answered from the cache.
     */
    private static class SelfCheckingUrlResponseListener extends TypedApiCallback<String> {

        private String requestKey;

        SelfCheckingUrlResponseListener(String requestKey) {
            this.requestKey = requestKey;
        }

        @Override
        public void onSuccess(ApiResponse<String> response) {
            String url = response.getData();
            VaccineService service = getInstance();

            if (url != null) {
                service.selfCheckingUrls.put(requestKey, url);
            }
            PendingRequest<String> request = service.selfCheckingRequests.get(requestKey);
            if (request != null) {
                request.complete(url, false);
            }
        }

        @Override
        public void onError(ApiException error) {
            PendingRequest<String> request = getInstance().selfCheckingRequests.get(requestKey);
            if (request != null) {
                request.onError(1000000, error.getDetail());
            }
        }
    }
}
