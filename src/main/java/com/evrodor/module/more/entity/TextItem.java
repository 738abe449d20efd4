/*
 * Carries the one display string for a text entry row.
 */
package com.evrodor.module.more.entity;

public class TextItem {
    public String text;
}
