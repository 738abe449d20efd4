/*
 * Waiting-queue snapshot: an int count for other areas, plus morning and afternoon remaining
 * values for this area.
 */
package com.evrodor.module.base.api.response.result;

/**
 * 医院候诊信息等待人数
 */
public class ResultHospitalWaitInfo {
    /**
     * 需要别的区域取号排队人数
     */
    public int wait;

    /**
     * 本区域取号排队信息
     */
    public RemainCount generalInfo;

    /**
     * Remaining counts are strings, so callers parse them before any arithmetic.
     */
    public static class RemainCount {
        public String amRemain;
        public String pmRemain;
    }
}
