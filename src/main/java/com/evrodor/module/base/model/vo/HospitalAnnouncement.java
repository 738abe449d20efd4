/*
 * Serializable record of one hospital announcement: title, content, owning hospital and region,
 * and update time as text.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * 医院公告。
 */
public class HospitalAnnouncement implements Serializable{

    private static final long serialVersionUID = 6411863635317363754L;

    public  long id;
    public long regionId;
    public String title;
    public long hospitalId;
    public String hospitalName;
    public String content;
    public String updateTime;

}
