/*
 * Serializable menu entry holding an id, a menu code, a menu name and a tag, filled by either
 * constructor or the setters and returned unchanged by the getters.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

public class DBFunction implements Serializable {
    private static final long serialVersionUID = -5250025527222523330L;

    /**
     * Boxed, so null after the no-argument constructor.
     */
    private Long _id;
    private String menuCode;
    private String menuName;
    /**
     * Unlike the other fields this one is protected, so subclasses and classes in this package can
     * read and write it directly.
     */
    protected String tag;

    public DBFunction(Long _id, String menuCode, String menuName, String tag) {
        this._id = _id;
        this.menuCode = menuCode;
        this.menuName = menuName;
        this.tag = tag;
    }

    public DBFunction() {

    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
