/*
 * Extends the stored child record with everything the screens read about one child. Stored fields
 * come in through create or fill, and derived text and ages are worked out from them on each call.
 * Per-child flags live in a SharedPreferences file named by the child's id. Records, plans and
 * hospitals are kept in transient fields, filled lazily from the repositories and cleared when new
 * records arrive. The sync methods hand the work to one loader of each kind per child and keep
 * each load's result with its time, so a repeat within SYNC_INTERVAL is answered at once.
 */
package com.evrodor.module.base.model.vo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrodor.common.CommonApp;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.QRCode;
import com.evrodor.module.base.manager.ChildSyncManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.child.ChildCareLoader;
import com.evrodor.module.base.model.child.ChildCareResult;
import com.evrodor.module.base.model.child.ChildInfoLoader;
import com.evrodor.module.base.model.child.LoadCallback;
import com.evrodor.module.base.model.child.LoadResult;
import com.evrodor.module.base.model.child.MultiTaskLoader;
import com.evrodor.module.base.model.child.NextPlanLoader;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.yeemiao.R;

import com.evrodor.yeemiao.event.ChildVaccineEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A child of the signed-in user: the stored record (DBChild) with what the screens work out from it,
 * the data kept for it (vaccination records, next plan, hospitals, appointment, observation, child
 * care plan) and the loads that bring that data from the server.
 */
public class Child extends DBChild {

    private static final long serialVersionUID = 1L;
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String BIRTHDAY_PATTERN = "yyyy-MM-dd";
    private static final String SP_PREFIX = "child_";
    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
    private static final String KEY_CHECKED_IN = "checked_in_date";
    private static final String KEY_PRE_CHECKED = "pre_checked_date";
    private static final String KEY_STAY_OBSERVED = "stay_observed_date";
    private static final String KEY_INOCULATE_FEEDBACK = "inoculate_feedback_";
    private static final String KEY_REGION_PLAN_DESC = "region_plan_desc";
    private static final String KEY_NEED_TIP_CHILD_CARE = "need_tip_child_care";
    private static final String KEY_PROPERTY_PREFIX = "property_";
    /**
     * A non-forced load within this time answers with the last result.
     */
    private static final long SYNC_INTERVAL = 60 * 1000L;

    /**
     * The fields below are transient and private, so they live only in memory on this object and
     * are filled on demand by the getters and loads below.
     */
    private transient List<DBVaccine> vaccines;
    private transient NextPlan nextPlan;
    private transient NatureNextPlan natureNextPlan;
    /**
     * Starts true so the first getNextPlan reads the stored plan. updateAllVaccines and
     * setNeedRelodNextPlanTrue set it again, and getNextPlan clears it.
     */
    private transient boolean needReloadNextPlan = true;
    private transient Hospital hospital;
    private transient Hospital childCareHospital;
    private transient ChildCareNextPlan childCareNextPlan;
    private transient Observation observation;
    private transient NextPlanLoader nextPlanLoader;
    private transient ChildCareLoader childCareLoader;
    private transient ChildInfoLoader childInfoLoader;
    private transient ChildSyncManager childSyncManager;
    /**
     * Each load's last result and the time it finished, written only in the loads' onFinish; a
     * cancelled load leaves them as they were.
     */
    private transient LoadResult lastVaccinationResult;
    private transient long lastVaccinationResultTime;
    private transient ChildCareResult lastChildCareResult;
    private transient long lastChildCareResultTime;

    public static Child create(DBChild dbChild) {
        Child child = new Child();
        // create always builds a new object, so the data kept in memory starts empty for it.
        child.fill(dbChild);
        return child;
    }

    /**
     * Copies every stored field of the record into this child.
     */
    public void fill(DBChild dbChild) {
        // Fields are copied one by one, so a field added to DBChild stays at its default here
        // until it is added to this list. The data kept in memory is not touched: a hospital
        // already kept stays even when hospitalId changes.
        id = dbChild.getId();
        userId = dbChild.getUserId();
        headUrl = dbChild.getHeadUrl();
        nickName = dbChild.getNickName();
        name = dbChild.getName();
        gender = dbChild.getGender();
        birthday = dbChild.getBirthday();
        codeType = dbChild.getCodeType();
        fchildno = dbChild.getFchildno();
        imuno = dbChild.getImuno();
        idNumber = dbChild.getIdNumber();
        canScanel = dbChild.getCanScanel();
        srcType = dbChild.getSrcType();
        hospitalId = dbChild.getHospitalId();
        regionId = dbChild.getRegionId();
        relativeId = dbChild.getRelativeId();
        relativeName = dbChild.getRelativeName();
        createTime = dbChild.getCreateTime();
        syncStatus = dbChild.getSyncStatus();
        editSyncChildName = dbChild.getEditSyncChildName();
        tempInoculate = dbChild.getTempInoculate();
        dataType = dbChild.getDataType();
        nation = dbChild.getNation();
        fatherName = dbChild.getFatherName();
        motherName = dbChild.getMotherName();
        telephone = dbChild.getTelephone();
        address = dbChild.getAddress();
        status = dbChild.getStatus();
        neboId = dbChild.getNeboId();
        isRelate = dbChild.getIsRelate();
        vchildCode = dbChild.getVchildCode();
        tempChildCode = dbChild.getTempChildCode();
        childMode = dbChild.getChildMode();
        gestationalWeek = dbChild.getGestationalWeek();
        bornWeight = dbChild.getBornWeight();
        bornHeight = dbChild.getBornHeight();
        modeProduction = dbChild.getModeProduction();
        childCareBarCode = dbChild.getChildCareBarCode();
        childCareHospitalId = dbChild.getChildCareHospitalId();
        childCareHospitalName = dbChild.getChildCareHospitalName();
    }

    // ---------------- what the screens show ----------------

    /**
     * The child's name, else its nickname.
     */
    public String getDisplayName() {
        // An empty name counts as missing; the nickname is returned as it is, even if it is empty
        // or null.
        return !TextUtils.isEmpty(name) ? name : nickName;
    }

    /**
     * The ID number with its middle hidden (first 6 and last 4 shown).
     */
    public String getDisplayIdNumber() {
        // IDs of ten characters or fewer, and null, come back unchanged. For example,
        // "123456789012345678" (18 characters) keeps "123456", gets 8 stars for positions 6 to 13,
        // and ends with "5678".
        if (idNumber == null || idNumber.length() <= 10) {
            return idNumber;
        }
        StringBuilder sb = new StringBuilder(idNumber.substring(0, 6));
        for (int i = 6; i < idNumber.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(idNumber.substring(idNumber.length() - 4)).toString();
    }

    public String getGenderStr() {
        // Only 1 and 2 have a label; any other gender value gives an empty string.
        return gender == 1 ? "男" : gender == 2 ? "女" : "";
    }

    public int getDefaultHeadIcon() {
        // Every child gets the same default avatar whatever its gender.
        return R.drawable.baby_default_avatar_1;
    }

    /**
     * The code the vaccination system knows the child by: its vaccination card number, else its
     * temporary code.
     */
    public String getFOrTempChildCode() {
        // isFchileno below uses the same emptiness test, so it is true exactly when this returns
        // fchildno.
        return !TextUtils.isEmpty(fchildno) ? fchildno : tempChildCode;
    }

    public boolean isFchileno() {
        return !TextUtils.isEmpty(fchildno);
    }

    public boolean isImuno() {
        return !TextUtils.isEmpty(imuno);
    }

    public boolean canScan() {
        // Only the value 1 counts as true, here and in editSyncChildNameable.
        return canScanel == 1;
    }

    public boolean editSyncChildNameable() {
        return editSyncChildName == 1;
    }

    private Date getBirthdayDate() {
        // The birthday is parsed with BIRTHDAY_PATTERN on each call, and the callers below treat a
        // null date as no birthday.
        return DateUtils2.parseDate(birthday, BIRTHDAY_PATTERN);
    }

    /**
     * Age today as {years, months, days}; zeros without a birthday.
     */
    public int[] getYmd() {
        Date date = getBirthdayDate();
        if (date == null) {
            return new int[]{0, 0, 0};
        }
        return DateUtils2.getDateDifference(date, new Date());
    }

    public int getMonthAge() {
        int[] ymd = getYmd();
        // Days are dropped: {1, 2, 15} gives 1 * 12 + 2 = 14.
        return ymd[0] * 12 + ymd[1];
    }

    /**
     * Age in months on the given day, the days counted as a fraction of a month (1 month 15 days
     * gives 1.5), as User.getAllChildrenMonthAgeList counts it; 0 without a birthday.
     */
    public float getMonthApart(Date day) {
        Date date = getBirthdayDate();
        int[] ymd = date == null ? new int[]{0, 0, 0} : DateUtils2.getDateDifference(date, day);
        // For example, {0, 3, 6} gives 0 + 3 + 6 / 30f = 3.2. A month always counts as 30 days
        // here, whatever its length.
        return ymd[0] * 12 + ymd[1] + ymd[2] / 30f;
    }

    public float getMonthApart() {
        return getMonthApart(new Date());
    }

    /**
     * Age today as text ("1岁2个月"); empty without a birthday.
     */
    public String getAge() {
        Date date = getBirthdayDate();
        return date == null ? "" : DateUtils2.getAge(date, new Date());
    }

    // ---------------- the child's own preferences ----------------

    /**
     * Preferences kept for this child alone.
     */
    public SharedPreferences getSP() {
        // The file is named child_ plus the id, so each child's flags stay apart; a child whose id
        // is null reads the file child_null.
        return CommonApp.getContext().getSharedPreferences(SP_PREFIX + id, Context.MODE_PRIVATE);
    }

    public void appendProperty(String key, String value) {
        // Free-form keys get the property_ prefix, so they cannot clash with the fixed keys of
        // this file.
        getSP().edit().putString(KEY_PROPERTY_PREFIX + key, value).apply();
    }

    public String getStringProperty(String key) {
        return getSP().getString(KEY_PROPERTY_PREFIX + key, null);
    }

    public boolean isCheckedIn(String date) {
        // Each step keeps a single date, so marking a new day replaces the old one; a null date is
        // never checked in.
        return date != null && date.equals(getSP().getString(KEY_CHECKED_IN, null));
    }

    public void setCheckedIn(String date) {
        getSP().edit().putString(KEY_CHECKED_IN, date).apply();
    }

    public boolean isPreChecked(String date) {
        return date != null && date.equals(getSP().getString(KEY_PRE_CHECKED, null));
    }

    public void setPreChecked(String date) {
        getSP().edit().putString(KEY_PRE_CHECKED, date).apply();
    }

    public boolean isStayObserved(String date) {
        return date != null && date.equals(getSP().getString(KEY_STAY_OBSERVED, null));
    }

    public void setStayObserved(String date) {
        getSP().edit().putString(KEY_STAY_OBSERVED, date).apply();
    }

    /**
     * The feedback given on the inoculation reminder of the date (older reminder screens), or
     * null when none was given.
     */
    public String getInoculateFeedback(String date) {
        // Each date gets its own key, inoculate_feedback_ plus the date, and this class never
        // removes these entries.
        return getSP().getString(KEY_INOCULATE_FEEDBACK + date, null);
    }

    public void setInoculateFeedback(String date, String feedback) {
        getSP().edit().putString(KEY_INOCULATE_FEEDBACK + date, feedback).apply();
    }

    /**
     * The older screens' step of an inoculation day (Constants.InoculateStep): 3 stay observed,
     * 2 checked in, 1 pre-checked, else 0.
     */
    public int getInoculateStep(String date) {
        // The highest step is tested first, so a day marked at several steps reports the highest.
        if (isStayObserved(date)) {
            return 3;
        }
        if (isCheckedIn(date)) {
            return 2;
        }
        return isPreChecked(date) ? 1 : 0;
    }

    /**
     * Records the day's step; a step below 1 clears the steps kept for that day.
     */
    public void setInoculateStep(String date, int step) {
        // Steps 1, 2, and 3 or more each write one key and leave the other steps' dates alone.
        if (step == 1) {
            setPreChecked(date);
        } else if (step == 2) {
            setCheckedIn(date);
        } else if (step >= 3) {
            setStayObserved(date);
        } else if (date != null) {
            // A step below 1 removes only the keys that hold this date: clearing day A leaves a
            // check-in kept for day B. A null date with such a step does nothing.
            SharedPreferences sp = getSP();
            SharedPreferences.Editor editor = sp.edit();
            for (String key : new String[]{KEY_PRE_CHECKED, KEY_CHECKED_IN, KEY_STAY_OBSERVED}) {
                if (date.equals(sp.getString(key, null))) {
                    editor.remove(key);
                }
            }
            editor.apply();
        }
    }

    /**
     * The appointment state the older screens style their appointment button by: 2 with an
     * effective appointment, 1 when the vaccination hospital takes no appointments, else 0.
     */
    public AppointmentStates checkAppointmentStates() {
        AppointmentStates result = new AppointmentStates();
        Appointment appointment = getAppointment();
        Hospital hospital = getHospital();
        // An effective appointment wins even when the hospital takes no appointments, and a
        // missing hospital counts as taking none.
        if (appointment != null && appointment.isEffective()) {
            result.states = 2;
        } else if (hospital == null || !hospital.makeAppointmentable()) {
            result.states = 1;
        } else {
            result.states = 0;
        }
        return result;
    }

    /**
     * A holder for the state value; it carries nothing else.
     */
    public static class AppointmentStates {
        public int states;
    }

    public String getRegionPlanDesc() {
        return getSP().getString(KEY_REGION_PLAN_DESC, null);
    }

    public void setRegionPlanDesc(String desc) {
        getSP().edit().putString(KEY_REGION_PLAN_DESC, desc).apply();
    }

    public boolean needTipChildCare() {
        // True until setNeedTipChildCare stores a value, so a new child gets the tip.
        return getSP().getBoolean(KEY_NEED_TIP_CHILD_CARE, true);
    }

    public void setNeedTipChildCare(boolean need) {
        getSP().edit().putBoolean(KEY_NEED_TIP_CHILD_CARE, need).apply();
    }

    /**
     * Synchronized: the child was brought in by information sync (srcType 4), from someone else's
     * record.
     */
    public boolean isSynchronized() {
        return srcType == 4;
    }

    public void updateLastSyncTime() {
        // The time read by syncAll and syncBabyInfoPerOneMinute; startTasks writes it whenever a
        // group of loads finishes.
        getSP().edit().putLong(KEY_LAST_SYNC_TIME, System.currentTimeMillis()).apply();
    }

    // ---------------- storage and events ----------------

    public void saveSelf() {
        try {
            // insertOrReplace writes the record by its key. Any failure is printed and dropped, so
            // the caller never learns of it.
            DBFactory.sharedSessions().getDBChildDao().insertOrReplace(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the screens that this child changed (3001 added, 3002 updated ...).
     */
    public void sentChildInfoEvent(int what) {
        // The event carries the code and the child's id, so a screen can pick out its own child.
        EventBus.getDefault().post(new ValueMessage(what, id));
    }

    // ---------------- vaccination records ----------------

    /**
     * The child's vaccination records, read from the database once and then kept.
     */
    public synchronized List<DBVaccine> getVaccineList() {
        // The database answer is copied into a new list, a missing answer becomes an empty one,
        // and that list itself is returned. updateCacheVaccine relies on this to change records in
        // place through it.
        if (vaccines == null) {
            List<DBVaccine> list = VaccineRepository.getInstance().queryVaccines(id);
            vaccines = list == null ? new ArrayList<DBVaccine>() : new ArrayList<>(list);
        }
        return vaccines;
    }

    /**
     * The child's records of one vaccine (its doses), in the order the child keeps them.
     */
    public synchronized List<DBVaccine> getVaccineList(String vccId) {
        List<DBVaccine> list = new ArrayList<>();
        for (DBVaccine vaccine : getVaccineList()) {
            // A null vccId matches nothing and gives an empty list. The list returned is new, so
            // changing it leaves the kept records alone.
            if (vccId != null && vccId.equals(vaccine.getVccId())) {
                list.add(vaccine);
            }
        }
        return list;
    }

    /**
     * Stores a changed record in place of the child's one; with sendEvent the older dose lists are
     * told to read the child's records again (ChildVaccineEvent type 2).
     */
    public void updateVaccine(DBVaccine vaccine, boolean sendEvent) {
        // The database is written before the kept list. When the child keeps no record with this
        // id, only the database changes.
        VaccineRepository.getInstance().updateVaccine(vaccine);
        updateCacheVaccine(vaccine);
        if (sendEvent) {
            EventBus.getDefault().post(new ChildVaccineEvent(2, id));
        }
    }

    public boolean hasVaccine() {
        return !getVaccineList().isEmpty();
    }

    public ArrayList<DBVaccine> getVaccinesByDate(String date) {
        // Filtering runs over the kept records, not a new database query.
        return VaccineRepository.getInstance().filterByInoculateDate(getVaccineList(), date);
    }

    public void updateAllVaccines(List<DBVaccine> list) {
        // This form forces, so the given records always replace the kept ones.
        updateAllVaccines(list, true);
    }

    /**
     * Replaces the child's records with the given ones; without force, records already kept stay.
     */
    public synchronized void updateAllVaccines(List<DBVaccine> list, boolean force) {
        // A null list changes nothing. Without force, the call only fills a child that has no
        // records yet.
        if (list == null || (!force && hasVaccine())) {
            return;
        }
        // A child with no id only changes the records in memory.
        if (id != null) {
            VaccineRepository.getInstance().replaceVaccines(id, list);
        }
        // New records make both plans out of date: the plan from records is dropped, and the
        // stored plan is read again on the next getNextPlan.
        vaccines = new ArrayList<>(list);
        natureNextPlan = null;
        needReloadNextPlan = true;
    }

    /**
     * Puts a changed record in place of the kept one with the same id; false when the child has no
     * such record.
     */
    public synchronized boolean updateCacheVaccine(DBVaccine vaccine) {
        List<DBVaccine> list = getVaccineList();
        for (int i = 0; i < list.size(); i++) {
            DBVaccine old = list.get(i);
            // Records are matched by id. A kept record with a null id never matches, and only the
            // first match is replaced.
            if (old.getId() != null && old.getId().equals(vaccine.getId())) {
                list.set(i, vaccine);
                // Only the plan from records is dropped; the stored next plan is not marked for
                // reading again.
                natureNextPlan = null;
                return true;
            }
        }
        return false;
    }

    public void updateVaccinationRecords(List<DBVaccine> list, ResultCallback<List<DBVaccine>> callback) {
        // The next-plan loader does the update and reports to the callback.
        getNextPlanLoader().updateVaccines(list, callback);
    }

    // ---------------- next plan ----------------

    /**
     * The stored next plan, read again after a change (setNeedRelodNextPlanTrue).
     */
    public synchronized NextPlan getNextPlan() {
        // The repository is asked again only on first use or after a change was flagged; otherwise
        // the kept plan is returned.
        if (nextPlan == null || needReloadNextPlan) {
            nextPlan = VaccineRepository.getInstance().getNextPlan(this);
            needReloadNextPlan = false;
        }
        return nextPlan;
    }

    public synchronized void setNeedRelodNextPlanTrue() {
        needReloadNextPlan = true;
    }

    /**
     * The next plan that the child's records give (the next pending date's vaccines).
     */
    public synchronized NextPlan getNatureNextPlan() {
        if (natureNextPlan == null) {
            // Built once from the kept records and kept until updateAllVaccines or
            // updateCacheVaccine drops it.
            natureNextPlan = VaccineRepository.getInstance().buildNaturePlan(this, getVaccineList());
        }
        return natureNextPlan;
    }

    /**
     * The child's own records of its next plan date (older screens); skipMissed picks the date
     * past missed ones as the schedule does for a child, else the earliest pending date.
     */
    public List<DBVaccine> getNextPlanVaccines(boolean skipMissed) {
        // Unlike getNatureNextPlan, this builds a new plan on every call and keeps nothing; a plan
        // with no list gives an empty one.
        List<DBVaccine> list = VaccineRepository.getInstance()
                .buildNaturePlanSkipping(this, getVaccineList(), skipMissed).getNatureVaccineList();
        return list == null ? new ArrayList<DBVaccine>() : list;
    }

    public List<DBVaccine> getNextPlanVaccines() {
        return getNextPlanVaccines(true);
    }

    /**
     * The date of the next plan's vaccines (getNextPlanVaccines), or null without one.
     */
    public String getNextVaccinateDate() {
        List<DBVaccine> plan = getNextPlanVaccines();
        // The date comes from the first record of the plan.
        return plan.isEmpty() ? null : plan.get(0).getInoculateTime();
    }

    public void setNextPlan(String inoculateDate, ArrayList<DBNextVaccine> vaccines, ResultCallback<Void> callback) {
        // Both submits go through the one next-plan loader kept for this child.
        getNextPlanLoader().submitVaccines(id, inoculateDate, vaccines, callback);
    }

    /**
     * Closes (or reopens) the plan of the date with the vaccines given.
     */
    public void setNextPlanClosed(String inoculateDate, boolean closed, List<DBNextVaccine> vaccines, ResultCallback<Void> callback) {
        getNextPlanLoader().submitNextVaccines(inoculateDate, closed, vaccines, callback);
    }

    // ---------------- appointment, hospitals, observation, child care ----------------

    public Appointment getAppointment() {
        // Not kept here: every call reads the repository again.
        return AppointmentRepository.getInstance().getAppointment(id);
    }

    /**
     * Stores the child's new appointment and, if asked, tells the screens the child changed.
     */
    public void updateAppointment(Appointment appointment, boolean sendEvent) {
        AppointmentRepository.getInstance().saveAppointment(id, appointment);
        if (sendEvent) {
            sentChildInfoEvent(3002);
        }
    }

    /**
     * The vaccination hospital: the one kept, else the cached one of hospitalId.
     */
    public Hospital getHospital() {
        // The cache is asked only while nothing is kept; if it has no such hospital, the next call
        // asks again.
        if (hospital == null && hospitalId != null) {
            hospital = HospitalCache.getInstance().getHospital(hospitalId);
        }
        return hospital;
    }

    public Hospital getVaccinationHospital() {
        return getHospital();
    }

    /**
     * Makes the hospital the child's vaccination hospital (and its region the child's), stores the
     * child and, if asked, tells the screens.
     */
    public void updateHospital(Hospital hospital, boolean sendEvent) {
        if (hospital == null) {
            return;
        }
        this.hospital = hospital;
        hospitalId = hospital.getId();
        // The child's region follows the hospital only when the hospital has one; otherwise the
        // old region stays.
        if (hospital.getRegionId() != null) {
            regionId = hospital.getRegionId();
        }
        // The record is stored before the event is posted, so a screen that reloads the child on
        // the event finds the new hospital stored.
        saveSelf();
        if (sendEvent) {
            sentChildInfoEvent(3002);
        }
    }

    public void updateVaccinationHospital(Hospital hospital, boolean sendEvent) {
        updateHospital(hospital, sendEvent);
    }

    /**
     * Keeps the details of the child's vaccination hospital as loaded.
     */
    public void updateHospitalDetail(Hospital hospital) {
        // Details are kept only for the current hospitalId, so an answer for a hospital the child
        // has since left is ignored.
        if (hospital != null && hospital.getId() != null && hospital.getId().equals(hospitalId)) {
            this.hospital = hospital;
        }
    }

    public Hospital getChildCareHospital() {
        if (childCareHospital == null && childCareHospitalId != null) {
            childCareHospital = HospitalCache.getInstance().getHospital(childCareHospitalId);
        }
        return childCareHospital;
    }

    public void updateChildCareHospital(Hospital hospital, boolean sendEvent) {
        if (hospital == null) {
            return;
        }
        // Unlike the vaccination hospital, the name is stored with the id, and the region is not
        // changed.
        childCareHospital = hospital;
        childCareHospitalId = hospital.getId();
        childCareHospitalName = hospital.getName();
        saveSelf();
        if (sendEvent) {
            sentChildInfoEvent(3002);
        }
    }

    public void updateChildCareHospitalDetail(Hospital hospital) {
        if (hospital != null && hospital.getId() != null && hospital.getId().equals(childCareHospitalId)) {
            childCareHospital = hospital;
        }
    }

    /**
     * The child-care plan and the observation are kept only in memory and stay empty until set.
     */
    public ChildCareNextPlan getChildCareNextPlan() {
        return childCareNextPlan;
    }

    public void setChildCareNextPlan(ChildCareNextPlan plan) {
        childCareNextPlan = plan;
    }

    public Observation getObservation() {
        return observation;
    }

    public void updateObservation(Observation observation, boolean sendEvent) {
        this.observation = observation;
        if (sendEvent) {
            sentChildInfoEvent(3002);
        }
    }

    /**
     * Loads the child's observation state; the kept one is updated before the callback hears it.
     */
    public void syncObservation(final DataCallback<Observation> callback) {
        getChildSyncManager().fetchObservations(new DataCallback<Observation>() {
            @Override
            public void onSuccess(int what, Observation result, boolean isCache) {
                // The kept observation is replaced without posting an event; the caller hears the
                // result through its callback.
                updateObservation(result, false);
                if (callback != null) {
                    callback.onSuccess(what, result, isCache);
                }
            }

            @Override
            public void onFail(int what, String message) {
                if (callback != null) {
                    callback.onFail(what, message);
                }
            }
        });
    }

    /**
     * The child's QR and bar code, from the server.
     */
    public void getQrCodeStr(final ResultCallback<QRCode> callback) {
        // No activity is given. A successful answer without data is reported as a failure with
        // NULL_DATA_CODE, and errors carry DEFAULT_CODE with the exception's detail.
        ChildApi.getVchildQrCode(null, id, new TypedApiCallback<QRCode>() {
            @Override
            public void onSuccess(ApiResponse<QRCode> response) {
                if (callback == null) {
                    return;
                }
                QRCode code = response.getData();
                if (code == null) {
                    callback.onFail(ResultCallback.NULL_DATA_CODE, null);
                } else {
                    callback.onSuccess(ResultCallback.DEFAULT_CODE, code, false);
                }
            }

            @Override
            public void onError(ApiException e) {
                if (callback != null) {
                    callback.onFail(ResultCallback.DEFAULT_CODE, e.getDetail());
                }
            }
        });
    }

    // ---------------- loads ----------------

    private synchronized NextPlanLoader getNextPlanLoader() {
        // One loader of each kind per child, made on first use, so every load of that kind runs
        // through the same object and its callbacks.
        if (nextPlanLoader == null) {
            nextPlanLoader = new NextPlanLoader(this);
        }
        return nextPlanLoader;
    }

    private synchronized ChildCareLoader getChildCareLoader() {
        if (childCareLoader == null) {
            childCareLoader = new ChildCareLoader(this);
        }
        return childCareLoader;
    }

    private synchronized ChildInfoLoader getChildInfoLoader() {
        if (childInfoLoader == null) {
            childInfoLoader = new ChildInfoLoader(this);
        }
        return childInfoLoader;
    }

    private synchronized ChildSyncManager getChildSyncManager() {
        if (childSyncManager == null) {
            childSyncManager = new ChildSyncManager(this);
        }
        return childSyncManager;
    }

    /**
     * Loads the vaccination records, next plan, hospital and appointment. Without force, a load
     * finished less than a minute ago answers at once with its result.
     */
    public void syncVaccinationInfo(final LoadCallback<LoadResult> callback, boolean force) {
        // For example, a load that finished 40 s ago answers with its result and no onStart. At 60
        // s or more, or with force, the loader is asked again.
        if (!force && lastVaccinationResult != null && System.currentTimeMillis() - lastVaccinationResultTime < SYNC_INTERVAL) {
            if (callback != null) {
                callback.onFinish(lastVaccinationResult);
            }
            return;
        }
        // The wrapper stores the result and its time before the caller hears it, so a caller that
        // asks again at once gets the quick answer. onCancel passes through and keeps the old
        // result.
        getNextPlanLoader().addCallback(new LoadCallback<LoadResult>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFinish(LoadResult result) {
                lastVaccinationResult = result;
                lastVaccinationResultTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onFinish(result);
                }
            }
        });
    }

    /**
     * Loads the child-care plan and hospital. Without force, a load finished less than a minute ago
     * answers at once with its result.
     */
    public void syncChildCareInfo(final LoadCallback<ChildCareResult> callback, boolean force) {
        // The same minute rule as syncVaccinationInfo, but with its own result and time, so a
        // recent vaccination load does not answer for child care.
        if (!force && lastChildCareResult != null && System.currentTimeMillis() - lastChildCareResultTime < SYNC_INTERVAL) {
            if (callback != null) {
                callback.onFinish(lastChildCareResult);
            }
            return;
        }
        getChildCareLoader().addCallback(new LoadCallback<ChildCareResult>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFinish(ChildCareResult result) {
                lastChildCareResult = result;
                lastChildCareResultTime = System.currentTimeMillis();
                if (callback != null) {
                    callback.onFinish(result);
                }
            }
        });
    }

    /**
     * Loads vaccination and child-care data together; the callback hears when both are done.
     */
    public void syncVaccinationAndChildCareInfo(MultiTaskLoader.LoadCallback callback) {
        // This goes through startTasks, so finishing also stores the last sync time that syncAll
        // checks.
        startTasks(callback, getNextPlanLoader(), getChildCareLoader());
    }

    /**
     * Loads the child's own record, then (in parallel) its vaccination data; done runs when both
     * have finished.
     */
    public void syncBaseAndVaccinationInfo(final Runnable done) {
        // Only onFinish is forwarded; done hears neither the start nor the progress.
        startTasks(new MultiTaskLoader.LoadCallback() {
            @Override
            public void onFinish() {
                if (done != null) {
                    done.run();
                }
            }
        }, getChildInfoLoader(), getNextPlanLoader());
    }

    public void syncAll() {
        // Not forced, so it does nothing within a minute of the last sync.
        syncAll(null, false);
    }

    /**
     * Loads everything kept for the child: its record, vaccination and child-care data. Without
     * force nothing is loaded when the child was loaded less than a minute ago.
     */
    public void syncAll(MultiTaskLoader.LoadCallback callback, boolean force) {
        // Reads the time stored by startTasks; with no time stored it counts as 0, so the first
        // call always loads. Any group of loads sets that time, so a
        // syncVaccinationAndChildCareInfo a moment before makes this call skip.
        if (!force && System.currentTimeMillis() - getSP().getLong(KEY_LAST_SYNC_TIME, 0L) < SYNC_INTERVAL) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        // These are the three loaders kept above, shared with the single syncs.
        startTasks(callback, getChildInfoLoader(), getNextPlanLoader(), getChildCareLoader());
    }

    /**
     * Each call uses a new MultiTaskLoader, but the tasks are the child's shared loaders; the
     * wrapper passes start and progress through.
     */
    private void startTasks(final MultiTaskLoader.LoadCallback callback, com.evrodor.module.base.model.child.ChildLoadTask<?>... tasks) {
        MultiTaskLoader loader = new MultiTaskLoader();
        loader.setCallback(new MultiTaskLoader.LoadCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onLoading() {
                if (callback != null) {
                    callback.onLoading();
                }
            }

            @Override
            public void onFinish() {
                // The sync time is stored before the caller hears onFinish, so a syncAll called
                // from that callback is already skipped.
                updateLastSyncTime();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
        loader.startTasks(tasks);
    }

    /**
     * Brings the child's record and related data (vaccines, hospital, appointment, observation)
     * from the server.
     */
    public void syncRelativeData(ChildSyncManager.SyncListener listener, boolean force) {
        // Handed to the child's one ChildSyncManager, the same one syncObservation uses.
        getChildSyncManager().syncFromServer(listener, force);
    }

    public void syncRelativeData(ChildSyncManager.SyncListener listener) {
        syncRelativeData(listener, false);
    }

    /**
     * Brings the related data again when the last sync is more than a minute old.
     */
    public void syncBabyInfoPerOneMinute() {
        // Runs exactly when syncAll would not skip, since it uses the same stored time with >=
        // where syncAll has <. This method does not store the time itself.
        long last = getSP().getLong(KEY_LAST_SYNC_TIME, 0L);
        if (System.currentTimeMillis() - last >= SYNC_INTERVAL) {
            syncRelativeData(null, false);
        }
    }
}
