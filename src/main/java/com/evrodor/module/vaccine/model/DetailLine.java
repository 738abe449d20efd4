/*
 * Plain holder that pairs a row's label with its text; it has no logic of its own.
 */
package com.evrodor.module.vaccine.model;

/**
 * One label and value row of a detail list (TitleContentViewHolder).
 */
public class DetailLine {

    public String label;
    public String value;

    public DetailLine(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
