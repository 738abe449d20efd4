package com.evrodor.module.base.api.response.result;

public class ResultSignInfo {

    public String signinDate;

    /**
     * Stays -1 until a value is assigned, so -1 shows that no day count was set.
     */
    public int signinDays = -1;

    public String note;
}
