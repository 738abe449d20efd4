/*
 * A Serializable user profile that callers place in the intent for SessionActivity, which needs at
 * least the host number and the user id. Most fields are plain strings with getters and setters.
 * The params list is stored as a JSON string, so the bean serializes with String fields only, and
 * Gson converts it on each get and set.
 */
package chat.icloudsoft.userwebchatlib.ui.session;

import chat.icloudsoft.userwebchatlib.bean.PropertyBean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class SessionBean implements Serializable {
    /**
     * SessionActivity stops setup when this field or attrUserId is null.
     */
    private String attrHostNum;
    private String attrUserId;
    private String attrNickName;
    private String attrGender;
    private String attrBirthday;
    private String attrUserCity;
    private String attrParams;
    private String attrLocalIP;
    private String attrAvatarUrl;
    private String attrMessageFlag;

    public String getAttrHostNum() {
        return attrHostNum;
    }

    public void setAttrHostNum(String attrHostNum) {
        this.attrHostNum = attrHostNum;
    }

    public String getAttrUserId() {
        return attrUserId;
    }

    public void setAttrUserId(String attrUserId) {
        this.attrUserId = attrUserId;
    }

    public String getAttrNickName() {
        return attrNickName;
    }

    public void setAttrNickName(String attrNickName) {
        this.attrNickName = attrNickName;
    }

    public String getAttrGender() {
        return attrGender;
    }

    public void setAttrGender(String attrGender) {
        this.attrGender = attrGender;
    }

    public String getAttrBirthday() {
        return attrBirthday;
    }

    public void setAttrBirthday(String attrBirthday) {
        this.attrBirthday = attrBirthday;
    }

    public String getAttrUserCity() {
        return attrUserCity;
    }

    public void setAttrUserCity(String attrUserCity) {
        this.attrUserCity = attrUserCity;
    }

    public String getAttrLocalIP() {
        return attrLocalIP;
    }

    public void setAttrLocalIP(String attrLocalIP) {
        this.attrLocalIP = attrLocalIP;
    }

    public String getAttrAvatarUrl() {
        return attrAvatarUrl;
    }

    public void setAttrAvatarUrl(String attrAvatarUrl) {
        this.attrAvatarUrl = attrAvatarUrl;
    }

    public String getAttrMessageFlag() {
        return attrMessageFlag;
    }

    public void setAttrMessageFlag(String attrMessageFlag) {
        this.attrMessageFlag = attrMessageFlag;
    }

    /**
     * Parses the stored JSON on every call, so each call returns a new list, and changing that
     * list does not change the bean. If attrParams was never set, Gson returns null. The list type
     * comes from PropertyListTypeToken.
     */
    public List<PropertyBean> getAttrParams() {
        Gson gson = new Gson();
        return gson.fromJson(attrParams, new PropertyListTypeToken(this).getType());
    }

    /**
     * Replaces the stored value with the list's JSON. A null list is stored as the text "null",
     * which the getter reads back as null.
     */
    public void setAttrParams(List<PropertyBean> attrParams) {
        Gson gson = new Gson();
        this.attrParams = gson.toJson(attrParams);
    }
}
