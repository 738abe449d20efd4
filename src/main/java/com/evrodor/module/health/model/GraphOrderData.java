/*
 * Data holder pairing a timestamp with a list of graph order icons.
 */
package com.evrodor.module.health.model;

import com.evrodor.module.base.api.response.result.GraphOrderIcon;

import java.util.List;

public class GraphOrderData {

    public Long timestamp;
    public List<GraphOrderIcon> icons;

}
