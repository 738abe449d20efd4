/*
 * Wraps a single description string for one trait value.
 */
package com.evrodor.module.base.model.vo;

public class TraitsValue {
    /**
     * 类型描述
     */
    public String desc;

}
