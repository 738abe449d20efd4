package com.ixlefen;

import java.util.HashMap;

/**
 * Lookup table from a bracketed token such as "[微笑]" to its emoji. Keys must be exactly what
 * EmojiTextProcessor.emojiPattern matches, brackets included, or the token is never replaced.
 */
public class EmojiRegistry {

    /**
     * Filled once in the static block below and never synchronized; only read it after class
     * initialization, and treat writes as unsafe from other threads.
     */
    public static final HashMap<String, EmojiInfo> emojis = new HashMap<String, EmojiInfo>();

    static {

        // Argument order is resource, bracketed token, bare name, position; EmojiInfo swaps the
        // two strings, so code ends up holding "安慰" and text "[安慰]". The final index sets sort
        // order.
        emojis.put("[安慰]", new EmojiInfo(Res.DrawableRes.comfort,"[安慰]", "安慰",1));
        emojis.put("[爱你哟]", new EmojiInfo(Res.DrawableRes.loveyou,"[爱你哟]", "爱你哟",2));
        emojis.put("[晕了]", new EmojiInfo(Res.DrawableRes.dizzy,"[晕了]", "晕了",3));
        emojis.put("[么么哒]", new EmojiInfo(Res.DrawableRes.kiss,"[么么哒]", "么么哒",4));
        emojis.put("[生病]", new EmojiInfo(Res.DrawableRes.sick,"[生病]", "生病",5));
        emojis.put("[菜刀]", new EmojiInfo(Res.DrawableRes.knife,"[菜刀]", "菜刀",6));
        emojis.put("[微笑]", new EmojiInfo(Res.DrawableRes.smile,"[微笑]", "微笑",7));
        emojis.put("[抓狂]", new EmojiInfo(Res.DrawableRes.crazy,"[抓狂]", "抓狂",8));
        emojis.put("[叹气]", new EmojiInfo(Res.DrawableRes.sigh,"[叹气]", "叹气",9));
        emojis.put("[挖鼻屎]", new EmojiInfo(Res.DrawableRes.nosepicking,"[挖鼻屎]", "挖鼻屎",10));
        emojis.put("[吐舌头]", new EmojiInfo(Res.DrawableRes.sticktongueout,"[吐舌头]", "吐舌头",11));
        emojis.put("[奋斗]", new EmojiInfo(Res.DrawableRes.fighting,"[奋斗]", "奋斗",12));
        emojis.put("[生气]", new EmojiInfo(Res.DrawableRes.angry,"[生气]", "生气",13));
        emojis.put("[可怜]", new EmojiInfo(Res.DrawableRes.pity,"[可怜]", "可怜",14));
        emojis.put("[哈欠]", new EmojiInfo(Res.DrawableRes.yawn,"[哈欠]", "哈欠",15));
        emojis.put("[无语]", new EmojiInfo(Res.DrawableRes.speachless,"[无语]", "无语",16));
        emojis.put("[捂嘴笑]", new EmojiInfo(Res.DrawableRes.titter,"[捂嘴笑]", "捂嘴笑",17));
        emojis.put("[再见]", new EmojiInfo(Res.DrawableRes.goodbye,"[再见]", "再见",18));
        emojis.put("[鼓掌]", new EmojiInfo(Res.DrawableRes.clap,"[鼓掌]", "鼓掌",19));
        emojis.put("[嘻嘻]", new EmojiInfo(Res.DrawableRes.heehee,"[嘻嘻]", "嘻嘻",20));
        emojis.put("[玫瑰]", new EmojiInfo(Res.DrawableRes.rose,"[玫瑰]", "玫瑰",21));
        emojis.put("[疑问]", new EmojiInfo(Res.DrawableRes.doubt,"[疑问]", "疑问",22));
        emojis.put("[爱心]", new EmojiInfo(Res.DrawableRes.heart,"[爱心]", "爱心",23));
        emojis.put("[赞]", new EmojiInfo(Res.DrawableRes.good,"[赞]", "赞",24));
    }
}
