/*
 * Getter and setter contract for a vaccine, plus a static helper that builds one comma-joined id
 * string from any list of implementers.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

/**
 * A vaccine as the lists, the appointment and the database models share it: id, name, class type
 * (free/paid) and fee type.
 */
public interface IVaccine {

    String getVccId();

    void setVccId(String vccId);

    String getVccName();

    void setVccName(String vccName);

    int getClsType();

    void setClsType(int clsType);

    int getFeeType();

    void setFeeType(int feeType);

    /**
     * Joins the vaccine ids with commas ("A,B,C"); a null or empty list gives null.
     */
    static String spliceVccId(List<? extends IVaccine> vaccines) {
        if (vaccines != null && vaccines.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < vaccines.size(); i++) {
                // The separator goes before every item but the first, so no trailing comma
                // appears; a one-item list gives just its id.
                if (i > 0) {
                    sb.append(",");
                }
                // A null id is written as the text null, since StringBuilder appends null that
                // way.
                sb.append(vaccines.get(i).getVccId());
            }
            return sb.toString();
        }
        return null;
    }
}
