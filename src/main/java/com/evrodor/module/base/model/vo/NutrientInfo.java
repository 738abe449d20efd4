/*
 * Serializable pair of a nutrient type code and its description text.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class NutrientInfo implements Serializable {
    private static final long serialVersionUID = 612320433245631749L;

    /**
     * 类型code
     */
    public int typeCode;
    /**
     * 描述
     */
    public String desc;
}
