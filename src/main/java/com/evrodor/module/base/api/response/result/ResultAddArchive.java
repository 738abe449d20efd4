/*
 * Plain reply fields with no logic; repeatFlag is an int and recordId a String.
 */
package com.evrodor.module.base.api.response.result;

/**
 * Reply to a new archive: repeatFlag 1 means the child was already submitted, and recordId then
 * names the existing record.
 */
public class ResultAddArchive {

    public int repeatFlag;

    public String recordId;
}
