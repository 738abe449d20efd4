/*
 * Turns a child's vaccine records into age-grouped list data on a background thread and hands the
 * results back through a Handler on the thread that created the parser. parseData posts LOADING
 * and then starts a ParseThread. That thread drops records that are both locked and replaced,
 * groups the rest by date, and filters each date against the first planned dose date according to
 * the filter type. It then builds one ItemData per date and gathers consecutive dates sharing an
 * age label into one GroupData, posting INIT_PLAN, one ADD_ITEM per group and finally COMPLETE.
 * The handler updates mDataSource and calls the matching abstract hook. Starting a new parse flags
 * the previous thread as stopped, and close() ends parsing and leaves the EventBus.
 */
package com.evrodor.yeemiao.widget.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evrodor.yeemiao.event.ChildVaccineEvent;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.VaccineUtils;
import com.evrodor.module.base.model.vo.Child;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 疫苗信息的解析
 */
public abstract class AbsVaccineParser {
    /** 疫苗的排序*/
    public static final int ASC = 0;
    /**
     * DESC reverses the TreeMap's ascending key order; any other value leaves dates ascending.
     */
    public static final int DESC = 1;
    /** 监测跟进*/
    public static final int MONITOR = 0;
    /** 出生开始*/
    public static final int START_UP = 1;
    /**疫苗过滤 正常免疫计划*/
    public static final int FILTER_NONE = 0;
    /**疫苗过滤 计划免疫计划到期疫苗*/
    public static final int FILTER_PLAN = 1;
    /**疫苗过滤 已接触免疫疫苗*/
    public static final int FILTER_ALREADY = 2;

    /**
     * Message codes understood by mHandler; the parse thread and parseData post them in this
     * order.
     */
    static final int LOADING = 0;
    static final int INIT_PLAN = 1;
    static final int ADD_ITEM = 2;
    static final int COMPLETE = 3;

    private int mOrder = ASC;
    private int mFilterType = FILTER_NONE;

    /**
     * Holds MONITOR or START_UP; only START_UP makes the constructor parse at once.
     */
    private int mLaunchType;

    /**
     * Changed only on the handler thread: cleared on LOADING and appended on ADD_ITEM, so it holds
     * the full result only once COMPLETE has been handled.
     */
    protected List<GroupData> mDataSource = new ArrayList<AbsVaccineParser.GroupData>();
    protected OnLoadListener onLoadListener;

    protected Context mContext;
    protected Child mChild;
    /**
     * The newest parse thread; a thread whose run() finds it is no longer this field exits at
     * once.
     */
    protected ParseThread mParseThread;

    /**
     * Set when INIT_PLAN is handled, just before onPlanLoadOk.
     */
    protected List<DBVaccine> mPlanArray;


    public List<GroupData> getDataSource(){
        return mDataSource;
    }

    public AbsVaccineParser(Context ctx, Child child) {
        this(ctx, child, START_UP);
    }

    public AbsVaccineParser(Context ctx, Child child, int type) {
        this(ctx, child, type, FILTER_NONE);
    }

    public AbsVaccineParser(Context ctx, Child child, int type, int filter) {
        this(ctx, child, type, filter, ASC);
    }

    /**
     * Registering here means close() is needed to unregister. mHandler is a field initializer, so
     * it already exists when the body calls loadYeemiaoDatas. Hooks run from queued messages and
     * not inline, so they fire only after construction has finished. With MONITOR, nothing is
     * parsed until parseData is called or a reload event arrives.
     */
    public AbsVaccineParser(Context ctx, Child child, int type, int filter, int order) {
        this.mContext = ctx;
        this.mChild = child;
        this.mLaunchType = type;
        this.mFilterType = filter;
        mOrder = order;
        EventBus.getDefault().register(this);
        if (mLaunchType == START_UP) {
            loadYeemiaoDatas();
        }
    }

    /** 疫苗计划改变之后重新请求疫苗列表*/
    @Subscribe
    public void onEventMainThread(ChildVaccineEvent event) {
        // Only events whose type is 2 cause a reload, which re-reads the child's vaccine list from
        // mChild.
        if(event.type == 2) {
            loadYeemiaoDatas();
        }
    }

    public int getCount() {
        return mDataSource == null ? 0 : mDataSource.size();
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * parser, so every hook and every change to mDataSource happens on that thread; that thread
     * must have a Looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case LOADING:
                    if (onLoadListener != null) {
                        onLoadListener.onLoading();
                    }

                    // Cleared before onLonding so the subclass sees an empty list when loading
                    // starts.
                    mDataSource.clear();
                    onLonding();
                    break;
                case INIT_PLAN:
                    mPlanArray = (List<DBVaccine>) msg.obj;
                    onPlanLoadOk(mPlanArray);
                    break;
                case ADD_ITEM:

                    GroupData item = (GroupData) msg.obj;
                    mDataSource.add(item);
                    onAddItem(item);
                    break;
                case COMPLETE:
                    if (onLoadListener != null) {
                        onLoadListener.onComplete();
                    }
                    onComplete();
                    break;
            }
        }
    };

    /**
     * Called on the handler thread in the order onLonding, onPlanLoadOk, onAddItem once per group,
     * onComplete. onLoadListener's onLoading and onComplete run just before onLonding and
     * onComplete. A null list produces only onComplete.
     */
    public abstract void onComplete();
    public abstract void onAddItem(GroupData item2);
    public abstract void onLonding();
    public abstract void onPlanLoadOk(List<DBVaccine> plans);
    /** 将孩子的疫苗信息解析成页面上需要的数据*/
    private void loadYeemiaoDatas() {
        // mChild must be non-null; the list is handed straight to parseData.
        List<DBVaccine> datas = mChild.getVaccineList();
        parseData(datas);
    }


    protected void parseData(final List<DBVaccine> datas) {
        // A null list posts only COMPLETE with no LOADING, so mDataSource keeps the groups from
        // the previous parse.
        if (datas == null) {
            mHandler.sendEmptyMessage(COMPLETE);
        } else {

            // The old thread reads isStop only at its flush points and before COMPLETE, so it may
            // keep computing, but it posts no more groups once it sees the flag.
            if (mParseThread != null && !mParseThread.isStop) {
                mParseThread.isStop = true;
            }

            // Posted from the calling thread before the new thread starts, so the clear is queued
            // ahead of every message the new thread sends.
            mHandler.sendEmptyMessage(LOADING);

            mParseThread = new ParseThread() {

                // Each thread has its own Calendar, reused by every createItemData call; each
                // branch there calls setTime again before adding.
                Calendar calendar = Calendar.getInstance();
                String birthStr = null;
                java.util.Date birthDate = null;

                @Override
                public void run() {
                    // Covers a thread that was replaced between start() and run().
                    if (mParseThread != this || isStop) {
                        return;
                    }

                    //过略已经替代
                    Iterator<DBVaccine> iter = datas.iterator();
                    // Removes from the list passed in, not from a copy made here.
                    while(iter.hasNext()) {
                        DBVaccine vacc = iter.next();

                        if(VaccineUtils.isLocked(mChild,vacc)
                                && VaccineUtils.hasReplaced(vacc)) {
                            iter.remove();
                        }
                    }

                    birthStr = mChild.getBirthday();
                    // birthDate is the base for all age arithmetic in createItemData.
                    birthDate = TimeUtils.parse(birthStr, "yyyy-MM-dd");

                    // planDate comes from the first entry of the next-plan list; if that list is
                    // null or empty, planDate stays null and every plan-date comparison below is
                    // skipped.
                    if (datas != null) {
                        //获取免疫计划中的一针疫苗信息
                        List<DBVaccine> plans = mChild.getNextPlanVaccines(false);

                        Message message = mHandler.obtainMessage();
                        message.obj = plans;
                        message.what = INIT_PLAN;
                        mHandler.sendMessage(message);

                        Date planDate = null;
                        if (plans != null && plans.size() > 0) {
                            planDate = TimeUtils.parse(plans.get(0).getInoculateTime(),"yyyy-MM-dd");
                        }

                        TreeMap<String, List<DBVaccine>> treeMap = VaccineUtils.list2TreeMap(datas);

                        // TreeMap keys are already ascending, and sorting keeps them so. Keys are
                        // parsed with the yyyy-MM-dd pattern, and for that format string order
                        // matches date order.
                        List<String> keys = new ArrayList<String>(treeMap.keySet());
                        if (mOrder == ASC) {
                            Collections.sort(keys);
                        }
                        if (mOrder == DESC) {
                            Collections.reverse(keys);
                        }

                        // Maps an age label to the group being built; preKey is the label of the
                        // group still waiting to be posted.
                        Map<String, GroupData> mTagMap = new HashMap<String, AbsVaccineParser.GroupData>();
                        String preKey = null;
                        int length = keys.size();

                        for (int i = 0; i < length; i++) {
                            String keyDateStr = keys.get(i);
                            Date keyDate = TimeUtils.parse(keyDateStr, "yyyy-MM-dd");

                            List<DBVaccine> values = treeMap.get(keyDateStr);

                            // Sorts one date's vaccines in place with VaccineUtils' comparator.
                            Collections.sort(values, VaccineUtils.getComparator());

                            //并且是计划免疫日期对疫苗进行过滤
                            if (planDate != null && planDate.getTime() == keyDate.getTime()) {
                                // On the plan date itself, FILTER_PLAN keeps only vaccines that
                                // are vaccinated, replaced or strengthen doses; FILTER_ALREADY
                                // drops vaccinated ones; FILTER_NONE keeps all.
                                iter = values.iterator();
                                while(iter.hasNext()) {
                                    DBVaccine vacc = iter.next();
                                    if(mFilterType == FILTER_PLAN) {
                                        if(!VaccineUtils.isVaccinated(vacc)
                                           && !VaccineUtils.hasReplaced(vacc)
                                           && !VaccineUtils.isStrengthen(vacc))  {
                                            iter.remove();
                                        }
                                    } else if (mFilterType == FILTER_ALREADY) {
                                        if (VaccineUtils.isVaccinated(vacc)) {
                                            iter.remove();
                                        }
                                    }
                                }
                            } else {
                                // For other dates, FILTER_PLAN either keeps only done doses
                                // (synchronized child) or stops at the plan date, while
                                // FILTER_ALREADY keeps only the plan date and later.
                                if(mFilterType == FILTER_PLAN) {

                                    // Unvaccinated entries are removed, and the date is skipped if
                                    // none remain or if it lies after the current time.
                                    if (mChild.isSynchronized()) {
                                        //检测到账户是同步账户
                                        boolean hasVacc = false;
                                        iter = values.iterator();
                                        while(iter.hasNext()) {
                                            DBVaccine vacc = iter.next();
                                            if (VaccineUtils.isVaccinated(vacc)) {
                                                hasVacc = true;
                                            } else {
                                                iter.remove();
                                            }
                                        }

                                        if (!hasVacc) {
                                            continue;
                                        }

                                        if (new Date().getTime() < keyDate.getTime()) {
                                            continue;
                                        }
                                    } else {

                                        // Dates after the plan date are skipped, so the list runs
                                        // up to the plan date.
                                        if (planDate != null && planDate.getTime() < keyDate.getTime()) {
                                            continue;
                                        }
                                    }

                                } else if (mFilterType == FILTER_ALREADY){
                                    // Dates before the plan date are skipped.
                                    if (planDate != null && planDate.getTime() > keyDate.getTime()) {
                                        continue;
                                    }
                                }
                            }


                            // A date emptied by filtering yields no item.
                            if (values.size() > 0) {
                                ItemData itemData = createItemData(keyDateStr, values);

                                //相同年龄标签的数据归为一组
                                String ageLabel = itemData.ageLabel;

                                // When a new label begins, the previous group is complete and is
                                // posted before the new group is opened. The group copies its age
                                // fields, date and weekday from this first item.
                                if (mTagMap.get(ageLabel) == null) {

                                    if (preKey != null) {

                                        // A stopped thread returns here without posting this group
                                        // or COMPLETE.
                                        if (isStop) {
                                            return;
                                        }
                                        updateMessage(mTagMap.get(preKey));
                                    }

                                    preKey = ageLabel;

                                    GroupData groupData = new GroupData(new ArrayList<ItemData>());
                                    groupData.ageNumber = itemData.ageNumber;
                                    groupData.ageUnit = itemData.ageUnit;
                                    groupData.ageLabel = itemData.ageLabel;

                                    groupData.month = itemData.month;
                                    groupData.startAge = itemData.startAge;
                                    groupData.endAge = itemData.endAge;

                                    groupData.date = itemData.date;
                                    groupData.dayOfWeek = itemData.dayOfWeek;
                                    mTagMap.put(ageLabel, groupData);
                                }

                                GroupData groupData = mTagMap.get(ageLabel);
                                // Items arrive in key order.
                                groupData.items.add(itemData);

                            } // if
                        } // for

                        // The loop posts a group only when the next label starts, so the last
                        // group is posted here.
                        if (preKey != null) {
                            if (isStop) {
                                return;
                            }

                            updateMessage(mTagMap.get(preKey));
                        } // if

                    }

                    // COMPLETE is sent only by a thread that was never stopped, which then flags
                    // itself stopped so a later parseData finds it finished.
                    if (!isStop) {
                        Message message = mHandler.obtainMessage();
                        message.what = COMPLETE;
                        mHandler.sendMessage(message);
                        isStop = true;
                    }
                }

                // Builds the header data for one date: the age in months since birth picks a label
                // and the age window that contains it.
                private ItemData createItemData(String keyDateStr,
                                                List<DBVaccine> vaccines) {

                    Date keyDate = TimeUtils.parse(keyDateStr, "yyyy-MM-dd");

                    int[] ymd = TimeUtils.getDiffersYearMonthDay(birthDate, keyDate);
                    // Only the first two entries of ymd are used, as years and months. Example: 2
                    // and 5 give month 29 and year 2, taking the first branch: label "2周岁", start
                    // at birth plus 2 years, end one day before birth plus 3 years.
                    int month = ymd[0] * 12 + ymd[1];
                    int year = month / 12;

                    ItemData item = new ItemData();
                    if (month >= 24) {
                        item.ageNumber = String.valueOf(year);
                        item.ageUnit = "周岁";
                        item.ageLabel = String.format("%d周岁", year);

                        calendar.setTime(birthDate);
                        calendar.add(Calendar.YEAR, year);

                        item.startAge = calendar.getTime();

                        calendar.add(Calendar.YEAR, 1);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        item.endAge = calendar.getTime();

                    } else if (month >= 18) {
                        // Months 18 to 23, e.g. 20: year 1, label "1岁半", start at birth plus 1
                        // year 6 months, end one day before birth plus 2 years.
                        item.ageNumber = String.valueOf(year);
                        item.ageUnit = "岁半";
                        item.ageLabel = String.format("%d岁半", year);

                        calendar.setTime(birthDate);
                        calendar.add(Calendar.YEAR, year);
                        calendar.add(Calendar.MONTH, 6);
                        item.startAge = calendar.getTime();

                        // Reset because the previous adds moved the calendar away from the birth
                        // date.
                        calendar.setTime(birthDate);
                        calendar.add(Calendar.YEAR, year + 1);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        item.endAge = calendar.getTime();
                    } else if (month >= 12) {
                        item.ageNumber = String.valueOf(year);
                        item.ageUnit = "周岁";
                        item.ageLabel = String.format("%d周岁", year);

                        calendar.setTime(birthDate);
                        calendar.add(Calendar.YEAR, year);
                        item.startAge = calendar.getTime();

                        calendar.add(Calendar.MONTH, 6);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        item.endAge = calendar.getTime();

                    } else if (month > 0) {
                        // Months 1 to 11, e.g. 3: label "3月龄", start at birth plus 3 months, end
                        // one day before birth plus 4 months.
                        item.ageNumber = String.valueOf(month);
                        item.ageUnit = "月龄";
                        item.ageLabel = String.format("%d月龄", month);

                        calendar.setTime(birthDate);
                        calendar.add(Calendar.MONTH, month);
                        item.startAge = calendar.getTime();

                        calendar.setTime(birthDate);
                        calendar.add(Calendar.MONTH, month + 1);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        item.endAge = calendar.getTime();
                    } else {
                        item.ageNumber = "0";
                        item.ageUnit = "出生";
                        item.ageLabel = "出生";

                        calendar.setTime(birthDate);
                        item.startAge = calendar.getTime();

                        calendar.add(Calendar.MONTH, 1);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        item.endAge = calendar.getTime();
                    }

                    item.month = month;
                    item.date = keyDateStr;
                    item.dayOfWeek = TimeUtils.dayForWeekInChinese2(keyDate);
                    item.vaccines = vaccines;

                    return item;
                }

            };

            mParseThread.start();

        }

    }

    /**
     * Sorts by ItemData.compareTo, that is by date string ascending, so items inside a group are
     * ascending even when mOrder is DESC. The list is sorted on the parse thread before it is
     * posted.
     */
    private void updateMessage(GroupData item) {

        Collections.sort(item.items);

        Message message = mHandler.obtainMessage();
        message.obj = item;
        message.what = ADD_ITEM;
        mHandler.sendMessage(message);
    }

    /**
     * After this the current thread posts nothing further and the parser gets no more reload
     * events.
     */
    public void close(){
        if (mParseThread != null) {
            mParseThread.isStop = true;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called on the handler thread alongside the onLonding and onComplete hooks.
     */
    public interface OnLoadListener {
        public void onComplete();

        public void onLoading();
    }

    /**
     * One age-labelled section; its age fields, date and weekday come from the first item added to
     * it.
     */
    public static class GroupData implements Serializable {

        private static final long serialVersionUID = 564188306378374824L;

        public GroupData(List<ItemData> items) {
            this.items = items;
        }

        public String ageNumber;
        public String ageUnit;
        public String ageLabel;

        public int month;
        public Date startAge;
        public Date endAge;

        public List<ItemData> items;

        public String date;
        public String dayOfWeek;
    }

    /**
     * One date within a group, holding that date's filtered vaccines.
     */
    public static class ItemData implements Serializable,
            Comparable<ItemData> {

        private static final long serialVersionUID = 8749785364179415328L;

        public String ageNumber;
        public String ageUnit;
        public String ageLabel;

        public int month;
        public Date startAge;
        public Date endAge;

        public List<DBVaccine> vaccines;

        public String date;
        public String dayOfWeek;

        @Override
        public int compareTo(ItemData another) {
            // Plain string comparison, so date must be non-null.
            return date.compareTo(another.date);
        }
    }

    /**
     * Non-static, so each thread keeps a reference to its parser. isStop is a cooperative flag set
     * by parseData and close, and by the thread itself after COMPLETE.
     */
    public class ParseThread extends Thread {
        public boolean isStop = false;
    }

}
