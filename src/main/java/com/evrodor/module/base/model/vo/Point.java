/*
 * Names the rule to award by its id, with optional extra data; extra is stored as JSON text, so
 * the object carries only an int and strings.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.common.util.GsonUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Points given for one rule (an action of the user).
 */
public class Point implements Serializable {
    public int ruleId;
    public String pointName;
    /**
     * Sent back with the rule when a failed award is retried.
     */
    public String extra;

    public Point() {
    }

    public Point(int ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * extra travels as its JSON text; a null map gives none.
     */
    public Point(int ruleId, Map<String, Object> extra) {
        this.ruleId = ruleId;
        // For example, a map with one entry becomes the text of a JSON object with one member.
        this.extra = extra == null ? null : GsonUtils.toJson2(extra);
    }
}
