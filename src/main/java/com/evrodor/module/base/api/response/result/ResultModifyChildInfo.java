/*
 * Result of editing a child: its boxed id and head image URL.
 */
package com.evrodor.module.base.api.response.result;

public class ResultModifyChildInfo {
    public Long id;
    public String headUrl;
}
