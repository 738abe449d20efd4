/*
 * A tip text shown together with a numeric status.
 */
package com.evrodor.module.base.model.vo;

public class RegistryNotice {

    /**
     * 提示语
     */
    public String tips;
    /**
     * 状态
     */
    public int status;
}
