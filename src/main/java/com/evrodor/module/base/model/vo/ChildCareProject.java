/*
 * Serializable holder; free is a primitive boolean, so an absent value reads false, not null.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * One project of a child-care check: its name, whether it is free and a link to its details.
 */
public class ChildCareProject implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public boolean free;
    public String link;
}
