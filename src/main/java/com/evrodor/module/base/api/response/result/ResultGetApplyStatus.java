/*
 * Apply status code with the related child record.
 */
package com.evrodor.module.base.api.response.result;

public class ResultGetApplyStatus {
    public int status;//状态
    public ResultSyncChild vchild;//vchild信息
}
