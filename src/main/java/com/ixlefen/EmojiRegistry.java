/*
 * Fixed lookup table from bracketed emoji names to EmojiInfo, filled once when the class loads.
 * The processors check each regex match against these keys; a match not found here stays plain
 * text and is not counted. Indexes 1 to 24 follow the put order, an order the HashMap itself does
 * not keep.
 */
package com.ixlefen;

import com.evrodor.yeemiao.R;

import java.util.HashMap;

public class EmojiRegistry {

    /**
     * Public and mutable; each key is repeated as the third constructor argument, so it also ends
     * up in the entry's code field.
     */
    public static final HashMap<String, EmojiInfo> emojis = new HashMap<String, EmojiInfo>();

    static {

        // A new key is only found if it matches EmojiTextProcessor.emojiPattern: square brackets
        // around ASCII letters, digits or characters in its CJK range.
        emojis.put("[安慰]", new EmojiInfo(R.drawable.comfort,"[安慰]", "安慰",1));
        emojis.put("[爱你哟]", new EmojiInfo(R.drawable.loveyou,"[爱你哟]", "爱你哟",2));
        emojis.put("[晕了]", new EmojiInfo(R.drawable.dizzy,"[晕了]", "晕了",3));
        emojis.put("[么么哒]", new EmojiInfo(R.drawable.kiss,"[么么哒]", "么么哒",4));
        emojis.put("[生病]", new EmojiInfo(R.drawable.sick,"[生病]", "生病",5));
        emojis.put("[菜刀]", new EmojiInfo(R.drawable.knife,"[菜刀]", "菜刀",6));
        emojis.put("[微笑]", new EmojiInfo(R.drawable.smile,"[微笑]", "微笑",7));
        emojis.put("[抓狂]", new EmojiInfo(R.drawable.crazy,"[抓狂]", "抓狂",8));
        emojis.put("[叹气]", new EmojiInfo(R.drawable.sigh,"[叹气]", "叹气",9));
        emojis.put("[挖鼻屎]", new EmojiInfo(R.drawable.nosepicking,"[挖鼻屎]", "挖鼻屎",10));
        emojis.put("[吐舌头]", new EmojiInfo(R.drawable.sticktongueout,"[吐舌头]", "吐舌头",11));
        emojis.put("[奋斗]", new EmojiInfo(R.drawable.fighting,"[奋斗]", "奋斗",12));
        emojis.put("[生气]", new EmojiInfo(R.drawable.angry,"[生气]", "生气",13));
        emojis.put("[可怜]", new EmojiInfo(R.drawable.pity,"[可怜]", "可怜",14));
        emojis.put("[哈欠]", new EmojiInfo(R.drawable.yawn,"[哈欠]", "哈欠",15));
        emojis.put("[无语]", new EmojiInfo(R.drawable.speachless,"[无语]", "无语",16));
        emojis.put("[捂嘴笑]", new EmojiInfo(R.drawable.titter,"[捂嘴笑]", "捂嘴笑",17));
        emojis.put("[再见]", new EmojiInfo(R.drawable.goodbye,"[再见]", "再见",18));
        emojis.put("[鼓掌]", new EmojiInfo(R.drawable.clap,"[鼓掌]", "鼓掌",19));
        emojis.put("[嘻嘻]", new EmojiInfo(R.drawable.heehee,"[嘻嘻]", "嘻嘻",20));
        emojis.put("[玫瑰]", new EmojiInfo(R.drawable.rose,"[玫瑰]", "玫瑰",21));
        emojis.put("[疑问]", new EmojiInfo(R.drawable.doubt,"[疑问]", "疑问",22));
        emojis.put("[爱心]", new EmojiInfo(R.drawable.heart,"[爱心]", "爱心",23));
        emojis.put("[赞]", new EmojiInfo(R.drawable.good,"[赞]", "赞",24));
    }
}
