package com.evrodor.module.base.api.response.result;

/**
 * Carries a version check result: id, version name, build id, isForce, introduce text and app URL.
 */
public class ResultCheckVersion {

    public String id;

    public String versionName;

    public int buildId;

    public int isForce;

    public String introduce;

    public String appUrl;
}
