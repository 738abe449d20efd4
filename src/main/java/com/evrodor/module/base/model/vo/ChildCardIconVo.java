/*
 * Serializable holder of three public string fields, any of which may be null when unset.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * An icon link shown on the child card.
 */
public class ChildCardIconVo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String iconUrl;
    public String linkUrl;
}
