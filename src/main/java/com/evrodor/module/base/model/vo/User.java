/*
 * Holds the signed-in user's profile and their children, mirroring each profile field in a
 * preferences store created with the prefix "USER" and each child in a local database table. The
 * constructor reads the saved fields first, then loads this user's children and picks a current
 * child, so the stored user id must already be in place when children are loaded. Each store
 * method writes the field and its preference key together. The child-changing methods keep
 * childList, currentChild and currentChildId in step, and they post ValueMessage events with codes
 * 3001 to 3004 on the default EventBus.
 */
package com.evrodor.module.base.model.vo;

import android.content.Context;
import android.text.TextUtils;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBBindAccount;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBBindAccountDao;
import com.evrodor.module.base.model.db.dao.DBChildDao;
import com.evrodor.module.base.route.MoreRouter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class User {

    /**
     * Preference keys. Each one is read in initSavedData and written by its store method; the
     * child key is written only by storeCurrentChild.
     */
    private final String SP_KEY_TOKEN = "user_token";
    private final String SP_KEY_USER_ID = "user_id";

    private final String SP_KEY_AVATAR = "user_avatar";
    private final String SP_KEY_PHONE_NUMBER = "user_phone_num";

    private final String SP_KEY_NICK_NAME = "user_nickname";
    private final String SP_KEY_REGISTER_TYPE = "user_register_type";
    private final String SP_KEY_GENDER = "user_gender";
    private final String SP_KEY_REGIONID = "user_regionId";
    private final String SP_KEY_OCCUPATION = "user_occupation";
    private final String SP_KEY_BIRTHDAY = "user_birthday";
    private final String SP_KEY_INTRODUCTION = "user_introduction";
    private final String SP_KEY_CREATETIME = "user_create_time";
    private final String SP_KEY_USER_CODE = "user_code";
    private final String SP_KEY_ISSETPWD = "user_is_setPwd";
    private final String SP_KEY_USER_TYPE = "user_type";
    private final String SP_KEY_USER_BACKGROUND_URL = "user_background_url";

    /**
     * The push token and the time it was saved, which isJpushTokenExpired compares with the
     * current time.
     */
    private final String SP_KEY_JPUSH_TOKEN = "user_jpush_token";
    private final String SP_KEY_JPUSH_TOKEN_LAST_UPDATE_TIME = "user_jpush_token_last_update_time";

    private final String SP_KEY_OPEN_PUSH_VOICE = "user_push_voice";
    private final String SP_KEY_OPEN_PUSH_VIBRATION = "user_push_vibration";
    private final String SP_KEY_CHILD_ID = "user_current_child_id";

    /**
     * Holds null after clearAllData and -1 when no id was ever saved; getUserId maps null to -1.
     */
    private Long userId;
    private String token;
    private String jpushToken;
    private long jpushTokenLastUpdateTime;
    private String avatar;
    private String nickname;
    private String phoneNumber;
    /**
     * These -1 initial values are overwritten in the constructor, where initSavedData defaults
     * gender and regionId to 0 but occupation to -1. The store methods map a null argument to -1.
     */
    private int gender = -1;
    private String createTime;
    private long regionId = -1;
    private int occupation = -1;
    private String userCode;
    private int isSetPwd;
    private int userType;
    private String backgroundUrl;

    private boolean openPushVoice;
    private boolean openPushVibration;

    /**
     * Values for registerType. isThirdAuth counts QQ, WEIBO and WEIXIN as third-party, and
     * getRegisterTypeName has no label for TYPE_EMAIL.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_WEIBO = 2;
    public static final int TYPE_WEIXIN = 3;
    public static final int TYPE_QQ = 4;
    public static final int TYPE_ALIPAY = 5;
    public static final int TYPE_SZ_HEALTH = 6;

    private int registerType;

    private String introduction;
    private String birthday;

    private PrefixedPreferences userSP;

    /**
     * The child count the cached region list was built for. Setting it to -1 forces
     * getAllChildrenRegionIdList to rebuild the list.
     */
    private int countAllChildrenRegionId = -1;
    private List<Long> allChildrenRegionIdList = new ArrayList<>();

    /**
     * currentChildId is the persisted selection, with -1 meaning none. currentChild is a cached
     * object that can lag behind it, and getCurrentChild reconciles the two.
     */
    private long currentChildId = -1;
    private Child currentChild;
    /**
     * A copy-on-write list lets updateAllChildren call childList.remove while it iterates, because
     * the iterator walks a snapshot and does not throw ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Child> childList = new CopyOnWriteArrayList<>();

    public User() {
        // The preference store must exist before init runs, since every read in init goes through
        // it.
        userSP = new PrefixedPreferences("USER");
        init();
    }

    /**
     * Public so callers can reload from preferences and the database. loadAllChildren replaces
     * childList only when it finds rows, so an empty query leaves the old children in place.
     */
    public void init() {
        initSavedData();
        initChild();
    }

    private void initSavedData() {
        userId = userSP.getLong(SP_KEY_USER_ID, -1);
        token = userSP.getString(SP_KEY_TOKEN, null);
        jpushToken = userSP.getString(SP_KEY_JPUSH_TOKEN, null);
        jpushTokenLastUpdateTime = userSP.getLong(SP_KEY_JPUSH_TOKEN_LAST_UPDATE_TIME, -1);
        avatar = userSP.getString(SP_KEY_AVATAR, null);
        phoneNumber = userSP.getString(SP_KEY_PHONE_NUMBER, null);
        nickname = userSP.getString(SP_KEY_NICK_NAME, null);
        birthday = userSP.getString(SP_KEY_BIRTHDAY, null);
        introduction = userSP.getString(SP_KEY_INTRODUCTION, null);
        createTime = userSP.getString(SP_KEY_CREATETIME, null);
        gender = userSP.getInt(SP_KEY_GENDER, 0);
        regionId = userSP.getLong(SP_KEY_REGIONID, 0);
        occupation = userSP.getInt(SP_KEY_OCCUPATION, -1);
        userCode = userSP.getString(SP_KEY_USER_CODE, null);
        isSetPwd = userSP.getInt(SP_KEY_ISSETPWD, 0);
        userType = userSP.getInt(SP_KEY_USER_TYPE, -1);
        backgroundUrl = userSP.getString(SP_KEY_USER_BACKGROUND_URL, null);
        currentChildId = userSP.getLong(SP_KEY_CHILD_ID, -1);

        registerType = userSP.getInt(SP_KEY_REGISTER_TYPE, 0);

        openPushVoice = userSP.getBoolean(SP_KEY_OPEN_PUSH_VOICE, true);
        openPushVibration = userSP.getBoolean(SP_KEY_OPEN_PUSH_VIBRATION, true);
    }

    /**
     * Loading must come first: getCurrentChild may then select and persist the first child, which
     * posts a 3004 event.
     */
    private void initChild() {
        loadAllChildren();
        getCurrentChild();
    }

    public Long getUserId() {
        if (userId == null) {
            return -1L;
        }
        return userId;
    }

    public boolean isTokenExist() {
        // A token alone is not enough; the user id must also be neither null nor -1. clearToken
        // therefore makes this false while keeping the id.
        return this.token != null && (userId != null && userId != -1);
    }

    public boolean isPhoneAuth() {
        // Any type that is not QQ, WEIBO or WEIXIN counts here, including email, alipay and
        // TYPE_SZ_HEALTH.
        return !isThirdAuth();
    }

    public boolean isThirdAuth() {
        return registerType == TYPE_QQ
                || registerType == TYPE_WEIBO
                || registerType == TYPE_WEIXIN;
    }

    public boolean hasSetPW() {
        // Returns true when the stored flag is 0, and setHasSetPW stores 0.
        return isSetPwd == 0;
    }

    public void setHasSetPW() {
        storeIsSetPwd(0);
    }

    public int getRegisterType() {
        return registerType;
    }

    public String getRegisterTypeName() {
        // Returns null for TYPE_EMAIL and for any unknown value.
        switch (registerType) {
            case TYPE_PHONE:
                return "手机";
            case TYPE_ALIPAY:
                return "支付宝";
            case TYPE_QQ:
                return "QQ";
            case TYPE_WEIXIN:
                return "微信";
            case TYPE_WEIBO:
                return "新浪微博";
            case TYPE_SZ_HEALTH:
                return "健康深圳";
            default:
                return null;
        }
    }

    public int getUserType() {
        return userType;
    }

    public String getToken() {
        return token;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getNickName() {
        return this.nickname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDisplayPhoneNumber() {
        return StringUtils.maskPhone(phoneNumber);
    }

    public int getGender() {
        return gender;
    }

    public long getRegionId() {
        return regionId;
    }

    public int getOccupation() {
        return occupation;
    }

    /**
     * Boxes the primitive field, so it returns -1 rather than null when no child is selected.
     */
    public Long getCurrentChildId() {
        return currentChildId;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean hasPhoneNumber() {
        return !StringUtils.isEmpty(phoneNumber);
    }

    private void storeCurrentChild(Child currentChild) {
        // A null child, or a child without an id, maps to -1, which means no selection.
        long currentChildId = -1;
        if (currentChild != null && currentChild.getId() != null) {
            currentChildId = currentChild.getId();
        }
        // 如果之前currentChild的id跟新的currentChildId不一致，才发送宝宝切换的消息
        boolean needNotify = currentChildId != this.currentChildId;
        this.currentChild = currentChild;
        this.currentChildId = currentChildId;
        // The id is always persisted, even when it is unchanged, so a fresh object with the same
        // id still replaces the cached one silently. For example, going from 5 to 7 posts 3004,
        // but replacing child 7 with another object for id 7 does not.
        userSP.putLong(SP_KEY_CHILD_ID, this.currentChildId);
        if (needNotify) {
            // 发送一下切换了宝宝
            EventBus.getDefault().post(new ValueMessage(3004, this.currentChildId));
        }
    }

    /**
     * Returns the raw avatar unchanged.
     */
    public String getDisplayAvatar() {
        return getAvatar();
    }

    /**
     * Falls back from the nickname to the masked phone number and then to a fixed default name.
     * storeUserInfo clears a nickname that equals the masked phone, so that case lands on the
     * second step.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(nickname)) {
            String displayPhoneNumber = getDisplayPhoneNumber();
            if (TextUtils.isEmpty(displayPhoneNumber)) {
                return "绿芽用户";
            } else {
                return displayPhoneNumber;
            }
        }
        return nickname;
    }

    public String getUserCode() {
        return userCode;
    }

    public DBBindAccount getBindWeiXinAccount() {
        try {
            // Scans every bound-account row and returns the first one whose bind type is 3. It
            // returns null when none matches or when the database call throws.
            List<DBBindAccount> list = DBFactory.sharedSessions().getDBBindAccountDao().loadAll();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getBindType() == 3) {
                    return list.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Child getChildAt(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position >= 0 && position < childList.size()) {
            return childList.get(position);
        }
        return null;
    }

    /**
     * Matches either the name or the nickname. name must be non-null, because equals is called on
     * it.
     */
    public Child getChildByName(String name) {
        for (Child child : childList) {
            if (name.equals(child.getName()) || name.equals(child.getNickName())) {
                return child;
            }
        }
        return null;
    }

    public Child getChild(Long id) {
        // Null and -1 return null without scanning the list.
        if (id == null || id == -1) {
            return null;
        }
        for (Child child : childList) {
            if (child.getId().equals(id)) {
                return child;
            }
        }
        return null;
    }

    public boolean hasChild() {
        // This can have a side effect: when nothing is selected yet, getCurrentChild selects and
        // persists the first child.
        return getCurrentChild() != null;
    }

    public boolean hasChild(Long id) {
        return getChild(id) != null;
    }

    public int getChildCount() {
        return childList.size();
    }

    public List<Child> getAllChildren() {
        // Returns a copy, so callers cannot change childList through it.
        return new ArrayList<>(childList);
    }

    public List<Long> getAllChildrenRegionIdList() {
        // Rebuilds only when the child count differs from the count of the last build. Swapping
        // one child for another keeps the same count, so the old list is reused unless the count
        // was reset to -1. Duplicates and null region ids are skipped; for example, regions 10, 10
        // and null give [10]. The internal list itself is returned.
        if (countAllChildrenRegionId != childList.size()) {
            countAllChildrenRegionId = childList.size();
            allChildrenRegionIdList.clear();
            for (Child item : childList) {
                if (item != null) {
                    Long regionId = item.getRegionId();
                    if (regionId != null && !allChildrenRegionIdList.contains(regionId)) {
                        allChildrenRegionIdList.add(regionId);
                    }
                }
            }
        }
        return allChildrenRegionIdList;
    }

    /**
     * Each child's age in months, the days counted as a fraction of a month (1 month 15 days gives
     * 1.5).
     */
    public List<Float> getAllChildrenMonthAgeList() {
        List<Float> monthAges = new ArrayList<>();
        for (Child item : childList) {
            if (item != null) {
                int[] ymd = item.getYmd();
                // Expects getYmd to give years, months and days in that order. For example, {2, 3,
                // 15} gives 24 + 3 + 0.5 = 27.5.
                monthAges.add(ymd[0] * 12 + ymd[1] + ymd[2] / 30f);
            }
        }
        return monthAges;
    }

    public boolean isFirstChild(Long id) {
        // A null or unknown id gives index -1, so the result is false.
        return indexOfChildren(id) == 0;
    }

    public int indexOfChildren(Long id) {
        if (id == null) {
            return -1;
        }
        for (int i = 0; i < childList.size(); i++) {
            // Calling equals on the argument tolerates a child whose id is null.
            if (id.equals(childList.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    public void switchChild(Long id) {
        // Switching to the child already selected returns without an event. An unknown id shows a
        // toast and keeps the current child.
        if (id != null && id.equals(currentChildId)) {// 切换到当前相同的，忽略
            return;
        }
        Child child = getChild(id);
        if (child != null) {
            storeCurrentChild(child);
        } else {
            ToastUtils.showToast("切换宝宝失败");
        }
    }

    // 取到第一条
    public Child getFirstChild() {
        if (childList != null && childList.size() > 0) {
            return childList.get(0);
        }
        return null;
    }

    public Child getCurrentChild() {
        // A cached child whose id still matches the stored id is returned as is. If the ids
        // differ, the child is looked up by the stored id without updating the cache, which can
        // return null.
        if (currentChild != null) {
            if (currentChild.getId() == null || !currentChild.getId().equals(currentChildId)) {
                return getChild(currentChildId);
            }
            return currentChild;
        }

        // With no cached child, the stored id is looked up in the list. The loop has no break, so
        // the last match wins.
        if (childList.size() > 0) {
            if (currentChildId != -1) {
                for (Child item : childList) {
                    if (item.getId().equals(currentChildId)) {
                        currentChild = item;
                    }
                }
            }
            if (currentChild == null) {
                // When no stored id matches, the first child is selected and persisted, which
                // posts 3004. An empty list returns null.
                storeCurrentChild(childList.get(0));
            }
        }
        return currentChild;
    }

    /**
     * Makes the local children match the given list. It resets the region cache and deletes every
     * row in the child table, not only this user's rows. Matching children are then refilled and
     * written back, children missing from the input are dropped with 3003, and new ones are added
     * with 3001. Finally a current child is chosen again.
     */
    public void updateAllChildren(List<DBChild> data) {
        countAllChildrenRegionId = -1;
        DBChildDao dao = null;
        try {
            dao = DBFactory.sharedSessions().getDBChildDao();
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null or empty input clears every child and the selection, which posts 3004 only if a
        // child was selected.
        if (data == null || data.size() == 0) {
            childList.clear();
            storeCurrentChild(null);
            return;
        }

        // A working copy, so that matched entries can be removed without touching the caller's
        // list.
        List<DBChild> newList = new ArrayList<>(data);
        for (Iterator<Child> iterator = childList.iterator(); iterator.hasNext(); ) {
            Child child = iterator.next();
            boolean contain = false;
            for (Iterator<DBChild> iterator1 = newList.iterator(); iterator1.hasNext(); ) {
                DBChild dbChild = iterator1.next();
                // Each entry is tagged with this user's id before the comparison, including
                // entries that end up unmatched.
                dbChild.setUserId(this.userId);
                if (child.getId().equals(dbChild.getId())) {
                    contain = true;
                    child.fill(dbChild);
                    if (dao != null) {
                        try {
                            dao.insertOrReplace(dbChild);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Removing the match leaves only unseen ids in newList. For example, existing
                    // [1, 2] and data [2, 3] drop 1 with 3003, refill 2, and leave 3 to be added
                    // below with 3001.
                    iterator1.remove();
                    break;
                }
            }
            if (!contain) {
                childList.remove(child);
                EventBus.getDefault().post(new ValueMessage(3003, child.getId()));
            }
        }

        for (DBChild dbChild : newList) {
            Child child = Child.create(dbChild);
            child.setUserId(this.userId);
            if (dao != null) {
                try {
                    dao.insertOrReplace(child);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            childList.add(child);
            EventBus.getDefault().post(new ValueMessage(3001, dbChild.getId()));
        }

        // Keeps the cached current child if its id survived. Otherwise it tries the persisted id,
        // which covers a restart where only currentChildId was restored, and then falls back to
        // the first child.
        int count = childList.size();
        boolean notFound = true;
        for (int i = 0; i < count; i++) {
            Child child = childList.get(i);
            if (currentChild != null && child.getId().equals(currentChild.getId())) {
                notFound = false;
                break;
            }
        }
        if (count > 0 && notFound) {
            boolean findNewCurrentChild = false;
            if (currentChildId != -1) {
                for (Child item : childList) {
                    if (item.getId().equals(currentChildId)) {
                        findNewCurrentChild = true;
                        storeCurrentChild(item);
                        break;
                    }
                }
            }
            if (!findNewCurrentChild) {
                storeCurrentChild(childList.get(0));
            }
        } else if (count == 0) {
            storeCurrentChild(null);
        }
    }

    /**
     * Updates the existing child with the same id in place, or adds the given object when the id
     * is new or null. Only adding resets the region cache, since that changes the count. Both
     * paths set the user id and save the child, and they post 3001 or 3002 only when sendMessage
     * is true.
     */
    public synchronized void saveOrUpdateChild(Child child, boolean sendMessage) {
        boolean add = true;
        Long id = child.getId();
        Child target = getChild(id);
        if (target != null) {
            add = false;
            target.fill(child);
        } else {
            target = child;
            childList.add(child);
            countAllChildrenRegionId = -1;
        }
        target.setUserId(this.getUserId());
        target.saveSelf();
        if (sendMessage) {
            if (add) {
                EventBus.getDefault().post(new ValueMessage(3001, id));
            } else {
                EventBus.getDefault().post(new ValueMessage(3002, id));
            }
        }
    }

    private void loadAllChildren() {
        // Without a valid user id nothing is loaded. Otherwise only rows tagged with this user's
        // id are read, and database exceptions are printed and ignored.
        if (userId == null || userId == -1) {
            return;
        }
        try {
            List<DBChild> list = DBFactory.sharedSessions().getDBChildDao().queryBuilder().where(DBChildDao.Properties.UserId.eq(userId)).list();
            if (list != null && list.size() > 0) {
                childList.clear();
                for (DBChild dbChild : list) {
                    childList.add(Child.create(dbChild));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the matching row and list entry. If that child was the current one, the first
     * remaining child is selected, or none when the list is now empty. 3003 is posted even when
     * the id was not found.
     */
    public void removeChild(Long id) {
        if (id == null) {
            return;
        }
        boolean delCurrent = false;
        for (Iterator<Child> iterator = childList.iterator(); iterator.hasNext(); ) {
            Child child = iterator.next();
            if (!id.equals(child.getId())) {
                continue;
            }
            // Compares by id against currentChildId, not by reference.
            delCurrent = id.equals(currentChildId);
            try {
                DBFactory.sharedSessions().getDBChildDao().deleteByKey(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            childList.remove(child);
            break;
        }
        int count = childList.size();
        if (delCurrent) {
            if (count > 0) {
                // The first remaining child's id differs from the stored id, so switchChild does
                // not return early, and storeCurrentChild posts 3004.
                switchChild(childList.get(0).getId().longValue());
            } else {
                storeCurrentChild(null);
            }
        }
        EventBus.getDefault().post(new ValueMessage(3003, id));
    }

    public void storeAvatar(String avatar) {
        // Like each store method below, this sets the field and then writes the same value under
        // its preference key.
        this.avatar = avatar;
        userSP.putString(SP_KEY_AVATAR, avatar);
    }

    public void storeNickName(String nickName) {
        this.nickname = nickName;
        userSP.putString(SP_KEY_NICK_NAME, nickName);
    }

    public void storeUserCode(String userCode) {
        this.userCode = userCode;
        userSP.putString(SP_KEY_USER_CODE, userCode);
    }

    public void storeIsSetPwd(int isSetPwd) {
        this.isSetPwd = isSetPwd;
        userSP.putInt(SP_KEY_ISSETPWD, isSetPwd);
    }

    public void storeUserType(int userType) {
        this.userType = userType;
        userSP.putInt(SP_KEY_USER_TYPE, userType);
    }

    public void storePhoneNumber(String phone) {
        this.phoneNumber = phone;
        userSP.putString(SP_KEY_PHONE_NUMBER, phone);
    }

    public void storeBirthday(String birthday) {
        this.birthday = birthday;
        userSP.putString(SP_KEY_BIRTHDAY, birthday);
    }

    public void storeIntroduction(String introduction) {
        this.introduction = introduction;
        userSP.putString(SP_KEY_INTRODUCTION, introduction);
    }

    public void storeBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
        userSP.putString(SP_KEY_USER_BACKGROUND_URL, backgroundUrl);
    }

    public void storeCreateTime(String time) {
        this.createTime = time;
        userSP.putString(SP_KEY_CREATETIME, time);
    }

    public void storeGender(Integer gender) {
        // A null gender is stored as -1, so reading it back gives -1 and not the load default of
        // 0.
        if (gender == null) {
            this.gender = -1;
        } else {
            this.gender = gender;
        }
        userSP.putInt(SP_KEY_GENDER, this.gender);
    }

    public void storeRegionId(Long regionId) {
        if (regionId == null) {
            this.regionId = -1L;
        } else {
            this.regionId = regionId;
        }
        userSP.putLong(SP_KEY_REGIONID, this.regionId);
    }

    public void storeOccupation(Integer occupation) {
        if (occupation == null) {
            this.occupation = -1;
        } else {
            this.occupation = occupation;
        }
        userSP.putInt(SP_KEY_OCCUPATION, this.occupation);
    }

    public void storeJpushToken(String token) {
        this.jpushToken = token;
        // Saves the time of this call so isJpushTokenExpired can measure seven days from it.
        this.jpushTokenLastUpdateTime = System.currentTimeMillis();
        userSP.putString(SP_KEY_JPUSH_TOKEN, token);
        userSP.putLong(SP_KEY_JPUSH_TOKEN_LAST_UPDATE_TIME, jpushTokenLastUpdateTime);
    }

    public String getJpushToken() {
        return jpushToken;
    }

    public boolean isJpushTokenExpired() {
        // Seven days is 7 × 24 × 3600 × 1000 = 604,800,000 ms, which fits in an int. The saved
        // time defaults to -1 when no token was stored, so the token then counts as expired.
        return System.currentTimeMillis() - jpushTokenLastUpdateTime > (7 * 24 * 3600 * 1000);
    }

    public void storeToken(String token) {
        this.token = token;
        userSP.putString(SP_KEY_TOKEN, token);
    }

    public void clearToken() {
        this.token = null;
        userSP.remove(SP_KEY_TOKEN);
    }

    public void storeUserId(Long userId) {
        this.userId = userId;
        userSP.putLong(SP_KEY_USER_ID, userId);
    }

    public void storeRegisterType(int registerType) {
        this.registerType = registerType;
        userSP.putInt(SP_KEY_REGISTER_TYPE, registerType);
    }

    public void storePushVoice(boolean openPushVoice) {
        this.openPushVoice = openPushVoice;
        userSP.putBoolean(SP_KEY_OPEN_PUSH_VOICE, openPushVoice);
    }

    public void storePushVibration(boolean openPushVibration) {
        this.openPushVibration = openPushVibration;
        userSP.putBoolean(SP_KEY_OPEN_PUSH_VIBRATION, openPushVibration);
    }

    public void storeUserInfo(UserInfo info) {
        // A null info is ignored. Otherwise every field is overwritten, including with null
        // values.
        if (info == null) {
            return;
        }
        storeUserId(info.id);
        storeAvatar(info.avatar);
        storePhoneNumber(info.bindingMobile);
        if (info.nickname != null) {
            // A nickname equal to the masked phone is dropped, and info itself is changed, so
            // getDisplayName shows the masked phone instead.
            if (info.nickname.equals(getDisplayPhoneNumber())) {
                info.nickname = null;
            }
        }
        storeNickName(info.nickname);
        storeRegisterType(info.registerType);
        storeGender(info.gender);
        storeRegionId(info.regionId);
        storeOccupation(info.occupation);
        storeBirthday(info.birthday);
        storeIntroduction(info.description);
        storeCreateTime(info.createTime);
        storeUserCode(info.userCode);
        storeIsSetPwd(info.isSetPwd);
        storeUserType(info.userType);
        storeBackgroundUrl(info.backgroundUrl);
        try {
            DBBindAccountDao dbBindAccountDao = DBFactory.sharedSessions()
                    .getDBBindAccountDao();
            // The bound-account table is always emptied and then refilled only from a non-empty
            // list.
            dbBindAccountDao.deleteAll();
            if (info.bindAccountList != null && info.bindAccountList.size() > 0) {
                dbBindAccountDao
                        .insertOrReplaceInTx(info.bindAccountList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOpenPushVoice() {
        return openPushVoice;
    }

    public boolean isOpenPushVibration() {
        return openPushVibration;
    }

    /**
     * Checks the global user held by AccountManager, not this instance. Without a phone number it
     * opens the bind-phone screen when a context is given, and it shows the toast in either case.
     */
    public static boolean checkUserPhone(Context context) {
        if (!AccountManager.getInstance().getUser().hasPhoneNumber()) {
            if (context != null) {
                MoreRouter.openBindPhone(context, false);
            }
            ToastUtils.showToast("请先绑定手机号码");
            return false;
        }
        return true;
    }

    /**
     * Removes the login, profile and push keys named below and resets the matching fields. It also
     * empties the child list, resets the region cache and clears the bound-account table. isSetPwd
     * becomes -1, so hasSetPW is false until the data is loaded again.
     */
    public void clearAllData() {
        userSP.remove(SP_KEY_USER_ID);
        userSP.remove(SP_KEY_TOKEN);
        userSP.remove(SP_KEY_AVATAR);
        userSP.remove(SP_KEY_NICK_NAME);
        userSP.remove(SP_KEY_PHONE_NUMBER);
        userSP.remove(SP_KEY_GENDER);
        userSP.remove(SP_KEY_CREATETIME);
        userSP.remove(SP_KEY_REGIONID);
        userSP.remove(SP_KEY_OCCUPATION);
        userSP.remove(SP_KEY_USER_CODE);
        userSP.remove(SP_KEY_ISSETPWD);
        userSP.remove(SP_KEY_OPEN_PUSH_VOICE);
        userSP.remove(SP_KEY_OPEN_PUSH_VIBRATION);
        userSP.remove(SP_KEY_USER_TYPE);
        userSP.remove(SP_KEY_JPUSH_TOKEN);
        userSP.remove(SP_KEY_JPUSH_TOKEN_LAST_UPDATE_TIME);
        
        this.userId = null;
        this.token = null;
        this.jpushToken = null;
        this.avatar = null;
        this.nickname = null;
        this.phoneNumber = null;
        this.gender = -1;
        this.createTime = null;
        this.regionId = -1;
        this.occupation = -1;
        this.userCode = null;
        this.isSetPwd = -1;
        this.openPushVoice = true;
        this.openPushVibration = true;
        this.currentChild = null;
        this.childList.clear();
        this.countAllChildrenRegionId = -1;
        try {
            DBFactory.sharedSessions().getDBBindAccountDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the guide under this key was shown to this user (the older screens' guides).
     */
    public boolean isGuide(String key) {
        // Guide keys share the profile's preference store and default to unseen.
        return userSP.getBoolean(key, false);
    }

    public void guided(String key) {
        // Marks the guide under this key as shown; the flag is never cleared here.
        userSP.putBoolean(key, true);
    }
}
