/*
 * Serializable tag holding an int img value and text content.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * 成长记录的tag
 */
public class RecordTag implements Serializable {

    public int img;
    public String content;

}
