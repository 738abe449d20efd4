/*
 * Serializable holder of user profile strings, all public and unchecked, so an instance can be
 * written with Java object serialization as one unit.
 */
package chat.icloudsoft.userwebchatlib.bean;

import java.io.Serializable;

public class PropertyInfo implements Serializable {
    public String phone;
    public String imUserNick;
    public String strIMUserheadimgurl;
    public String imUserGender;
    public String imUserBirthday;
    public String imUserIP;
    public String imUserCityId; //地址
    public String params;
}
