/*
 * Plain holder of public, mutable String fields that together describe one bridge call.
 */
package com.evrodor.module.base.widget.jsbridge;

public class JsBridgeParams {
    public String bridgeName;
    public String funcName;
    public String funcParams;
    public String callbackId;
    public String key;
    public String content;
}
