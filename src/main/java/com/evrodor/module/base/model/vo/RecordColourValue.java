/*
 * A selectable option with description and tone text, unselected by default.
 */
package com.evrodor.module.base.model.vo;

public class RecordColourValue {
    /**
     * 类型描述
     */
    public String desc;

    public String tone;

    public boolean selected = false;

}
