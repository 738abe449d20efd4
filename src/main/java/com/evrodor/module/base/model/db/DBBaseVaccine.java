/*
 * Base vaccine entry implementing IVaccine, with plain accessors for id, name, class type and fee
 * type plus the owning child id. fill copies five values from a DBNextVaccine into this object,
 * and spliceVccId joins the ids of a list of entries into one comma-separated string.
 */
package com.evrodor.module.base.model.db;

import com.evrodor.module.base.model.vo.IVaccine;

import java.util.List;

public class DBBaseVaccine implements IVaccine {
    protected String vccId;
    protected String vccName;
    protected int clsType;
    protected int feeType;
    protected long childId;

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

    /**
     * Overwrites all five fields with the argument's values; a null argument throws
     * NullPointerException before anything is copied.
     */
    public void fill(DBNextVaccine vaccine) {
        this.setVccId(vaccine.getVccId());
        this.setVccName(vaccine.getVccName());
        this.setChildId(vaccine.getChildId());
        this.setClsType(vaccine.getClsType());
        this.setFeeType(vaccine.getFeeType());
    }

    /**
     * Returns null, not an empty string, for a null or empty list. Otherwise ids are joined in
     * list order with no trailing comma, so ids A, B, C give "A,B,C", and a null id is appended as
     * the text null.
     */
    static <T extends DBBaseVaccine> String spliceVccId(List<T> vaccs){
        if(vaccs!=null && vaccs.size()>0){
            StringBuilder sb=new StringBuilder();
            for(int i=0;i<vaccs.size();i++){
                if(i>0)
                    sb.append(",");
                sb.append(vaccs.get(i).getVccId());
            }
            return sb.toString();
        }
        return null;
    }


}
