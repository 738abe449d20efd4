/*
 * Describes one vaccine entry for a child's next vaccination, keyed by id and childId, with
 * display data such as name, icon, label, sort order and dose number. It implements IVaccine for
 * vaccine id, name, class type and fee type, so code written against that interface handles it
 * alongside DBVaccine. fill overwrites every field from another instance, which updates an
 * existing object in place.
 */
package com.evrodor.module.base.model.db;

import com.evrodor.module.base.model.vo.IVaccine;

import java.io.Serializable;

public class DBNextVaccine implements IVaccine, Serializable {
    private static final long serialVersionUID = 2203447849511447823L;
    /**
     * Protected and boxed: null until set, and writable by subclasses and package code without the
     * setter.
     */
    protected Long id;//id
    private String vccId;//疫苗ID
    private long childId;//孩子id
    private String vccName;//疫苗名称
    /**
     * The field comment lists 1 and 2, but the setter accepts any int unchanged.
     */
    private int clsType;//标识所属种类（1-第一类，2-第二类）
    private int feeType;//费用类型
    private int srcType;//数据来源
    private String vccIcon;//疫苗图标
    /**
     * idx orders entries, while idxNum is the dose number within a multi-dose vaccine, for example
     * 2 for the second dose; the two are set independently.
     */
    private int idx;//疫苗排序
    private int idxNum;//疫苗剂次值（多剂次第N剂次接种的疫苗）
    private String vccLabel;//疫苗标签

    public DBNextVaccine(Long id, String vccId, long childId, String vccName, int clsType, int feeType, int srcType, String vccIcon, int idx, int idxNum, String vccLabel) {
        this.id = id;
        this.vccId = vccId;
        this.childId = childId;
        this.vccName = vccName;
        this.clsType = clsType;
        this.feeType = feeType;
        this.srcType = srcType;
        this.vccIcon = vccIcon;
        this.idx = idx;
        this.idxNum = idxNum;
        this.vccLabel = vccLabel;
    }

    public DBNextVaccine() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getVccId() {
        return vccId;
    }

    @Override
    public void setVccId(String vccId) {
        this.vccId = vccId;
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    @Override
    public String getVccName() {
        return vccName;
    }

    @Override
    public void setVccName(String vccName) {
        this.vccName = vccName;
    }

    @Override
    public int getClsType() {
        return clsType;
    }

    @Override
    public void setClsType(int clsType) {
        this.clsType = clsType;
    }

    @Override
    public int getFeeType() {
        return feeType;
    }

    @Override
    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public String getVccIcon() {
        return vccIcon;
    }

    public void setVccIcon(String vccIcon) {
        this.vccIcon = vccIcon;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getIdxNum() {
        return idxNum;
    }

    public void setIdxNum(int idxNum) {
        this.idxNum = idxNum;
    }

    public String getVccLabel() {
        return vccLabel;
    }

    public void setVccLabel(String vccLabel) {
        this.vccLabel = vccLabel;
    }
    /**
     * Copies all eleven fields through source's getters into this object's setters, overwriting
     * current values. A null source throws NullPointerException on the first line, before any
     * field changes.
     */
    public void fill(DBNextVaccine source) {
        setId(source.getId());
        setVccId(source.getVccId());
        setVccName(source.getVccName());
        setChildId(source.getChildId());
        setClsType(source.getClsType());
        setFeeType(source.getFeeType());
        setSrcType(source.getSrcType());
        setIdx(source.getIdx());
        setIdxNum(source.getIdxNum());
        setVccIcon(source.getVccIcon());
        setVccLabel(source.getVccLabel());
    }
}
