/*
 * Plain holder of one tab's id, name, resource id and type.
 */
package com.evrodor.module.base.model.vo;

public class VaccineTabInfo {
    public long id;
    public String tabName;
    public String resourceId;
    public int tabType;
}
