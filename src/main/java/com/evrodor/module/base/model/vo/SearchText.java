/*
 * type is meant to be KEYWORD or AD, and link is what an ad adds to its text.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * A text shown in the search box: a keyword, or an advertisement with its link.
 */
public class SearchText implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int KEYWORD = 0;
    public static final int AD = 1;
    public int type;
    public String text;
    public String link;

    /**
     * Sets all three fields at once and stores them as given, with no check on type.
     */
    public SearchText(int type, String text, String link) {
        this.type = type;
        this.text = text;
        this.link = link;
    }
}
