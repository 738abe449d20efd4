/*
 * Holds the signed-in account's profile, token and push settings in a preferences store named
 * USER, plus an in-memory list of children mirrored to the DBChild table. The constructor reads
 * preferences, then loads this user's children from the database and picks a current child,
 * defaulting to the first one when the stored id matches none. storeUserInfo writes a server
 * profile and reconciles the child list through updateAllChildren, while saveOrUpdateChild,
 * removeChild and switchChild change single children. Child changes are announced on the default
 * EventBus as ChildBaseInfoEvent with codes 1 to 4. onLogout empties the child, vaccine and
 * advertisement tables and clears the stored profile and notifications.
 */
package com.evrodor.yeemiao.vo;

import com.evrodor.yeemiao.Constants;
import com.evrodor.yeemiao.SP;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.event.ChildBaseInfoEvent;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.db.dao.DBChildDao;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class User {
	/**
	 * Values stored in registerType: 0 counts as phone sign-in in isPhoneAuth, and 2 to 4 count as
	 * third-party sign-in in isThirdAuth.
	 */
	public static final int TYPE_PHONE = 0;
	public static final int TYPE_EMAIL = 1;
	public static final int TYPE_WEIBO = 2;
	public static final int TYPE_WEIXIN = 3;
	public static final int TYPE_QQ = 4;

    /**
     * Preference keys for one-time guides; guided sets them, isGuide reads them and clearData
     * removes them.
     */
    public static final String GUIDE_BEFORE_KEY="guide_before_key";
    public static final String GUIDE_OVERDUE_KEY="guide_overdue_key";
    public static final String GUIDE_NOTICE_KEY="guide_notice_key";
    public static final String GUIDE_GROWTH_ADD="guide_growth_add";
    public static final String GUIDE_GROWTH_DESC="guide_growth_desc";
    public static final String GUIDE_GROWTH_CHART="guide_growth_chart";
    public static final String GUIDE_ARCHIVE_CODE="guide_archive_code";

	private final String SP_KEY_USER_ID = "user_id";
	private final String SP_KEY_TOKEN = "user_token";
	private final String SP_KEY_AVATAR = "user_avatar";
	private final String SP_KEY_PHONE_NUMBER = "user_phone_num";
	private final String SP_KEY_NICK_NAME = "user_nickname";
	private final String SP_KEY_CHILD_ID = "user_current_child_id";
	private final String SP_KEY_REGISTER_TYPE = "user_register_type";
	private final String SP_KEY_OPEN_PUSH_VOICE = "user_push_voice";
	private final String SP_KEY_OPEN_PUSH_VIBRATION = "user_push_vibration";

    private Long userId;
    private String token;
    private String avatar;
    private String nickname;
    private String phoneNumber;
    private int registerType;
    private boolean openPushVoice;
    private boolean openPushVibration;
    
    /**
     * Cache of the children loaded from the database; getAllChildren hands out a new list built
     * from it rather than the cache itself.
     */
    private List<Child> childList;
    private SP userSP;
    /**
     * currentChild is the cached object and currentChildId the persisted id; getCurrentChild looks
     * the child up again when the two disagree.
     */
    private Child currentChild;
    /**
     * A value of -1 means no child is selected.
     */
    private long currentChildId = -1;

    /**
     * The list must exist before init, because loading children fills it.
     */
    public User() {
        childList = new ArrayList<>(1);
        userSP = new SP("USER");
        init();
    }

    /**
     * Preferences are read first, because loading children filters the table by the restored
     * userId.
     */
    public void init() {
        initSavedData();
        initChild();
    }

    private void initSavedData() {
        userId = userSP.getLong(SP_KEY_USER_ID, -1);
        token = userSP.getString(SP_KEY_TOKEN, null);
        avatar = userSP.getString(SP_KEY_AVATAR, null);
        phoneNumber = userSP.getString(SP_KEY_PHONE_NUMBER, null);
        nickname = userSP.getString(SP_KEY_NICK_NAME, null);
        currentChildId = userSP.getLong(SP_KEY_CHILD_ID, -1);
        registerType = userSP.getInt(SP_KEY_REGISTER_TYPE, 0);
		openPushVoice = userSP.getBoolean(SP_KEY_OPEN_PUSH_VOICE, true);
		openPushVibration = userSP.getBoolean(SP_KEY_OPEN_PUSH_VIBRATION, true);
    }

    private void initChild() {
        loadAllChildren();
        getCurrentChild();
    }
    
    public Long getUserId() {
    	return this.userId;
    }

    public boolean isTokenExist() {
        return token != null && userId != null;
    }
    
    public boolean isPhoneAuth() {
    	return registerType == TYPE_PHONE;
    }
    
    public boolean isThirdAuth() {
    	return (registerType == TYPE_QQ ||
    			registerType == TYPE_WEIBO ||
    			registerType == TYPE_WEIXIN);
    }

    public String getToken() {
        return token;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Masks the characters at indexes 3 to 6, so for example 12345678901 becomes 123****8901; an
     * empty number gives null.
     */
    public String getDisplayPhoneNumber() {
        String number = null;
        if (!StringUtils.isEmpty(phoneNumber)) {
            StringBuilder sb = new StringBuilder(phoneNumber);
            sb.replace(3,7,"****");
            number = sb.toString();
        }
        return number;
    }

    public Long getCurrentChildId() {
        return currentChildId;
    }


    /**
     * Always persists the id, but posts code 4 only when a non-null id differs from the previous
     * one, so storing the same id twice posts nothing.
     */
    private void storeCurrentChildId(Long newChildId) {
        boolean isChanged = false;
        if (newChildId != null && !newChildId.equals(currentChildId)) {
            isChanged = true;
        }
        currentChildId = newChildId;
        userSP.putLong(SP_KEY_CHILD_ID, currentChildId);
        if (isChanged) {
            EventBus.getDefault().post(new ChildBaseInfoEvent(4,currentChildId));
        }
    }

    /**
     * Prefers the nickname; without one it joins the cached current child's display name with its
     * relationship label from FAMILY_RELATIONSHIP, and otherwise falls back to the masked phone
     * number and finally to a fixed default name.
     */
    public String getDisplayName() {
        String name = null;
        if (StringUtils.isEmpty(nickname)) {
            if (currentChild != null && !StringUtils.isEmpty(currentChild.getDisplayName())) {
                String relationship = Constants.FAMILY_RELATIONSHIP.get(currentChild.getRelativeId());
                name = String.format("%s的%s", currentChild.getDisplayName(), relationship);
            } else {
                name = getDisplayPhoneNumber();
                if (StringUtils.isEmpty(name)) {
                    name = "小豆苗用户";
                }
            }
        } else {
            name = nickname;
        }
        return name;
    }

    /**
     * Linear search over the list from getAllChildren, which may first reload from the database; a
     * null id gives null.
     */
    public Child getChild(Long childId) {
        Child result = null;
        if (childId == null) {
            return result;
        }
        List<Child> childList = getAllChildren();
        if (childList != null) {
            for (Child baby : childList) {
                if (baby.getId().equals(childId)) {
                    result = baby;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Calling it may select and persist a default current child as a side effect.
     */
    public boolean hasChild() {
        return getCurrentChild() != null;
    }

    public boolean hasChild(Long childId) {
        Child baby = getChild(childId);
        return baby != null;
    }
    
    public Hospital getChildHospital(Long childId) {
    	Child baby = getChild(childId);
    	Hospital hospital = null;
    	if (baby != null) {
			hospital = baby.getHospital();
		}
    	return hospital;
    }
    
    public Long getChildHospitalId(Long childId) {
    	Hospital hospital = getChildHospital(childId);
    	Long hospitalId = null;
    	if (hospital != null) {
			hospitalId = hospital.getId();
		}
    	return hospitalId;
    }

    public int getChildCount() {
        return childList != null ? childList.size() : 0;
    }
    
    /**
     * Reloads from the database when the cache is empty, so an empty result means there are no
     * stored children for this user id.
     */
    public List<Child> getAllChildren() {
        if (childList.size() == 0) {
            loadAllChildren();
        }
        return new ArrayList<>(childList);
    }

    /**
     * Returns null, not an empty list, when there are no children at all; otherwise it returns
     * only those whose isSynchronized is true, which may be an empty list.
     */
    public List<Child> getSyncedChildren() {
        if (childList.size() == 0) {
            loadAllChildren();
        }
        List<Child> babies = null;
        if (childList.size() > 0) {
            babies = new ArrayList<>();
            for (Child child : childList) {
                if (child.isSynchronized()) {
                    babies.add(child);
                }
            }
        }
        return babies;
    }

    /**
     * Does nothing when the id is already current; an unknown or null id shows a failure toast and
     * leaves the selection unchanged.
     */
    public void switchChild(Long childId) {
        if (childId == null || !childId.equals(currentChildId)) {
            Child child = getChild(childId);

            if (child != null) {
                currentChild = child;
                storeCurrentChildId(childId);
            } else {
                ToastMaster.shortToast("切换宝宝失败");
            }
        }
    }

    /**
     * When the cached child no longer matches currentChildId, it returns the matching child from
     * the list without caching it. With no cached child it loads the children and selects the one
     * with the stored id, or else the first child, whose id it then persists.
     */
    public Child getCurrentChild() {
        if (currentChild != null) {
            if (currentChild.getId() == null || !currentChild.getId().equals(currentChildId)) {
                return getChild(currentChildId);
            }
        } else {
            if (childList.size() == 0) {
                loadAllChildren();
            }
            if(childList.size()>0){
                if(currentChildId!=-1){
                    for(Child baby:childList){
                        if(baby.getId().equals(currentChildId)){
                            currentChild = baby;
                        }
                    }
                }
                if(currentChild ==null){
                    storeCurrentChildId(childList.get(0).getId());
                    currentChild = childList.get(0);
                }
            }
        }
        return currentChild;
    }

    /**
     * Reconciles cached children with the server list; null or empty input clears the table, the
     * cache and the selection. Otherwise the table is emptied and rewritten: matched children are
     * refilled in place so references held elsewhere see the new data, unmatched ones are dropped
     * and new ones are appended.
     */
    public void updateAllChildren(List<DBChild> children) {
        if(children == null || children.size() == 0) {
            DBChildDao childDao = DBFactory.sharedSessions().getDBChildDao();
            childDao.deleteAll();
            childList.clear();
            currentChild = null;
            storeCurrentChildId(-1L);
        }else{
            // Copied so matched entries can be removed without touching the caller's list;
            // whatever remains afterwards are the new children.
            ArrayList<DBChild> addChildren = new ArrayList<>(children);
            DBChildDao childDao = DBFactory.sharedSessions().getDBChildDao();
            childDao.deleteAll();

            Iterator<Child> childIt = childList.iterator();
            while (childIt.hasNext()) {
                boolean found = false;
                Child existChild = childIt.next();
                Iterator<DBChild> addIt = addChildren.iterator();
                while (addIt.hasNext()) {
                    DBChild addChild = addIt.next();
                    // Each server entry gets this user's id before matching, because
                    // loadAllChildren filters rows by user id.
                    addChild.setUserId(userId);
                    if (existChild.getId().equals(addChild.getId())) {
                        existChild.fill(addChild);
                        childDao.insertOrReplace(addChild);
                        found = true;
                        addIt.remove();
                        break;
                    }
                }

                if (!found) {
                    childIt.remove();
                }
            }

            for (DBChild addChild : addChildren) {
                Child newChild = new Child(addChild);
                newChild.setUserId(userId);
                childDao.insertOrReplace(newChild);
                childList.add(newChild);
            }

            int childQty = childList.size();
            // Ends up true when no current child is selected or the selected one is missing from
            // the reconciled list.
            boolean currentHave = true;
            for (int i = 0; i < childQty; i++) {
                Child child = childList.get(i);
                if (currentChild != null && child.getId().equals(currentChild.getId())) {
                    currentHave = false;
                    break;
                }
            }

            // The stored id is tried before falling back to the first child; for example, after a
            // restart currentChild can be null while currentChildId still names a kept child.
            if (childQty > 0 && currentHave) {
                boolean find = false;
                if (currentChildId != -1) {
                    for (Child baby : childList) {
                        if (baby.getId().equals(currentChildId)) {
                            currentChild = baby;
                            find = true;
                        }
                    }
                }

                if (!find) {
                    currentChild = childList.get(0);
                    storeCurrentChildId(currentChild.getId());
                }
            }

            if (childQty == 0) {
                currentChild = null;
                storeCurrentChildId(-1L);
            }
        }
    }


    /**
     * Refreshes an existing child in place or appends a new one, then saves it with this user's
     * id. With sendNotify set, code 1 is posted for a new child and code 2 for an update.
     */
    public void saveOrUpdateChild(DBChild chd, boolean sendNotify) {
        boolean saveFlag = false;
        Long childId = chd.getId();

        Child child = getChild(childId);
        if (child != null) {
            child.fill(chd);
        } else {
            saveFlag = true;
            child = new Child(chd);
            childList.add(child);
        }

        child.setUserId(getUserId());
        child.saveSelf();

        if (sendNotify) {
            if (saveFlag) {
                EventBus.getDefault().post(new ChildBaseInfoEvent(1,childId));
            } else {
                EventBus.getDefault().post(new ChildBaseInfoEvent(2,childId));
            }
        }
    }

    /**
     * Replaces the cache only when the query finds rows, so an empty result leaves whatever was
     * cached; nothing is loaded without a user id.
     */
    private void loadAllChildren() {
        if (userId != null) {
            DBChildDao childDao = DBFactory.sharedSessions().getDBChildDao();
            List<DBChild> list = childDao.queryBuilder()
                    .where(DBChildDao.Properties.UserId.eq(userId))
                    .list();
            if (list != null && list.size() > 0) {
                childList.clear();
                for (DBChild chd : list) {
                    Child child = new Child(chd);
                    childList.add(child);
                }
            }
        }
    }

    /**
     * Deletes the child's row and cache entry. If it was the current child, the first remaining
     * child becomes current through switchChild, or the selection is emptied when none remain.
     * Code 3 is posted even when no child had that id.
     */
    public void removeChild(Long childId) {
        if (childId == null) {
            return;
        }
        boolean needSwitch = false;
        Iterator<Child> iterator = childList.iterator();
        while (iterator.hasNext()) {
            Child child = iterator.next();
            if (childId.equals(child.getId())) {
                if (child == currentChild) {
                    needSwitch = true;
                }
                DBChildDao childDao = DBFactory.sharedSessions().getDBChildDao();
                childDao.deleteByKey(childId);
                iterator.remove();
                break;
            }
        }

        int childQty = childList.size();
        if (needSwitch) {
            if (childQty > 0) {
                Child nextChild = childList.get(0);
                switchChild(nextChild.getId());
            } else {
                currentChild = null;
                currentChildId = -1;
            }
        }

        EventBus.getDefault().post(new ChildBaseInfoEvent(3,childId));
    }

    public void storeAvatar(String url) {
        this.avatar = url;
        userSP.putString(SP_KEY_AVATAR, this.avatar);
    }
    
    public void storeNickName(String nickName) {
        this.nickname = nickName;
        userSP.putString(SP_KEY_NICK_NAME, this.nickname);
    }
    
    public void storePhoneNumber(String phoneNum) {
    	this.phoneNumber = phoneNum;
    	userSP.putString(SP_KEY_PHONE_NUMBER, this.phoneNumber);
    }

    public void storeToken(String token) {
        this.token = token;
        userSP.putString(SP_KEY_TOKEN, this.token);
    }
    
    public void clearToken() {
    	this.token = null;
    	userSP.remove(SP_KEY_TOKEN);
    }

    public void storeUserId(Long userId) {
        this.userId = userId;
        userSP.putLong(SP_KEY_USER_ID, this.userId);
    }

    public void storeRegisterType(int registerType) {
        this.registerType = registerType;
        userSP.putInt(SP_KEY_REGISTER_TYPE, this.registerType);
    }
    
    public void storePushVoice(boolean pushVoice) {
		openPushVoice = pushVoice;
		userSP.putBoolean(SP_KEY_OPEN_PUSH_VOICE, openPushVoice);
	}
    
    public void storePushVibration(boolean pushVibration) {
		openPushVibration = pushVibration;
		userSP.putBoolean(SP_KEY_OPEN_PUSH_VIBRATION, pushVibration);
	}

    /**
     * The phone number is stored before the comparison, so getDisplayPhoneNumber masks the new
     * number; a nickname equal to that mask is stored as null, so the user counts as having no
     * nickname.
     */
    public void storeUserInfo(UserInfo userInfo) { 
    	storeUserId(userInfo.id);
        storeAvatar(userInfo.avatar);
        storePhoneNumber(userInfo.bindingMobile);
        if (userInfo.nickname != null && userInfo.nickname.equals(getDisplayPhoneNumber())) {
			userInfo.nickname = null;
		}
        storeNickName(userInfo.nickname);
        storeRegisterType(userInfo.registerType);
        // Children are reconciled last, after storeUserId, because new rows take the stored
        // userId.
        updateAllChildren(userInfo.childInfoList);
    }
    
    public boolean isOpenPushVoice() {
		return openPushVoice;
	}
    
    public boolean isOpenPushVibration() {
		return openPushVibration;
	}

    private void deleteUserChildren() {
        DBFactory.sharedSessions().getDBChildDao().deleteAll();
        DBFactory.sharedSessions().getDBVaccineDao().deleteAll();
    }

    /**
     * An unset key reads as false, so each guide counts as not shown until guided is called for
     * its key.
     */
    public boolean isGuide(String key){
        return userSP.getBoolean(key, false);
    }
    public void guided(String key){
        userSP.putBoolean(key, true);
    }

    //清理本地数据
    public void clearData(){
    	userSP.remove(SP_KEY_USER_ID);
    	userSP.remove(SP_KEY_TOKEN);
    	userSP.remove(SP_KEY_AVATAR);
    	userSP.remove(SP_KEY_NICK_NAME);
    	userSP.remove(SP_KEY_PHONE_NUMBER);
    	userSP.remove(SP_KEY_OPEN_PUSH_VOICE);
    	userSP.remove(SP_KEY_OPEN_PUSH_VIBRATION);

        userSP.remove(GUIDE_BEFORE_KEY);
        userSP.remove(GUIDE_OVERDUE_KEY);
        userSP.remove(GUIDE_NOTICE_KEY);
        userSP.remove(GUIDE_GROWTH_ADD);
        userSP.remove(GUIDE_GROWTH_DESC);
        userSP.remove(GUIDE_GROWTH_CHART);
        userSP.remove(GUIDE_ARCHIVE_CODE);

    	userId = null;
    	token = null;
    	avatar = null;
    	nickname = null;
    	phoneNumber = null;
    	openPushVoice = true;
    	openPushVibration = true;

    	currentChild = null;
    	childList.clear();
    }

    /**
     * Deletes every child and vaccine row in the tables, not only this user's, then clears the
     * stored profile, notifications and the advertisement table.
     */
    public void onLogout() {
        deleteUserChildren();
        clearData();
        YeemiaoApp.getInstance().clearAllNotification();
        DBFactory.sharedSessions().getDBAdvertisementDao().deleteAll();
    }
}
