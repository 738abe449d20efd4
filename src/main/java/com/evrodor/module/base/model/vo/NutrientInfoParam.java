/*
 * Serializable pair of a type code and description, with the same fields as NutrientInfo.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class NutrientInfoParam implements Serializable {
    private static final long serialVersionUID = 4065404030514388715L;
    /**
     * 类型code
     */
    public int typeCode;
    /**
     * 描述
     */
    public String desc;
}
