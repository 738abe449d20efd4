/*
 * Data holder for a titled, described list of point rule items.
 */
package com.evrodor.module.health.model;

import com.evrodor.module.base.model.vo.PointRuleItem;

import java.util.List;

public class PointRuleData {

    public String title;
    public String description;
    public List<PointRuleItem> rules;
}
