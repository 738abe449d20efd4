/*
 * Draws a question-and-answer reply one character at a time on the canvas instead of through the
 * normal text layout. The replier's nickname and the target user's nickname are drawn in a
 * highlight colour, the trailing date characters in a smaller grey paint, and everything else in
 * dark grey. When a name's user reports isVip, an icon bitmap follows that name. Line wrapping is
 * done by hand from the cached paddings and measured width, and the view's height is then set from
 * the last baseline. appendUserSpans does similar work with spans: it colours the nickname, adds
 * the icon and attaches a doctor tag span in a SpannableStringBuilder.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrodor.yeemiao.R;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.vo.GetDoctorList;
import com.evrodor.yeemiao.vo.JLQListDataInfo;

/**
 * 问答回复的文本控件，昵称着色，医生后加图标
 */
public class AskReplyTextView extends ReplyBaseTextView {

	public AskReplyTextView(Context context) {
		super(context);
		// Field initialisers for the paints run only after super returns, so initPaint must run
		// here rather than before.
		initPaint();
	}

	public AskReplyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public AskReplyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private Paint textPaint = new Paint();
	private Paint bitmapPaint = new Paint();
	private Paint timePaint = new Paint();
	private float leftPadding;
	private float rightPadding;
	private int bottomPadding;

	/**
	 * Caches the text size and paddings; onDraw uses these copies, so padding changed later is not
	 * seen until initPaint runs again.
	 */
	protected void initPaint() {
		textPaint.setTextSize(getTextSize());
		textPaint.setAntiAlias(true);
		timePaint.setTextSize(getResources().getDimension(R.dimen.w18));
		timePaint.setAntiAlias(true);
		timePaint.setColor(Color.parseColor("#999999"));
		leftPadding = getPaddingLeft();
		rightPadding = getPaddingRight();
		bottomPadding = getPaddingBottom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		String text = getText().toString();
		if (StringUtils.isEmpty(text)) {
			return;
		}
		char[] textList = text.toCharArray();

		float widthLimit = getMeasuredWidth() - leftPadding - rightPadding;
		float lineHeight = fontMetrics.descent - fontMetrics.ascent;
	
		float firstCharWidth = textPaint.measureText(textList, 0, 1);
		// Lines start a quarter character left of the padding and wrap past the usable width plus
		// half a character. With 10px padding on each side, 300px measured width and a 16px first
		// char, leftLimit is 6 and rightLimit is 288.
		float leftLimit = leftPadding - firstCharWidth / 4;
		float rightLimit = widthLimit + firstCharWidth / 2;
		float curPos = leftLimit;

		// pos is the baseline of the current line, so the first baseline sits one
		// ascent-plus-descent below the top.
		float pos = lineHeight;

		JLQListDataInfo.User user = data.getUser();
		String nickName = "";
		boolean userIsVip = false;
		if (user != null && !StringUtils.isEmpty(user.getNickName())) {
			// The name makes the same htmlEncode/fromHtml round trip as in appendUserSpans, so
			// lengths are compared in the same form.
			nickName = Html.fromHtml(TextUtils.htmlEncode(user.getNickName())).toString();
			userIsVip = user.isVip();
			textPaint.setColor(Color.parseColor("#2FD0E6"));
		}
		JLQListDataInfo.User feedUser = data.getFeedUser();
		int targetNamePos = -1;
		String targetName = "";
		boolean targetIsVip = false;
		if (feedUser != null) {
			targetName = feedUser.getNickName();
			targetIsVip = feedUser.isVip();
			if (!StringUtils.isEmpty(targetName)) {
				targetName = Html.fromHtml(TextUtils.htmlEncode(targetName)).toString();
				// The search starts after the nickname's length so a matching name inside the
				// replier's own name is skipped; -1 turns target colouring off.
				targetNamePos = text.indexOf(targetName, nickName.length());
			}
		}

		// 日期信息
		String timeStr = TimeUtils.convert(data.getCreateTime(),
				"yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
		int dateLength = 0;
		if (!StringUtils.isEmpty(timeStr)) {
			dateLength = timeStr.length();
		}
		for (int i = 0; i < textList.length; i++) {
			float len = textPaint.measureText(textList, i, 1);
			if (textList[i] == '\n') {
				pos += lineHeight;
				curPos = leftLimit;
				continue;
			}
			if (curPos >= rightLimit) {
				pos += lineHeight;
				curPos = leftLimit;
			}

			// The range is inclusive: for a 3-character nickname, indices 0 to 3 use textPaint and
			// the icon is placed after index 3.
			if (i <= nickName.length()) {
				canvas.drawText(textList, i, 1, curPos, pos, textPaint);
				curPos += len;
				if (userIsVip && i == nickName.length()) {
					// 需要加图标
					Bitmap vipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ask_isdoctor);
					// The icon's bottom sits 5px below the baseline, and curPos advances by its
					// width so the following text starts after it.
					canvas.drawBitmap(vipIcon, curPos, pos - vipIcon.getHeight() + 5, bitmapPaint);
					curPos += vipIcon.getWidth();
				}
			} else if (targetNamePos != -1 && i >= targetNamePos
					&& i <= targetName.length() + targetNamePos) {
				textPaint.setColor(Color.parseColor("#2FD0E6"));
				canvas.drawText(textList, i, 1, curPos, pos, textPaint);
				curPos += len;
				if (targetIsVip && i == targetName.length() + targetNamePos) {
					// 需要加图标
					Bitmap vipIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ask_isdoctor);
					canvas.drawBitmap(vipIcon, curPos, pos - vipIcon.getHeight() + 5, bitmapPaint);
					curPos += vipIcon.getWidth();
				}
			} else if (i >= textList.length - dateLength) {
				float len2 = timePaint.measureText(textList, i, 1);
				canvas.drawText(textList, i, 1, curPos, pos, timePaint);
				curPos += len2;
			} else {
				textPaint.setColor(Color.parseColor("#595959"));
				canvas.drawText(textList, i, 1, curPos, pos, textPaint);
				curPos += len;
			}
		}
		// Changing height from onDraw requests a new layout, so it is only set when it changes and
		// the view settles after a second pass.
		int newHeight = (int) pos + (int) getResources().getDimension(R.dimen.h20);
		if (newHeight != lastSetHeight) {
			lastSetHeight = newHeight;
			setHeight(newHeight);
		}
	}

	/**
	 * Starting at -1 makes the first onDraw always call setHeight.
	 */
	private int lastSetHeight = -1;

	boolean consumeTouch = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset before super runs, so a flag left over from an earlier event is never returned;
		// with consumeTouch on, the result reflects only touchHandled.
		touchHandled = false;
		boolean result = super.onTouchEvent(event);
		return consumeTouch ? touchHandled : result;
	}

	@Override
	public boolean hasFocusable() {
		// Returning false makes parents that check hasFocusable treat this view as holding no
		// focusable content.
		return false;
	}

	@Override
	protected void appendUserSpans(SpannableStringBuilder ssb, JLQListDataInfo.Reply replyVo,
			String userName, boolean hasFlag) {
		if (ssb == null || userName == null) {
			return;
		}
		String encodeNickName = Html.fromHtml(TextUtils.htmlEncode(userName)).toString();
		ForegroundColorSpan userNameSpan = new ForegroundColorSpan(
				Color.parseColor("#2FD0E6"));
		// The colour span is only set when the builder is at least as long as the name, which
		// keeps setSpan within range.
		if (ssb.length() >= encodeNickName.length()) {
			ssb.setSpan(userNameSpan, 0, encodeNickName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (hasFlag) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.ask_isdoctor);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			ImageSpan imgSpan = new ImageSpan(drawable);
			// The image span covers the single character at index name length, which is drawn as
			// the icon instead of its glyph; the doctor tag span then overlays the name itself.
			ssb.setSpan(imgSpan, encodeNickName.length(),
					encodeNickName.length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			GetDoctorList doctorVo = replyVo.getDoctorVo();
			if (doctorVo != null) {
				DoctorTagSpan doctorSpan = new DoctorTagSpan(this, doctorVo);
				if (ssb.length() >= encodeNickName.length()) {
					ssb.setSpan(doctorSpan, 0, encodeNickName.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

}
