/*
 * Holds one image link for a birthday greeting.
 */
package com.evrodor.module.base.api.response.result;

public class ResultChildBirthdayReminder {
    /**
     * 生日艺术字url
     */
    public String artUrl;
}
