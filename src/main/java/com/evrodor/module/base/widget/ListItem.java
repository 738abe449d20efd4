package com.evrodor.module.base.widget;

import java.util.List;

/**
 * One row of a plain detail list (clinic stock, vaccination feedback). The screens' adapters
 * return viewType from getItemViewType and create the holder for it: 0 SectionHeaderHolder (the
 * inset line between rows), 1 TextItemHolder (a title with an optional second text, also the
 * sticky section header), 2 DividerHolder (a label and its value), 3 TipItemHolder (a text
 * paragraph), 4 SpacerHolder (a row of images).
 */
public class ListItem {
    public static final int TYPE_DIVIDER = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_LABEL_VALUE = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_IMAGES = 4;

    public int viewType;
    /** Title, label or paragraph text. */
    public CharSequence text;
    /** 0 keeps the holder's own colour. */
    public int textColor;
    /** The title's second text, or the label's value. */
    public CharSequence extra;
    public int extraColor;
    /** The text is HTML from the server and is shown with its markup applied. */
    public boolean html;
    public List<String> images;

    private ListItem(int viewType) {
        this.viewType = viewType;
    }

    public static ListItem createHeader(CharSequence title, int titleColor, CharSequence extra, int extraColor) {
        ListItem item = new ListItem(TYPE_TITLE);
        item.text = title;
        item.textColor = titleColor;
        item.extra = extra;
        item.extraColor = extraColor;
        return item;
    }

    public static ListItem createTitle(CharSequence title, CharSequence extra) {
        return createHeader(title, 0, extra, 0);
    }

    public static ListItem createText(CharSequence text) {
        return createText(text, 0);
    }

    public static ListItem createText(CharSequence text, int textColor) {
        return createText(text, textColor, false);
    }

    public static ListItem createText(CharSequence text, int textColor, boolean html) {
        ListItem item = new ListItem(TYPE_TEXT);
        item.text = text;
        item.textColor = textColor;
        item.html = html;
        return item;
    }

    public static ListItem createLabelValue(CharSequence label, CharSequence value) {
        ListItem item = new ListItem(TYPE_LABEL_VALUE);
        item.text = label;
        item.extra = value;
        return item;
    }

    public static ListItem createDivider() {
        return new ListItem(TYPE_DIVIDER);
    }

    public static ListItem createImages(List<String> images) {
        ListItem item = new ListItem(TYPE_IMAGES);
        item.images = images;
        return item;
    }
}
