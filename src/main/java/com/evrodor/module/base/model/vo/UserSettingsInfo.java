/*
 * Holds the personalized-recommendation setting as an int.
 */
package com.evrodor.module.base.model.vo;

public class UserSettingsInfo {
    /**
     * 个性化推荐
     */
    public int personalizedRecommend;
}
