/*
 * Holds parse results: how many registry emoji were found and the summed length of their code
 * strings.
 */
package com.ixlefen;

public class EmojiCount {
    public int emojiCount;

    public int textLength;
}
