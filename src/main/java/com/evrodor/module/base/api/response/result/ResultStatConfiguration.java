/*
 * Statistics settings: a launch upload flag and an int business interval.
 */
package com.evrodor.module.base.api.response.result;

public class ResultStatConfiguration {
    public boolean launchUpload;
    public int intervalBusiness;
}
