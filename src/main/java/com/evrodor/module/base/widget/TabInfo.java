/*
 * Holds a tab's id, display name and target class, all set by the constructor and left public.
 */
package com.evrodor.module.base.widget;

public class TabInfo {
    public int id;
    public String name;
    public Class targetClass;

    public TabInfo(int id, String name, Class targetClass) {
        this.id = id;
        this.name = name;
        this.targetClass = targetClass;
    }

}
