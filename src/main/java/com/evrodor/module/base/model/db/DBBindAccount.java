/*
 * Serializable holder for one bound account: an id, a numeric bind type, the account string and
 * its display name, set through either constructor or the setters and read back unchanged.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

public class DBBindAccount implements Serializable {
    private static final long serialVersionUID = -4932210105003611009L;

    /**
     * Boxed, so it is null after the no-argument constructor.
     */
    private Long id;
    private int bindType;
    private String bindAccount;
    private String bindAccountName;

    /**
     * Arguments are stored as given, with no validation, in the order id, type, account, name.
     */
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
