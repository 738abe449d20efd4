/*
 * Serializable tab descriptor filled through its constructor, which copies the three arguments
 * straight into the public fields without checks, so nulls pass through.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * A tab of the growth indicators: its type code, title and icon.
 */
public class IndicatorGrowTab implements Serializable {
    private static final long serialVersionUID = 1L;
    public String typeCode;
    public String title;
    public String iconUrl;

    public IndicatorGrowTab(String typeCode, String title, String iconUrl) {
        this.typeCode = typeCode;
        this.title = title;
        this.iconUrl = iconUrl;
    }
}
