/*
 * Builds and draws one reply line. update assembles an HTML string of nickname, an optional "回复
 * name ：" prefix, the content and the time, trims it to maxLines, adds colour, VIP image and click
 * spans, and sets it as the text. onDraw never calls TextView's own drawing: it paints the plain
 * text one character at a time, colours the name ranges and the trailing time itself, and wraps by
 * measured width. Touches go through LocalLinkMovementMethod, which finds spans through the
 * TextView layout, fires link clicks and sets linkHit, so onTouchEvent can pass non-link taps to
 * the parent. setData defers update until the first pre-draw while the width is still 0.
 */
package com.evrodor.yeemiao.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.activity.WebActivity;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.vo.Reply;

/**
 * 回复评论实体的显示
 *
 */
public class ReplyTextView extends TextView {
    /**
     * 回复
     */
    protected Reply reply;
    /**
     * 最大行数
     */
    protected int maxLines;

    /**
     * Shared by onDraw and drawText, which set its size and colour again for every character.
     */
    private Paint mPaint;
    /**
     * drawX and drawY are the pen position that drawText advances and wraps; onDraw resets them on
     * every pass. height is read from R.dimen.h10 in init.
     */
    private float drawX, drawY, height;
    /**
     * Badge drawn by onDraw right after a VIP user's name.
     */
    private Bitmap vipBitmap;
    private boolean showUserName = true;
    private boolean showTime = true;
    /**
     * When true, onTouchEvent reports a touch as handled only if it landed on a link, so taps
     * elsewhere reach the parent.
     */
    private boolean consumeNonUrlClicks = true;

    public ReplyTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ReplyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ReplyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Affects both the nickname in update's text and the blue range in onDraw, and takes effect on
     * the next setData, not at once.
     */
    public void setShowUserName(boolean value) {
        showUserName = value;
    }

    /**
     * Takes effect on the next setData, which rebuilds the text with or without the time suffix.
     */
    public void setShowTime(boolean value) {
        showTime = value;
    }

    public void setConsumeNonUrlClicks(boolean value) {
        consumeNonUrlClicks = value;
    }

    protected void init(Context context, AttributeSet attrs) {
        // The custom movement method scrolls and also records link hits in linkHit. The auto-link
        // mask makes setText add URLSpans for plain web addresses in the final text.
        setMovementMethod(ReplyTextView.LocalLinkMovementMethod.getInstance());
        setAutoLinkMask(Linkify.WEB_URLS);

        // Reads android:maxLines from the XML. It is -1 when absent, which turns off trimming in
        // update because trimming requires maxLines > 0.
        TypedArray aattrs = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines});
        this.maxLines = aattrs.getInt(0, -1);
        aattrs.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        vipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vip);
        height = getResources().getDimension(R.dimen.h10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each character is measured at the view's text size; time characters are measured again
        // below at the smaller R.dimen.w18 size.
        mPaint.setTextSize(getTextSize());
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        String text = getText().toString();
        if (StringUtils.isEmpty(text)) {
            return;
        }
        char[] textCharArray = text.toCharArray();

        float textShowWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        // Line height from the font metrics. It is both the first baseline and the step added for
        // each wrapped or new line.
        float baseline = fm.descent - fm.ascent;

        drawX = getPaddingLeft();
        drawY = baseline;

        // 先绘制，昵称，回复的昵称
        Reply.User user = reply.user;
        if (user == null) {
            return;
        }
        // The first unLen characters (the raw nickName length, 0 when names are hidden) are drawn
        // blue. The feed user's name is searched for from unLen onward, so a copy of it inside the
        // nickname is skipped.
        int unLen = 0;
        if (showUserName) {
            unLen = user.nickName == null ? 0 : user.nickName.length();
        }
        int fuLen = 0;
        int fnIndex = -1;
        Reply.User feedUser = reply.feedUser;
        if (feedUser != null) {
            fuLen = reply.feedUser.nickName == null ? 0 : reply.feedUser.nickName.length();
            if (fuLen > 0) {
                fnIndex = text.indexOf(reply.feedUser.nickName, unLen);
            }
        }

        // Formatted the same way as getDisplayTime, so timeIndex equals the length of the time
        // suffix at the end of the text.
        String createTime = TimeUtils.format(reply.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
        int timeIndex = 0;
        if (!StringUtils.isEmpty(createTime)) {
            timeIndex = createTime.length();
        }
        for (int i = 0; i < textCharArray.length; i++) {

            // 计算每个汉字或者字母对应的位置
            float charWidth;
            mPaint.setTextSize(getTextSize());
            charWidth = mPaint.measureText(textCharArray, i, 1);

            // A newline moves down one line and back to the left padding, and is not drawn.
            if (textCharArray[i] == '\n') { // 换行符
                drawY += baseline;
                drawX = getPaddingLeft();
                continue;
            } else if (i < unLen) { // 绘制用户的昵称
                mPaint.setTextSize(getTextSize());
                mPaint.setColor(getResources().getColor(R.color.blue_theme));
                drawText(canvas, textCharArray, i, charWidth, baseline, textShowWidth, mPaint);
                // After the last nickname character the badge is drawn at the pen position, and
                // the pen moves past its width so the next character follows the badge.
                if (user.isVip && i == unLen - 1) {
                    canvas.drawBitmap(vipBitmap, drawX - 2, drawY - vipBitmap.getHeight() + 5, mPaint);
                    drawX += vipBitmap.getWidth();
                }
                continue;
            } else if (fnIndex != -1 && i >= fnIndex && i < fnIndex + fuLen) {
                if (vipBitmap != null) {
                    mPaint.setTextSize(getTextSize());
                    mPaint.setColor(getResources().getColor(R.color.blue_theme));
                    drawText(canvas, textCharArray, i, charWidth, baseline, textShowWidth, mPaint);
                    if (feedUser.isVip && i == fnIndex + fuLen - 1) {
                        if (vipBitmap != null) {
                            canvas.drawBitmap(vipBitmap, drawX, drawY - vipBitmap.getHeight() + 5, mPaint);
                            drawX += vipBitmap.getWidth();
                        }
                    }
                    continue;
                }
            }
            // Example: an 11-character time in a 40-character text covers indices 29 to 39, which
            // are drawn grey at the smaller size.
            if (showTime && i >= textCharArray.length - timeIndex) {
                mPaint.setTextSize(getResources().getDimension(R.dimen.w18));
                mPaint.setColor(getResources().getColor(R.color.gray_999999));
                charWidth = mPaint.measureText(textCharArray, i, 1);
                drawText(canvas, textCharArray, i, charWidth, baseline, textShowWidth, mPaint);
                continue;
            }

            // 绘制其余文字
            mPaint.setTextSize(getTextSize());
            // Everything else is drawn in the content grey.
            mPaint.setColor(getResources().getColor(R.color.gray_595959));
            drawText(canvas, textCharArray, i, charWidth, baseline, textShowWidth, mPaint);
        }
    }

    /**
     * @param canvas
     * @param textCharArray
     * @param i
     * @param baseline
     * @param textShowWidth
     */
    private void drawText(Canvas canvas, char[] textCharArray, int i, float charWidth, float baseline,
                          float textShowWidth, Paint mPaint) {
        // Wraps before drawing when this character would reach textShowWidth. The character is
        // then drawn at the left padding on the next line, and drawX moves past it.
        if (drawX + charWidth >= textShowWidth) { // 超出测绘区域换行
            drawY += baseline;
            drawX = getPaddingLeft();
        }
        canvas.drawText(textCharArray, i, 1, drawX, drawY, mPaint);
        drawX += charWidth;
    }


    /**
     * Cleared at the start of each onTouchEvent and set by LocalLinkMovementMethod when a
     * ClickableSpan is under the touch.
     */
    protected boolean linkHit;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Must be reset before super, because super.onTouchEvent runs the movement method, which
        // may set it during this same event.
        linkHit = false;
        boolean res = super.onTouchEvent(event);

        if (consumeNonUrlClicks)
            return linkHit;
        return res;
    }

    /**
     * 设置显示数据
     *
     * @param reply 回复的数据
     */
    public void setData(Reply reply) {
        // Before the first layout the width is 0, so update's line width would be negative. The
        // update therefore waits for the first pre-draw.
        if (getMeasuredWidth() == 0) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    update(reply);
                    // Returning false skips this frame; setText inside update requests a new frame
                    // with the new text.
                    return false;
                }
            });
        } else {
            update(reply);
        }
    }

    /**
     * 更新TextView
     *
     * @param reply
     */
    protected void update(Reply reply) {
        // A null reply leaves both the text and the stored reply unchanged.
        if (reply == null) {
            return;
        }
        this.reply = reply;
        StringBuffer content = new StringBuffer();
        // 发评论人昵称加处理
        Reply.User user = reply.user;
        String nickName = getDisplayUserName(reply);
        // The nickname is HTML-escaped so Html.fromHtml shows it literally. The content is
        // appended without escaping, so markup in it becomes spans.
        content.append(TextUtils.htmlEncode(nickName));
        // 回复的人昵称
        String feedUserName = getDisplayFeedUserName(reply);

        if (!StringUtils.isEmpty(feedUserName)) {
            content.append(getDisplayContent(feedUserName, reply.content));
        } else {
            content.append(getDisplayContent(reply.content));
        }

        String createTime = getDisplayTime(reply);

        if (!StringUtils.isEmpty(createTime)) {
            content.append(" ");
            content.append(createTime);
        }


        Paint paint;
        float tw, w;
        int len;
        int nicklen, timelen, feedlen;

        w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        paint = getPaint();

        nicklen = StringUtils.isEmpty(nickName) ? 0 : nickName.length();
        // feedlen adds 6 to the name length, and timelen includes the separating space. Their sum,
        // len, plus 5 is the shortest length the trimming loop keeps.
        feedlen = StringUtils.isEmpty(feedUserName) ? 0 : feedUserName.length() + 6;
        timelen = (StringUtils.isEmpty(createTime)) ? 0 : createTime.length() + 1;
        len = nicklen + feedlen + timelen;

        // Parsing yields the visible text plus any URLSpans from anchors. ssb is the copy that
        // gets trimmed and styled, while html keeps the untrimmed text for the feed-name search.
        Spanned html = Html.fromHtml(content.toString());
        SpannableStringBuilder ssb = new SpannableStringBuilder(html);
        tw = paint.measureText(ssb.toString());
        // The budget is maxLines times the line width, minus 30 px. It is compared with the
        // single-line width of the whole text.
        float maxLineWidth = maxLines * w - 30;
        if (maxLines > 0 && maxLineWidth < tw && tw > 0 && ssb.length() > 0) { // 最多几行
            // 先按平均字宽估算要删除的字数，再逐字删减
            float wordSize = tw / ssb.length();
            // Example: with tw 1000 over 100 characters and a budget of 570, wordSize is 10 and
            // delNum is 43 - 5 = 38, so the 38 characters just before the time suffix go in one
            // step.
            int delNum = (int) ((tw - maxLineWidth) / wordSize) - 5;
            if (ssb.length() - timelen - delNum > 0 && delNum > 0) {
                ssb.delete(ssb.length() - timelen - delNum, ssb.length() - timelen);
            }

            // The ellipsis goes in front of the time suffix so the time stays last.
            ssb.insert(ssb.length() - timelen, "...");
            tw = paint.measureText(ssb.toString());
            // Each pass removes the character just before "..." and measures again, until the text
            // fits or is down to len + 5 characters.
            while (maxLineWidth < tw && ssb.length() > len + 5) {
                ssb.delete(ssb.length() - timelen - 4, ssb.length() - timelen - 3);
                tw = paint.measureText(ssb.toString());
            }
        }

        // Spans are applied after trimming so their ranges refer to the final text.
        setURLSpan(ssb, html);
        if (nicklen > 0) {
            setUserNameSpan(ssb, reply, nickName, user != null && user.isVip);

        }

        if (feedlen > 0) {
            setFeedUserNameSpan(ssb, html, nicklen, feedUserName, reply.feedUser != null ? reply.feedUser.isVip : false);

        }

        // Skipped when the text is no longer than the time suffix.
        if (timelen > 0 && ssb.length() - timelen > 0) {
            setDateSpan(ssb, createTime);
        }

        setText(ssb);
    }

    /**
     * 获取显示的用户名称
     *
     * @param reply
     * @return
     */
    protected String getDisplayUserName(Reply reply) {
        if (!showUserName) {
            return "";
        }
        Reply.User user = reply.user;
        // Uses a fixed default name when the nickname is missing, so the shown name is never empty
        // while names are on.
        return user != null && !StringUtils.isEmpty(user.nickName) ? user.nickName : "小豆苗用户";
    }

    /**
     * 获取被回复人的名称
     *
     * @param reply
     * @return
     */
    protected String getDisplayFeedUserName(Reply reply) {
        Reply.User user = reply.feedUser;
        // May return null or an empty name; update treats both as having no reply target.
        return user != null ? user.nickName : null;
    }

    /**
     * 获取显示的时间
     *
     * @param reply
     * @return
     */
    protected String getDisplayTime(Reply reply) {

        // Empty when the time is hidden. Otherwise it is the same TimeUtils.format call that
        // onDraw makes, so both agree on the suffix length.
        return showTime ? TimeUtils.format(reply.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm") : "";

    }

    /**
     * 获取显示的评论或者回复，格式：回复 某人：内容
     *
     * @param feedname
     * @param content
     * @return
     */
    protected String getDisplayContent(String feedname, String content) {
        // The feed name is HTML-escaped; the content is not.
        return String.format(" 回复  %1$s  ：%2$s ", TextUtils.htmlEncode(feedname), content);
    }

    /**
     * 获取显示的评论或者回复，格式：：内容
     *
     * @param content
     * @return
     */
    protected String getDisplayContent(String content) {
        // Reads this.reply.content, which update sets before calling this. The leading " ："
        // separates the content from the nickname and is added only when the nickname is shown.
        return showUserName ? String.format(" ：%1$s ", this.reply.content) : this.reply.content;
    }

    /**
     * 设置用户名称
     *
     * @param ssb
     * @param reply
     * @param nickName
     * @param isVip
     */
    protected void setUserNameSpan(SpannableStringBuilder ssb, Reply reply, String nickName, boolean isVip) {
        if (ssb == null || nickName == null) {
            return;
        }
        // The length the name has after encoding and Html.fromHtml, which is the length it has at
        // the start of ssb.
        int len = Html.fromHtml(TextUtils.htmlEncode(nickName)).toString().length();
        if (ssb.length() >= len) {
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#2FD0E6")), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isVip) {
            Drawable drawable = getResources().getDrawable(R.drawable.vip);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The ImageSpan covers the single character right after the name and shows the VIP
            // drawable in its place.
            ssb.setSpan(new ImageSpan(drawable), len, len + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    /**
     * 设置回复的人的名称
     *
     * @param ssb
     * @param str
     * @param nicklen
     * @param feedUserName
     * @param isVip
     */
    protected void setFeedUserNameSpan(SpannableStringBuilder ssb, Spanned str, int nicklen, String feedUserName, boolean isVip) {
        if (StringUtils.isEmpty(feedUserName) || str == null) {
            return;
        }
        // Searched in the untrimmed html text from nicklen onward, and the index found is used on
        // ssb directly.
        int index = str.toString().indexOf(feedUserName, nicklen);
        if (index != -1) {
            int len = Html.fromHtml(TextUtils.htmlEncode(feedUserName)).toString().length();
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#2FD0E6")), index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isVip) {
                Drawable drawable = getResources().getDrawable(R.drawable.vip);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ssb.setSpan(new ImageSpan(drawable), index + len, index + len + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 设置超链接
     *
     * @param ssb
     * @param str
     */
    protected void setURLSpan(SpannableStringBuilder ssb, Spanned str) {
        // Over each URLSpan's range, a ClickableSpan with the same flags is added that opens the
        // URL in WebActivity.
        URLSpan[] urls = ssb.getSpans(0, str.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            int flags = ssb.getSpanFlags(span);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    String url = span.getURL();
                    WebActivity.launch(getContext(), url, "相关文章", true);
                }
            };
            ssb.setSpan(clickableSpan, start, end, flags);
        }
    }

    /**
     * 设置时间显示
     *
     * @param ssb
     * @param createTime
     */
    protected void setDateSpan(SpannableStringBuilder ssb, String createTime) {
        // The last createTime.length() characters get a 10 dip size, where true means dip rather
        // than px, and the grey colour.
        ssb.setSpan(new AbsoluteSizeSpan(10, true), ssb.length() - createTime.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_999999)), ssb.length() - createTime.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 处理链接点击，并记录是否点中了链接
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * Created on first request and shared by every view.
         */
        static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new LocalLinkMovementMethod();

            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            boolean result;

            // Only down and up are checked for links; other actions go straight to Touch for
            // scrolling.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Moves the touch point into layout coordinates by removing padding and adding
                // scroll, then maps it to a line and a character offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Finds the clickable spans that cover that character offset.
                ClickableSpan link[] = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    // The click fires on up only. Down is still claimed so that the matching up
                    // arrives here.
                    if (action == MotionEvent.ACTION_UP)
                        link[0].onClick(widget);

                    // Tells ReplyTextView.onTouchEvent that this touch hit a link.
                    if (widget instanceof ReplyTextView) { // 处理url的点击
                        ((ReplyTextView) widget).linkHit = true;
                    }
                    result = true;
                } else {
                    Touch.onTouchEvent(widget, buffer, event);
                    result = Touch.onTouchEvent(widget, buffer, event);
                }
            } else {
                result = Touch.onTouchEvent(widget, buffer, event);
            }

            return result;
        }

    }

}
