/*
 * Serializable child summary: id, name, gender, birthday, child code and hospital name.
 */
package com.evrodor.module.base.api.response.result;

import java.io.Serializable;

public class ResultSyncChild implements Serializable {
    public long id;
    public String name;
    public int gender;
    public String birthday;
    public String vchildCode;
    public String hospitalName;
}
