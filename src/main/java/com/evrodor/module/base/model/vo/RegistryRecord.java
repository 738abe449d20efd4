/*
 * Summary row of a registration: id, vaccine name, plan date, status and child name.
 */
package com.evrodor.module.base.model.vo;

public class RegistryRecord {

    public long id;
    public String vccName;

    public String planDate;
    public int status;
    public String childName;
}
