/*
 * Plain holder; pageArr is kept as sent, and nothing here removes pages once they are loaded.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of recommended contents, with the page numbers (pageArr) still to load.
 */
public class RecommendContent implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<Content> contentList;
    public List<Integer> pageArr;
}
