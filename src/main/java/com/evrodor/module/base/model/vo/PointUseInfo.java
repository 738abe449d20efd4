/*
 * Plain holder of strings, one entry per way to spend points; linkUrl is kept as text and not
 * checked.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * A way to use points: icon, title, a short tip and where it leads.
 */
public class PointUseInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String iconUrl;
    public String tips;
    public String linkUrl;
}
