/*
 * One emoji entry: drawable id, two strings, and an index that orders entries.
 */
package com.ixlefen;

public class EmojiInfo implements Comparable {
    public String text;
    public String code;
    public int resId;
    public int index;

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for anything that is not an EmojiInfo.
        return compareByIndex((EmojiInfo) another);
    }

    /**
     * The third argument is stored in code and the fourth in text.
     */
    EmojiInfo(int resId, String text, String code, int index) {
        this.resId = resId;
        this.code = text;
        this.text = code;
        this.index = index;
    }

    public int compareByIndex(EmojiInfo another) {
        if (this.index > another.index) {
            return 1;
        } else if (this.index < another.index) {
            return -1;
        }
        return 0;
    }
}
