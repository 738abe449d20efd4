/*
 * Reply result: id reads -1 until set, plus an array of image URLs.
 */
package com.evrodor.module.base.api.response.result;

public class ResultReplyQuestion {
    public long id = -1;
    public String[] imgUrls;
}
