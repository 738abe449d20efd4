/*
 * Serializable holder for a bound account: a Long id, an int bindType, and the account string with
 * its display name, filled through the all-arguments constructor or the setters. It has no
 * behaviour beyond getters and setters.
 */
package com.evrodor.module.base.model.db.dao;

import java.io.Serializable;

public class DBBindAccount implements Serializable {


    private static final long serialVersionUID = -4932210105003611009L;

    private Long id;
    /**
     * Unlike the Long id this is a primitive, so it can never be null and reads 0 after the
     * no-argument constructor.
     */
    private int bindType;
    private String bindAccount;
    private String bindAccountName;

    public DBBindAccount(Long id, int bindType, String bindAccount, String bindAccountName) {
        this.id = id;
        this.bindType = bindType;
        this.bindAccount = bindAccount;
        this.bindAccountName = bindAccountName;
    }

    public DBBindAccount() {
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }


    public String getBindAccount() {
        return bindAccount;
    }

    public void setBindAccount(String bindAccount) {
        this.bindAccount = bindAccount;
    }


    public String getBindAccountName() {
        return bindAccountName;
    }

    public void setBindAccountName(String bindAccountName) {
        this.bindAccountName = bindAccountName;
    }


}
