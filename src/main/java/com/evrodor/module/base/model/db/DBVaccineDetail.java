/*
 * Holds a vaccine's detail texts for one region: adverse reactions, precautions, inoculation site,
 * a paper consent form URL and the further fields jzxg and jzjjz. Records are keyed by __id, with
 * vccId and regionId naming the vaccine and region. It is a serializable holder with a full
 * constructor, an empty one, and accessors.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

public class DBVaccineDetail implements Serializable {
    private static final long serialVersionUID = -658426886422720537L;
    /**
     * Protected and boxed. The constructor's first parameter is named id but is stored here, and
     * the accessors are get__id and set__id.
     */
    protected Long __id;//id
    private String vccId;//疫苗ID
    /**
     * Boxed like __id, so a missing region is null rather than 0; it is protected, so subclasses
     * can set it without the setter.
     */
    protected Long regionId;//地区ID
    private String jzxg;
    private String jzjjz;
    private String jzblfy;//不良反应
    private String jzzysx;//注意事项
    private String inoculatePart;//接种部位
    /**
     * Stored as given; nothing here checks that it is a well-formed URL.
     */
    private String paperInformedUrl;//纸质知情同意书

    public DBVaccineDetail(Long id, String vccId, Long regionId, String jzxg, String jzjjz, String jzblfy, String jzzysx, String inoculatePart, String paperInformedUrl) {
        this.__id = id;
        this.vccId = vccId;
        this.regionId = regionId;
        this.jzxg = jzxg;
        this.jzjjz = jzjjz;
        this.jzblfy = jzblfy;
        this.jzzysx = jzzysx;
        this.inoculatePart = inoculatePart;
        this.paperInformedUrl = paperInformedUrl;
    }

    public DBVaccineDetail() {
    }

    public Long get__id() {
        return __id;
    }

    public void set__id(Long __id) {
        this.__id = __id;
    }

    public String getVccId() {
        return vccId;
    }

    public void setVccId(String vccId) {
        this.vccId = vccId;
    }

    public Long getRegionId() {
        return regionId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }

    public String getJzxg() {
        return jzxg;
    }

    public void setJzxg(String jzxg) {
        this.jzxg = jzxg;
    }

    public String getJzjjz() {
        return jzjjz;
    }

    public void setJzjjz(String jzjjz) {
        this.jzjjz = jzjjz;
    }

    public String getJzblfy() {
        return jzblfy;
    }

    public void setJzblfy(String jzblfy) {
        this.jzblfy = jzblfy;
    }

    public String getJzzysx() {
        return jzzysx;
    }

    public void setJzzysx(String jzzysx) {
        this.jzzysx = jzzysx;
    }

    public String getInoculatePart() {
        return inoculatePart;
    }

    public void setInoculatePart(String inoculatePart) {
        this.inoculatePart = inoculatePart;
    }

    public String getPaperInformedUrl() {
        return paperInformedUrl;
    }

    public void setPaperInformedUrl(String paperInformedUrl) {
        this.paperInformedUrl = paperInformedUrl;
    }
}
