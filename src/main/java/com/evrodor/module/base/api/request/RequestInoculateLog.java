/*
 * Request body for one inoculation log entry; the constructor sets every instance field except
 * vccName, which stays null until assigned. DELETE is static, so it belongs to the class, not to
 * each entry.
 */
package com.evrodor.module.base.api.request;

/**
 * 接种日志请求对象
 */
public class RequestInoculateLog {
    public int idx;
    public String inoculateTime;
    public int isComplete;
    public int sourceType;
    public Long id;
    public String vccId;
    public static int DELETE;
    public String vccName;

    public RequestInoculateLog(String vccId, int idx, String inoculateTime,
                               int isComplete, int sourceType, Long id) {
        this.vccId = vccId;
        this.idx = idx;
        this.inoculateTime = inoculateTime;
        this.isComplete = isComplete;
        this.sourceType = sourceType;
        this.id = id;
    }


}
