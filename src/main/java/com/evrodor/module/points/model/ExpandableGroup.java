/*
 * Holds one rule group's hidden item rows and whether they are expanded.
 */
package com.evrodor.module.points.model;

import com.evrodor.common.widget.list.RangeKey;

import java.util.List;

public class ExpandableGroup {
    public List<RangeKey> items;
    public boolean expanded;
}
