/*
 * A single pass judges each char on its own, so both halves of a surrogate pair are dropped
 * separately, and so is any unpaired half.
 */
package com.ixlefen;

/**
 * Drops what can't be posted: control characters (line breaks and tabs stay) and characters
 * outside the Basic Multilingual Plane (surrogate pairs, e.g. system emoji); the rest is trimmed.
 */
public class TextSanitizer {

    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c)) {
                continue;
            }
            if (Character.isISOControl(c) && c != '\n' && c != '\t') {
                continue;
            }
            out.append(c);
        }
        // trim also strips line breaks and tabs at either end, e.g. "\thi\n" gives "hi".
        return out.toString().trim();
    }
}
