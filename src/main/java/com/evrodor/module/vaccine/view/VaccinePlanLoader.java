/*
 * Builds a child's vaccine schedule away from the main thread and hands it to the UI as dated
 * sections. Unless the child has no vaccines, the constructor copies the child's vaccine list and
 * starts a LoaderThread. The thread groups the vaccines by a yyyy-MM-dd due date and filters each
 * group by filterMode against the child's next planned date. It titles each group by the child's
 * age on that date and gathers groups that share a title into one VaccineSection. Results travel
 * through a main-looper Handler as clear, tip, add and finish messages, so sections is only
 * changed on the main thread and every abstract callback runs there. A newer load or cancel()
 * makes an older thread stop at its next check.
 */
package com.evrodor.module.vaccine.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class VaccinePlanLoader {

    /**
     * Order modes. ASC and DESC date a vaccine by its actual inoculation time first. NONE dates it
     * by its earliest allowed time first and keeps the key order unchanged.
     */
    public static final int ORDER_ASC = 0;
    public static final int ORDER_DESC = 1;
    public static final int ORDER_NONE = 2;

    /**
     * Filter modes. COMPLETED and PENDING drop groups or vaccines as the loader runs. ALL and NONE
     * keep every dated vaccine.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_COMPLETED = 1;
    public static final int FILTER_PENDING = 2;
    public static final int FILTER_NONE = 3;

    /**
     * Message codes for the handler. The loader thread sends them and the main thread acts on
     * them.
     */
    private static final int MSG_CLEAR = 0;
    private static final int MSG_TIP = 1;
    private static final int MSG_ADD = 2;
    private static final int MSG_FINISH = 3;
    protected long childId;
    /**
     * Only the handler adds to or clears this list, so it changes only on the main thread.
     */
    private List<VaccineSection> sections = new ArrayList<>();
    private LoaderThread loadingThread;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIP:
                    String tip = (String) msg.obj;
                    onTipLoaded(tip);
                    break;
                case MSG_CLEAR:
                    // Clearing runs first because loadVaccines queues MSG_CLEAR before any
                    // MSG_ADD. Sections from a previous load are therefore gone before new ones
                    // arrive.
                    sections.clear();
                    onCleared();
                    break;
                case MSG_ADD:
                    VaccineSection section = (VaccineSection) msg.obj;
                    sections.add(section);
                    onSectionLoaded(section);
                    break;
                case MSG_FINISH:
                    onLoadFinished();
                    break;
            }
        }
    };
    private int orderMode;
    private int filterMode;

    /**
     * Loading starts at once. The callbacks arrive later as queued messages, never during this
     * call.
     */
    public VaccinePlanLoader(long childId, int filterMode, int orderMode) {
        this.childId = childId;
        this.filterMode = filterMode;
        this.orderMode = orderMode;
        loadVaccines();
    }

    public VaccinePlanLoader(long childId, int filterMode) {
        this(childId, filterMode, ORDER_ASC);
    }

    public List<VaccineSection> getSections() {
        return sections;
    }

    public int getSectionCount() {
        // Guards against a null list, although the field is set when the object is created.
        return sections == null ? 0 : sections.size();
    }

    private void loadVaccines() {
        // Queued first so the UI empties before any result of this load.
        handler.sendEmptyMessage(MSG_CLEAR);
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        List<DBVaccine> vaccines = new ArrayList<>();
        if (child != null) {
            // The vaccines are copied into a new list, so the thread's later iterator.remove calls
            // do not touch the child's own list.
            vaccines.addAll(child.getVaccineList());
        }
        buildSections(vaccines);
    }

    private void buildSections(List<DBVaccine> vaccines) {
        // With nothing to load, only the clear and finish messages are sent and no tip is
        // delivered.
        if (vaccines == null || vaccines.isEmpty()) {
            handler.sendEmptyMessage(MSG_FINISH);
            return;
        }

        // Flags the running thread so that it stops at its next check instead of posting stale
        // sections.
        if (loadingThread != null && !loadingThread.cancelled) {
            loadingThread.cancelled = true;
        }

        loadingThread = new LoaderThread() {

            String birthday = null;
            Date birthDate = null;

            @Override
            public void run() {

                // 用于判断是否是最新的loadingThread，防止旧的线程引用改变还在继续执行
                if (loadingThread != this) {
                    return;
                }

                if (cancelled) {
                    return;
                }

                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child == null) {
                    handler.sendEmptyMessage(MSG_FINISH);
                    return;
                }

                // The TreeMap keeps the date keys in ascending string order. For yyyy-MM-dd this
                // is also date order.
                Map<String, List<DBVaccine>> groupMap = new TreeMap<>();

                Iterator<DBVaccine> iterator = vaccines.iterator();
                while (iterator.hasNext()) {
                    DBVaccine vaccine = iterator.next();
                    // Vaccines that were replaced are dropped only when the repository reports the
                    // child as synchronized.
                    if (VaccineRepository.isChildSynchronized(child)) {
                        if (vaccine.hasReplaced()) {
                            iterator.remove();
                            continue;
                        }
                    }

                    String dueDate;
                    if (orderMode == ORDER_ASC || orderMode == ORDER_DESC) {
                        dueDate = vaccine.getInoculateTime();
                        if (dueDate == null) {
                            dueDate = vaccine.getMinInoculateTime();
                        }
                    } else {
                        dueDate = vaccine.getMinInoculateTime();
                        if (dueDate == null) {
                            dueDate = vaccine.getInoculateTime();
                        }
                    }
                    // A vaccine with no date of either kind fits no group and is left out.
                    if (dueDate == null) {
                        continue;
                    }
                    // Keeps only the date part, e.g. "2019-03-01 09:30:00" becomes "2019-03-01".
                    // Times on the same day then share one group.
                    if (dueDate.length() > 10) {
                        dueDate = dueDate.substring(0, 10);
                    }
                    List<DBVaccine> list = groupMap.get(dueDate);
                    if (list == null) {
                        list = new ArrayList<>();
                        groupMap.put(dueDate, list);
                    }
                    list.add(vaccine);
                }

                birthday = child.getBirthday();
                birthDate = DateUtils2.parseDate(birthday, "yyyy-MM-dd");
                // The next planned date is sent as the tip, and it is also the pivot the filters
                // compare against.
                NextPlan nextPlan = child.getNatureNextPlan();
                Message msg = handler.obtainMessage();
                msg.obj = nextPlan.getInoculateTime();
                msg.what = MSG_TIP;
                handler.sendMessage(msg);

                Date nextInocDate = DateUtils2.parseDate(nextPlan.getInoculateTime(), "yyyy-MM-dd");
                List<String> keyList = new ArrayList<>(groupMap.keySet());

                if (orderMode == ORDER_ASC) {
                    Collections.sort(keyList);
                }
                // The keys come from the TreeMap in ascending order, so reversing them gives
                // newest first. Under NONE the order stays ascending.
                if (orderMode == ORDER_DESC) {
                    Collections.reverse(keyList);
                }

                // Sections are looked up by age title. lastLabel points to the section that has
                // not been posted yet.
                Map<String, VaccineSection> sectionMap = new HashMap<>();
                // label of the section that is still being filled
                String lastLabel = null;
                VaccineSection section;

                for (int i = 0, size = keyList.size(); i < size; i++) {
                    String key = keyList.get(i);
                    Date dueDate = DateUtils2.parseDate(key, "yyyy-MM-dd");

                    List<DBVaccine> list = groupMap.get(key);
                    // Vaccines within each date group are put into the repository's order.
                    Collections.sort(list, VaccineRepository.getVaccineComparator());

                    // On the next planned date, single vaccines are filtered. COMPLETED keeps
                    // those that were given, replaced or are strengthening doses. PENDING drops
                    // those already given.
                    if (nextInocDate != null && nextInocDate.getTime() == dueDate.getTime()) {
                        Iterator<DBVaccine> vIterator = list.iterator();
                        while (vIterator.hasNext()) {
                            DBVaccine vaccine = vIterator.next();
                            if (filterMode == FILTER_COMPLETED) {
                                if (!vaccine.isVaccinated() && !vaccine.hasReplaced() && !vaccine.isStrengthen()) {
                                    vIterator.remove();
                                }
                            } else if (filterMode == FILTER_PENDING) {
                                if (vaccine.isVaccinated()) {
                                    vIterator.remove();
                                }
                            }
                        }
                    } else {
                        // On other dates, a synchronized child is filtered per vaccine and an
                        // emptied group is skipped. For any other child the whole group is skipped
                        // by date: COMPLETED drops dates after the next plan, and PENDING drops
                        // dates before it.
                        if (filterMode == FILTER_COMPLETED) {
                            boolean skip = false;
                            if (child.isSynchronized()) {
                                Iterator<DBVaccine> vIterator = list.iterator();
                                while (vIterator.hasNext()) {
                                    DBVaccine vaccine = vIterator.next();
                                    if (!vaccine.isVaccinated()) {
                                        vIterator.remove();
                                    }
                                }
                                if (list.size() == 0) {
                                    skip = true;
                                } else {
                                    skip = false;
                                }

                            } else if (nextInocDate != null && nextInocDate.getTime() < dueDate.getTime()) {
                                skip = true;
                            }
                            if (skip) {
                                continue;
                            }
                        } else if (filterMode == FILTER_PENDING) {
                            // This mirrors COMPLETED. Only vaccines not yet given are kept, and
                            // dates already passed relative to the next plan are skipped.
                            boolean skip = false;
                            if (child.isSynchronized()) {
                                Iterator<DBVaccine> vIterator = list.iterator();
                                while (vIterator.hasNext()) {
                                    DBVaccine vaccine = vIterator.next();
                                    if (vaccine.isVaccinated()) {
                                        vIterator.remove();
                                    }
                                }
                                if (list.size() == 0) {
                                    skip = true;
                                } else {
                                    skip = false;
                                }
                            } else if (nextInocDate != null && nextInocDate.getTime() > dueDate.getTime()) {
                                skip = true;
                            }
                            if (skip) {
                                continue;
                            }
                        }
                    }

                    if (list.size() > 0) {
                        VaccineGroupItem vaccineGroupItem = createGroup(key, list);
                        String sectionLabel = vaccineGroupItem.title;
                        // A title not seen before closes the previous section. That section is
                        // posted before the new one opens, so sections arrive one at a time in key
                        // order.
                        if (sectionMap.get(sectionLabel) == null) {
                            if (lastLabel != null) {
                                // Checked before each post, so a thread cancelled midway sends no
                                // further sections.
                                if (cancelled) {
                                    return;
                                }
                                postSection(sectionMap.get(lastLabel));
                            }
                            section = new VaccineSection(new ArrayList<VaccineGroupItem>());
                            section.label = vaccineGroupItem.title;
                            section.date = vaccineGroupItem.inoculateDate;
                            section.dateText = vaccineGroupItem.dateText;
                            sectionMap.put(sectionLabel, section);
                            lastLabel = sectionLabel;
                        }

                        // A group whose title was already seen joins that section's group list.
                        VaccineSection target = sectionMap.get(sectionLabel);
                        target.groups.add(vaccineGroupItem);


                    }
                }

                // The last open section is never closed by a following title, so it is posted
                // here.
                if (lastLabel != null) {
                    if (cancelled) {
                        return;
                    }
                    postSection(sectionMap.get(lastLabel));
                }

                if (cancelled) {
                    return;
                }

                // MSG_FINISH is sent only when the thread was not cancelled, so the load callback
                // fires once for the latest load.
                msg = handler.obtainMessage();
                msg.what = MSG_FINISH;
                handler.sendMessage(msg);

                // Marks the thread as done, so a later load has no live thread to flag.
                cancelled = true;
            }

            private VaccineGroupItem createGroup(String key, List<DBVaccine> list) {
                Date date = DateUtils2.parseDate(key, "yyyy-MM-dd");
                // The first three entries are read as years, months and days from birth to the
                // group's date.
                int[] intervals = DateUtils2.getDateDifference(birthDate, date);
                int year = intervals[0];
                int month = intervals[1];
                int day = intervals[2];

                VaccineGroupItem vaccineGroupItem = new VaccineGroupItem();
                // The date of birth itself, or any earlier date, is titled as birth.
                if (year <= 0 && month <= 0 && day <= 0) {
                    vaccineGroupItem.title = "出生";
                } else {
                    StringBuilder builder = new StringBuilder();
                    // Days are shown only under one month, so all dates within the same month of
                    // age share a title and a section. For example, 1 year 6 months gives "1岁6月",
                    // 1 year 0 months gives "1周岁", 6 months gives "6月龄" and 20 days gives "20天".
                    if (year > 0 || month > 0) {

                        if (year > 0) {

                            builder.append(year);

                            if (month > 0) {
                                builder.append("岁");
                                builder.append(month);
                                builder.append("月");
                            } else {
                                builder.append("周岁");
                            }
                        } else {
                            builder.append(month);
                            builder.append("月龄");
                        }
                    } else {
                        builder.append(day);
                        builder.append("天");
                    }

                    vaccineGroupItem.title = builder.toString();

                }

                vaccineGroupItem.inoculateDate = key;
                // Holds the short weekday name of the group's date.
                vaccineGroupItem.dateText = DateUtils2.getShortWeekdayName(date);
                vaccineGroupItem.vaccines = list;
                return vaccineGroupItem;
            }
        };
        loadingThread.start();
    }

    private void postSection(VaccineSection section) {
        // Groups within a section are sorted by their date string, so they ascend even when the
        // keys ran in DESC order.
        Collections.sort(section.groups);
        Message msg = handler.obtainMessage();
        msg.obj = section;
        msg.what = MSG_ADD;
        handler.sendMessage(msg);
    }

    /**
     * Clearing the reference also makes the thread's identity check fail if it has not started
     * running yet.
     */
    public void cancel() {
        if (loadingThread != null) {
            loadingThread.cancelled = true;
        }
        loadingThread = null;
    }

    /**
     * Runs on the main thread once the section has been added to sections.
     */
    public abstract void onSectionLoaded(VaccineSection section);

    /**
     * Receives the next planned inoculation time as a string.
     */
    public abstract void onTipLoaded(String tip);

    /**
     * Runs on the main thread after sections has been emptied.
     */
    public abstract void onCleared();

    /**
     * Runs on the main thread after the last section of a load that was not cancelled.
     */
    public abstract void onLoadFinished();

    /**
     * One age-titled block of the schedule. label is the age title, and date and dateText come
     * from the block's first group.
     */
    public static class VaccineSection implements Serializable {

        private static final long serialVersionUID = 564188306378374824L;

        public List<VaccineGroupItem> groups;

        public String label;

        public String date;

        public String dateText;

        private VaccineSection(List<VaccineGroupItem> groups) {
            this.groups = groups;
        }
    }

    /**
     * One due date's vaccines, with the age title and weekday text for that date. The ordering
     * compares yyyy-MM-dd strings, so string order matches date order.
     */
    public static class VaccineGroupItem implements Serializable, Comparable {

        private static final long serialVersionUID = 8749785364179415328L;
        public String title;
        public String inoculateDate;
        public String dateText;
        public List<DBVaccine> vaccines;

        private VaccineGroupItem() {
        }

        public int compareByDate(VaccineGroupItem another) {
            return this.inoculateDate.compareTo(another.inoculateDate);
        }

        @Override
        public int compareTo(Object another) {
            // The argument must be a VaccineGroupItem, since it is cast without a check.
            return compareByDate((VaccineGroupItem) another);
        }
    }

    /**
     * The cancelled flag is read by the thread's own run and set by newer loads and by cancel().
     */
    private static class LoaderThread extends Thread {
        public boolean cancelled = false;
    }
}
