/*
 * Generic wrapper around one page's items. getObjList returns the stored list itself, null if it
 * was never set.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged list as the server returns it.
 */
public class Page<T> implements Serializable {

    private List<T> objList;

    public List<T> getObjList() {
        return objList;
    }
}
