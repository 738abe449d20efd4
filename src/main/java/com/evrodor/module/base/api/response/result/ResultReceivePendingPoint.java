/*
 * Receive text string for pending points, plus an accompanying URL string.
 */
package com.evrodor.module.base.api.response.result;

public class ResultReceivePendingPoint {
    public String receiveText;
    public String url;
}
