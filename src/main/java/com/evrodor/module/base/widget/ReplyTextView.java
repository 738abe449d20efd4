/*
 * Renders a message reply as styled, clickable text. ReplyFormatter builds an HTML string from the
 * author name, the replied-to name and the content, and parses it. It then adds spans for the
 * names, vip icons and an optional bracketed type label. SpanClickListener receives span taps from
 * the text view and routes them: user spans open a home page, URL spans open a web page and
 * type-label spans post a status event. init installs a default formatter and listener, and
 * setData turns each new Reply into text through the current formatter.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixlefen.EmojiTextView;
import com.ixlefen.EmojiTextProcessor;
import com.ixlefen.MTextView;
import com.ixlefen.TextFormatter;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息回复内容TextView
 */
public class ReplyTextView extends EmojiTextView {
    // 消息内容
    private Reply reply;

    // 样式化工具
    private ReplyFormatter displayHelper;

    // 点击监听
    private SpanClickListener clickListener;

    public ReplyTextView(Context context) {
        super(context);
    }

    public ReplyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Reply getReply() {
        return reply;
    }

    public void setDisplayHelper(ReplyFormatter displayHelper) {
        this.displayHelper = displayHelper;
    }

    public void setClickSpanListener(SpanClickListener listener) {
        clickListener = listener;
        // Replaces the listener that init installed, both in the field and in the base view that
        // dispatches span taps.
        setOnClickSpanListener(listener);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // The default formatter uses its two-argument-free flags, so author names are hidden and
        // reply-to names are clickable until setDisplayHelper swaps it.
        addListener(new EmojiTextProcessor());
        setLinkColor(getResources().getColor(R.color.e7));
        displayHelper = new ReplyFormatter(getContext());
        clickListener = new SpanClickListener(getContext());
        setOnClickSpanListener(clickListener);
    }

    /**
     * These setters change the current formatter, so a later setDisplayHelper drops their values;
     * call them after it and before setData.
     */
    public void setUserNameColor(int color) {
        displayHelper.userNameColor = color;
    }

    public void setVipDrawable(int vip) {
        displayHelper.vipDrawable = vip;
    }

    public void setFeedUserVipDrawable(int vip) {
        displayHelper.feedUserVipDrawable = vip;
    }

    public void setData(Reply reply) {
        // A null reply leaves the previous text and reply in place.
        if (reply == null) {
            return;
        }
        this.reply = reply;
        setText(displayHelper.buildText(reply));
    }

    /**
     * 样式化数据助手
     */
    public static class ReplyFormatter {
        // 文本显示的上下文
        protected Context context;
        // 是否显示用户名称
        protected boolean showUserName;
        // 是否显示可点击用户名
        private boolean clickableUserName = false;
        // 用户名称颜色
        private int userNameColor = 0xFFA0DA3A;
        // vip头像icon
        private int vipDrawable = -1;
        // 回复人 vip头像icon
        private int feedUserVipDrawable = -1;

        public ReplyFormatter(Context context, boolean showUserName, boolean clickableUserName) {
            this.context = context;
            this.showUserName = showUserName;
            this.clickableUserName = clickableUserName;
        }

        public ReplyFormatter(Context context) {
            this(context, false, true);
        }

        public SpannableStringBuilder buildText(Reply reply) {
            // Names are HTML-encoded before going into source, so markup in a name shows as
            // literal text; the content goes through TextFormatter and is then parsed as HTML.
            StringBuilder source = new StringBuilder();
            String userName = "";
            if (showUserName) {
                userName = getUserDisplayName(reply.user);
            }
            //对不能识别的html标签进行encode
            source.append(TextUtils.htmlEncode(userName));

            // Example: name "Ann", feed user "Bob", showUserName on gives source "Ann 回复  Bob  ："
            // plus the formatted content. Without a feed user it is "Ann ：" plus the content, or
            // the content alone when names are hidden.
            String feedUserName = getUserDisplayName(reply.feedUser);
            if (!StringUtils.isEmpty(feedUserName)) {
                source.append(formatReplyTo(feedUserName, reply.content));
            } else {
                source.append(formatContent(reply.content));
            }

            int userNameSpanLength = StringUtils.isEmpty(userName) ? 0 : userName.length();
            // This value is only tested for being positive; the search for the feed-user name
            // starts at userNameSpanLength.
            int feedUserNameSpanLength = StringUtils.isEmpty(feedUserName) ? 0 : (6 + feedUserName.length());

            Spanned spannable = Html.fromHtml(source.toString());
            SpannableStringBuilder text = new SpannableStringBuilder(spannable);

            // Spans use positions in the parsed text, so they are applied after Html.fromHtml and
            // before anything is inserted in front.
            if (userNameSpanLength > 0) {
                applyUserSpan(text, reply, userName);
            }
            if (feedUserNameSpanLength > 0) {
                applyFeedUserSpan(text, reply, userNameSpanLength, feedUserName);
            }

            if (reply.viewType > 0) {
                if (!TextUtils.isEmpty(reply.viewText)) {
                    String viewType = "[" + reply.viewText + "]";
                    // Inserting at the start shifts the name spans already set, so they stay on
                    // their names. Example: viewText "图片" puts "[图片] " at the front, with the
                    // click span over its first four characters.
                    text.insert(0, viewType);
                    int viewTypeSpanLength = StringUtils.isEmpty(reply.viewText) ? 0 : viewType.length();
                    if (viewTypeSpanLength > 0) {
                        text.insert(viewTypeSpanLength, " ");
                        applyViewTypeSpan(text, reply, viewTypeSpanLength);
                    }
                }
            }

            return text;
        }

        /**
         * 用户名称展示
         *
         * @param user
         * @return
         */
        protected String getUserDisplayName(Reply.User user) {
            if (user == null) {
                return "";
            }

            // Prefers name, then nickName, then a fixed default label; only a null user yields "",
            // which turns off that user's span.
            if (!StringUtils.isEmpty(user.name)) {
                return user.name;
            } else if (!StringUtils.isEmpty(user.nickName)) {
                return user.nickName;
            } else {
                return "小豆苗用户";
            }
        }

        protected String formatReplyTo(String feedUserName, String replyContent) {
            return String.format(" 回复  %1$s  ：%2$s", TextUtils.htmlEncode(feedUserName), TextFormatter.format(replyContent));
        }

        protected String formatContent(String replyContent) {
            if (showUserName) {
                return String.format(" ：%1$s", TextFormatter.format(replyContent));
            } else {
                return TextFormatter.format(replyContent);
            }
        }

        protected void applyUserSpan(SpannableStringBuilder text, Reply reply, String userName) {
            if (text == null || userName == null) {
                return;
            }
            // Measures the name as it appears after the same encode and parse steps that buildText
            // applied.
            int length = Html.fromHtml(TextUtils.htmlEncode(userName)).toString().length();
            if (text.length() >= length) {
                if (clickableUserName) {
                    // userName is non-empty only when reply.user is non-null, so a user stands
                    // behind the id read here.
                    UserClickSpan reSpan = new UserClickSpan(reply.user.id);
                    text.setSpan(reSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    text.setSpan(new ForegroundColorSpan(userNameColor), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (reply.user != null && vipDrawable != -1) {
                Drawable drawable = context.getResources().getDrawable(vipDrawable);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // The icon span covers the one character right after the name, the space that
                // begins the following text, so the icon is drawn in its place.
                text.setSpan(new VerticalImageSpan(drawable), length, length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        protected void applyFeedUserSpan(SpannableStringBuilder text, Reply reply, int startIndex, String feedUserName) {
            if (!StringUtils.isEmpty(feedUserName)) {
                // Searching from the end of the author name skips a match inside the author's own
                // name, e.g. author "Bobby" replying to "Bob".
                int index = text.toString().indexOf(feedUserName, startIndex);
                if (index == -1) {
                    return;
                }
                int length = Html.fromHtml(TextUtils.htmlEncode(feedUserName)).toString().length();
                if (text.length() >= length) {
                    if (clickableUserName) {
                        UserClickSpan replySpan = new UserClickSpan(reply.feedUser.id);
                        text.setSpan(replySpan, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        text.setSpan(new ForegroundColorSpan(userNameColor), index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                if (reply.feedUser != null && feedUserVipDrawable != -1) {
                    Drawable drawable = context.getResources().getDrawable(feedUserVipDrawable);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    // As with the author, the character after the name, the first of the two
                    // spaces before "：", is drawn as the icon.
                    text.setSpan(new VerticalImageSpan(drawable), index + length, index + length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        protected void applyViewTypeSpan(SpannableStringBuilder text, Reply reply, int spaceIndex) {
            ReplyClickSpan clickSpan = new ReplyClickSpan(reply);
            text.setSpan(clickSpan, 0, spaceIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static class SpanClickListener implements MTextView.OnClickSpanListener {
        protected Context context;

        public SpanClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClickSpan(ClickableSpan span) {
            // Dispatch is by span class; UserClickSpan.onClick is empty, so user navigation
            // happens only here.
            if (span instanceof UserClickSpan) {
                // The cast requires the id stored in the span to be a Long or null.
                Long userId = (Long) ((UserClickSpan) span).getUserId();
                MoreRouter.openMyHomePage(context, userId, false);
            } else if (span instanceof URLSpan) {
                String url = ((URLSpan) span).getURL();
                // Opens the URL with a source path built from "回复".
                WebNavigator.openUrl(context, url, UrlBuilder.createWithPath("回复"), false);
            } else if (span instanceof ReplyClickSpan) {
                // A new View is passed only to satisfy onClick's signature; ReplyClickSpan does
                // not read it.
                span.onClick(new View(context));
            }
        }
    }

    /**
     * 自定义用户点击消息对象
     */
    public static class UserClickSpan extends ClickableSpan {
        private Object userId;

        public UserClickSpan(Object userId) {
            this.userId = userId;
        }

        public Object getUserId() {
            return userId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Fixed green with no underline, shadow or background, regardless of the link color
            // set on the view.
            ds.setColor(0xFF84CF04);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
            ds.bgColor = 0;
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * 自定义消息类型点击对象
     */
    public static class ReplyClickSpan extends ClickableSpan {
        private int type1Color = 0xFF6681BF;
        private int type2Color = 0xFFF4802E;
        private Reply reply;

        public ReplyClickSpan(Reply reply) {
            this.reply = reply;
        }

        public Reply getReply() {
            return reply;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Event code 4010 carries the reply's viewType, so EventBus subscribers can react to a
            // tapped type label.
            EventBus.getDefault().post(new StatusMessage(4010, Integer.valueOf(reply.viewType)));
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Only types 1 and 2 set a color; any other type keeps the paint's current color.
            if (reply.viewType == 1) {
                ds.setColor(type1Color);
            } else if (reply.viewType == 2) {
                ds.setColor(type2Color);
            }
        }
    }
}
